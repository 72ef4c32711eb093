/*
 * Maps any throwable to one fixed Markdown error text.
 */
package com.cybenex.hechat.activities

class MarkdownErrorMessageProvider : Function1<Throwable, String> {
    override fun invoke(throwable: Throwable): String {
        return "Error in Markdown"
    }
}
