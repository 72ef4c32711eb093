package app.documents

import com.cybenex.base.BaseModel
import com.cybenex.contentdocument.models.ContentDocument
import mq.f_2

internal class ErrorToNullMapper : f_2<Throwable, BaseModel<ContentDocument>?> {
    /**
     * Maps every error to null, whatever its type or message.
     */
    override fun apply(t: Throwable): BaseModel<ContentDocument>? {
        return null
    }
}
