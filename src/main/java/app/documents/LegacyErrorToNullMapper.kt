package app.documents

import com.cybenex.base.BaseModel
import com.cybenex.contentdocument.models.ContentDocument
import mq.f_2

internal class LegacyErrorToNullMapper : f_2<Throwable, BaseModel<ContentDocument>?> {
    /**
     * Returns null for any Throwable; the argument is never inspected.
     */
    override fun apply(t: Throwable): BaseModel<ContentDocument>? {
        return null
    }
}
