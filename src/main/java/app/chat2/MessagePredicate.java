package app.chat2;

import com.cybenex.hechat.new_models.Message;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Matches messages flagged as deleted. Input that is not a Message throws ClassCastException. and,
 * negate and or forward to the j$ default implementations.
 */
public final class MessagePredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    public final boolean test(Object obj) {
        Message msg = (Message) obj;
        return msg.isDeleted();
    }
}
