/*
 * Uploads a batch of files, one request per file through ApiService, streaming each file's bytes
 * while posting progress to the main thread, and reports success once every file has had a 200
 * response. uploadFiles passes its arguments to startMultipleUpload, which resets the batch
 * counters, adds up the file sizes into totalBytes and calls uploadAll; uploadAll then calls
 * uploadFile once per index. Each uploadFile sends its request asynchronously and registers the
 * call with UploadManager until a response or failure arrives. The counters bytesSent, lastPercent
 * and uploadedCount are shared by all requests in a batch. The callback must be set before any
 * request finishes, since every result path dereferences it with !!.
 */
package app.upload

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.cybenex.hechat.new_models.MessageHistory
import com.cybenex.util.Utilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.BufferedSink
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import locale.LocaleHelper
import media.UploadType

class ChatFileUploader {
    /**
     * Bytes written so far across every file of the batch, not just one file; reset per batch and
     * changed only under the instance lock in writeTo.
     */
    private var bytesSent: Long = 0
    private var fileNames = ArrayList<String>()
    private var filePaths = ArrayList<String>()
    /**
     * Sum of the batch's file sizes from LocaleHelper.getFileSize; every file's percentage is
     * computed against this whole total.
     */
    private var totalBytes: Long = 0
    var fileName: String? = null
        private set
    private var messageHistory: MessageHistory? = null
    private val parts: MutableList<MultipartBody.Part> = ArrayList()
    private val requestParts: MutableMap<String, RequestBody> = HashMap()
    private var callback: UploadCallback? = null
    /**
     * Starts at -1 so that the first 0% step differs from it and is posted.
     */
    private var lastPercent = -1
    private var handler: Handler? = null
    /**
     * Counts 200 responses; compared with fileNames.size to decide when the batch is done.
     */
    private var uploadedCount = 0
    private var startedAt: Long = 0
    private var uploadMediaType: UploadType? = null
    private var module: String? = null
    private var location: String? = null
    private var tag: String? = ""

    interface UploadCallback {
        fun onSuccess(message: String)
        fun onError(throwable: Throwable)
        fun onProgress(progress: Int)
    }

    /**
     * The extension is the text after the last dot, e.g. "a/b.jpg" gives "jpg"; with no dot,
     * lastIndexOf is -1 and the whole string is used. Returns null when MimeTypeMap knows no type
     * for the extension, and "" when an exception is caught.
     */
    fun getMimeType(url: String): String? {
        try {
            val extension = url.substring(url.lastIndexOf('.') + 1)
            if (!TextUtils.isEmpty(extension)) {
                val type = MimeTypeMap.getSingleton()
                return type.getMimeTypeFromExtension(extension)
            }
        } catch (e: Exception) {
            Utilities.Log(e)
        }
        return ""
    }

    fun setMessageHistory(messageHistory: MessageHistory?) {
        this.messageHistory = messageHistory
    }

    /**
     * A null text throws here because of !!, so module and location must be set before uploadFile
     * runs.
     */
    fun createTextBody(text: String?): RequestBody {
        return text!!.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    /**
     * Pairs filePaths[i] with fileNames[i] by index, so filePaths must be at least as long as
     * fileNames. Each call returns before its request completes, so the uploads run side by side.
     */
    @Throws(Exception::class)
    fun uploadAll() {
        for (i in 0 until fileNames.size) {
            uploadFile(filePaths[i], fileNames[i])
        }
    }

    @Throws(Exception::class)
    fun uploadFiles(
        uploadMediaTypeEnum: UploadType, module: String, location: String, comment: String?,
        fileNames: ArrayList<String>, files: ArrayList<String>, fileUploaderCallback: UploadCallback
    ) {
        startMultipleUpload(uploadMediaTypeEnum, module, location, comment, fileNames, files, fileUploaderCallback)
    }

    /**
     * Every counter is reset before the sizes are summed, so figures from an earlier batch do not
     * carry into this one's percentages or completion count.
     */
    @Throws(Exception::class)
    private fun startMultipleUpload(
        uploadMediaType: UploadType?,
        module: String?,
        location: String?,
        tag: String?,
        files: ArrayList<String>,
        fileNames: ArrayList<String>,
        callback: UploadCallback?
    ) {
        Utilities.e("survey_media", "uploadMultipleFile ")
        this.module = module
        this.location = location
        this.callback = callback
        this.fileNames = fileNames
        filePaths = files
        this.uploadMediaType = uploadMediaType
        this.tag = tag
        startedAt = 0
        totalBytes = 0
        uploadedCount = 0
        bytesSent = 0
        lastPercent = -1
        Utilities.e("newFile upload", "File size" + fileNames.size)
        for (file in files) {
            totalBytes += LocaleHelper.getFileSize(file)
            Utilities.e("newFile upload", "Uploading:" + (totalBytes.toDouble()) / (1024 * 1024) + " MB")
        }

        uploadAll()
    }

    /**
     * Runs on the main looper. When module equals UploadType.SURVEY.value, ignoring case, it
     * reports the raw byte count truncated to Int; otherwise it reports the percentage step.
     */
    inner class ProgressNotifier(private val progress: Long, private val total: Long, private val currentPercent: Int) : Runnable {
        override fun run() {
            if (!TextUtils.isEmpty(module) && module.equals(
                    UploadType.SURVEY.value,
                    true
                )
            ) {
                callback!!.onProgress(progress.toInt())
            } else {
                callback!!.onProgress(currentPercent)
            }
        }
    }


    /**
     * Streams one file from disk. Its content type comes from the file path through getMimeType,
     * and an empty or unknown type gives a null MediaType.
     */
    inner class FileRequestBody(mFile: File) : RequestBody() {
        private val file: File = mFile
        private val bufferSize = 2048
        override fun contentType(): MediaType? {
            val url = file.toString()
            val mimeType = getMimeType(url)
            return mimeType?.toMediaTypeOrNull()
        }

        override fun contentLength(): Long {
            return file.length()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // This is the batch total rather than this file's length, so the percentage reflects
            // the whole batch.
            val fileLength = totalBytes
            val buffer = ByteArray(bufferSize)
            val `in` = FileInputStream(file)
            try {
                var read: Int
                while (`in`.read(buffer).also { read = it } != -1) {
                    sink.write(buffer, 0, read)
                    // The lock is on the outer instance because several request bodies may write
                    // on different threads while sharing bytesSent and lastPercent.
                    synchronized(this@ChatFileUploader) {
                    bytesSent += read.toLong()
                    // For example, with 1000 total bytes and 200 bytes sent, the value is
                    // 200*100/(2*1000) = 10.
                    val currentPercent = (bytesSent * 100 / (2 * fileLength)).toInt()
                    // Progress is posted only on multiples of 10 that differ from the last one
                    // posted, so each step is sent at most once.
                    if (currentPercent % 10 == 0 && currentPercent <= 100) {
                        if (currentPercent != lastPercent) {
                            lastPercent = currentPercent
                            // The handler is created lazily, on the first post, and is bound to
                            // the main looper.
                            if (handler == null) handler = Handler(
                                Looper.getMainLooper()
                            )
                            Log.d("S3Media", "writeTo currentPercent:$currentPercent")
                            handler!!.post(ProgressNotifier(bytesSent, fileLength, currentPercent))
                        }
                    }
                    }
                }
            } finally {
                // Closes the file even when writing to the sink throws.
                `in`.close()
            }
        }

    }

    /**
     * A header map holding a single Content-Type entry, which is passed with the request.
     */
    class FormHeaders(contentType: String?) : HashMap<String?, String?>() {
        init {
            put("Content-Type", contentType)
        }
    }




    /**
     * Stores fileName, so after a batch it holds the last name sent. The content type falls back
     * to application/octet-stream when the file's type resolves to null.
     */
    @Throws(Exception::class)
    fun uploadFile(filePath: String?, fileName: String?) {

        var file = File("")
        file = File(filePath)
        this.fileName = fileName
        val contentType = FileRequestBody(file).contentType()?.toString() ?: "application/octet-stream"
        requestParts["module"] = createTextBody(module)
        requestParts["location"] = createTextBody(location)
        val formHeaders = FormHeaders(contentType)
        // The call is built and enqueued on the Default dispatcher, and enqueue returns without
        // waiting for the response.
        CoroutineScope(Dispatchers.Default).launch {
            val call: Call<ResponseBody> = ApiService.getInstance().sendPartialUpdate(fileName, FileRequestBody(file), formHeaders)
            UploadManager.getInstance().addListener(call)
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                ) {
                    try {
                        // A null body or a null messageHistory is only logged as null here. Any
                        // exception below is passed to onError.
                        val responseBody =
                                response.body()?.string()
                        Log.e("responseBody", responseBody.toString())
                        Utilities.i(
                                "newFile Upload",
                                "responseBody " + responseBody + " " + response.code() + " " + messageHistory?.getMessageId()
                        )

                        // Any 200 response counts as one finished file, whether or not its body
                        // text is empty. Other status codes are sent to onError.
                        if (response.code() == 200 && response.body() != null
                            && !TextUtils.isEmpty(
                                response.body().toString()
                            )
                        ) {
                            ++uploadedCount

                            // onSuccess fires only when the count reaches the batch size, so a
                            // failed file stops it from ever firing for that batch.
                            if (uploadedCount == fileNames.size) {
                                callback!!.onSuccess("")
                            }
                        } else if (response.code() == 200) {

                            ++uploadedCount
                            if (uploadedCount == fileNames.size) {

                                callback!!.onSuccess("")
                                Utilities.i("newFile Upload", "onFinish")
                            }
                        } else {
                            callback!!.onError(IOException("Upload failed with code " + response.code()))
                        }
                    } catch (e: Exception) {
                        Utilities.Log(e)
                        callback!!.onError(e)
                    }
                    // Unregisters the call whether the response was handled as a success or as an
                    // error.
                    UploadManager.getInstance().removeListener(call)
                }
                // Network or I/O failures come here and are passed to onError; uploadedCount does
                // not change.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    Utilities.e("newFile Upload", "onFailure")
                    callback!!.onError(t)
                    UploadManager.getInstance().removeListener(call)
                }
            })
        }

    }
}
