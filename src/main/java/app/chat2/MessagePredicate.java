package app.chat2;

import com.cybenex.hechat.new_models.Message;

import java.util.function.Predicate;

/**
 * Matches messages flagged as deleted. Input that is not a Message throws ClassCastException. and,
 * negate and or forward to the default implementations.
 */
public final class MessagePredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    public final boolean test(Object obj) {
        Message msg = (Message) obj;
        return msg.isDeleted();
    }
}
