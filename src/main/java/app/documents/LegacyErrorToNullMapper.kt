/*
 * Returns null for every Throwable, typed as an RxJava Function yielding an optional document
 * response.
 */
package app.documents

import com.cybenex.base.BaseModel
import com.cybenex.contentdocument.models.ContentDocument
import io.reactivex.functions.Function

internal class LegacyErrorToNullMapper : Function<Throwable, BaseModel<ContentDocument>?> {
    override fun apply(t: Throwable): BaseModel<ContentDocument>? {
        return null
    }
}
