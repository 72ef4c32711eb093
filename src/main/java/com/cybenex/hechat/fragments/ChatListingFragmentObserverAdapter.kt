/*
 * Wraps a Kotlin function as a LiveData Observer and passes every changed value straight to it.
 */
package com.cybenex.hechat.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ChatListingFragmentObserverAdapter(val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        this.function.invoke(value)
    }

    /**
     * Two adapters around the same function compare equal, so they count as one observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate

    override fun hashCode(): Int = this.functionDelegate.hashCode()
    override fun getFunctionDelegate(): Function<*> = function
}
