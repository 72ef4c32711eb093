/*
 * Adds each accepted stream element to the list it was given, casting to String, so a non-String
 * element throws ClassCastException.
 */
package app.chat2;

import java.util.List;
import java.util.function.Consumer;

public final class StringCollector implements Consumer {
    public final List items;

    public StringCollector(final List items) {
         this.items = items;
     }

     public final void accept(Object object) {
         this.items.add((String) object);
     }

     public Consumer andThen(Consumer consumer) {
         return Consumer.super.andThen(consumer);
     }
}
