/*
 * Maps any Throwable to a null document response, as an RxJava Function usable in error handlers.
 */
package app.documents

import com.cybenex.base.BaseModel
import com.cybenex.contentdocument.models.ContentDocument
import io.reactivex.functions.Function

internal class ErrorToNullMapper : Function<Throwable, BaseModel<ContentDocument>?> {
    override fun apply(t: Throwable): BaseModel<ContentDocument>? {
        return null
    }
}
