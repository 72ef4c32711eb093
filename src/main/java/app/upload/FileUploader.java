/*
 * Uploads local files over Retrofit/OkHttp and reports progress and outcome through an
 * UploadCallback. startUpload stores its arguments in public fields, sums the file sizes into
 * totalSize and calls uploadMedia, which picks a route: a multipart chat attachment built from
 * message, one multipart batch for CHAT, a single file for USER, or a chain of one-file requests
 * for any other type. Both request-body classes stream their file in 2048-byte chunks, add to the
 * shared bytesSent counter and post a ProgressUpdate to the main looper for each chunk, which
 * turns the counts into a percentage for onProgress. All of this state lives in instance fields,
 * so calling startUpload again resets the counters and replaces the lists that any request still
 * in flight reads.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cybenex.hechat.new_models.ChatMediaResult;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import locale.LocaleHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import media.UploadType;

public class FileUploader {

    /**
     * Sum of LocaleHelper.getFileSize over every path, set in startUpload and passed to each
     * ProgressUpdate as the denominator.
     */
    public long totalSize = 0;
    /**
     * Reset to 0 by startUpload and read only in ProgressUpdate's combined total.
     */
    public long completedBytes = 0;
    /**
     * Index passed to onProgress; uploadSequentially stores it one ahead of the file being sent,
     * and uploadUserFile increments it on a 200 response.
     */
    public int currentIndex;
    public String uploadKey;
    public MessageHistory message;
    public UploadType chatType;
    public String moduleName, location;
    /**
     * Form-data field name used for every part on the generic multipart route; startUpload sets it
     * from its fieldName argument.
     */
    public String partName = "";
    /**
     * Running byte count added to by both body classes across every file of one upload; only
     * startUpload resets it.
     */
    public long bytesSent = 0;
    /**
     * Last percentage handled by ProgressUpdate, so repeated chunks that give the same percentage
     * don't notify again.
     */
    public int lastPercent = 0;
    public UploadCallback callback;
    /**
     * Multipart parts for the next batch request; startUpload replaces the list so parts from an
     * earlier upload are not sent again.
     */
    public List<MultipartBody.Part> parts = new ArrayList<>();
    public Map<String, RequestBody> params = new HashMap<>();
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<String> fieldNames = new ArrayList<>();
    public ArrayList<Integer> ids = new ArrayList<>();

    public FileUploader() {


    }

    /**
     * Takes the text after the last '.' and looks it up in Android's MimeTypeMap, e.g.
     * "/sdcard/a.jpg" gives "jpg" and then "image/jpeg". With no dot, lastIndexOf returns -1 and
     * the whole string is used as the extension. A path ending in '.' returns "", and an unknown
     * extension can return null; callers in this class map both to application/octet-stream.
     */
    public String getMimeType(String url) {
        String mimeType = "";
        try {
            String extension = url.substring(url.lastIndexOf('.') + 1);
            if (TextUtils.isEmpty(extension))
                return mimeType;
            else
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            // Any exception, such as a null url, is logged and "" is returned.
            Utilities.Log(e);
        }
        return mimeType;
    }

    /**
     * Sends one file under its field name with the file's type as the Content-Type header. A
     * non-200 response calls onError.
     */
    public final void uploadUserFile(String path, String fieldName) throws Exception {

        File file = new File(path);

        // sendPartialUpdate receives the field name as its key, so the server sees the file under
        // that name.
        this.uploadKey = fieldName;

        ProgressFileBody progressFileBody = new ProgressFileBody(file);

        // ProgressFileBody.contentType falls back to application/octet-stream, so this is never
        // empty when it is put in the header.
        final String mimeType = progressFileBody.contentType().toString();
        params.put("module", textBody(moduleName));
        params.put("location", textBody(location));
        Map<String, String> headers = new HashMap<String, String>() {
            {
                put("Content-Type", mimeType);
            }
        };
        // The request body declares the same type as the Content-Type header and reports progress
        // through the shared bytesSent.
        ApiService.getInstance().sendPartialUpdate(this.uploadKey, new TypedFileBody(file, MediaType.parse(mimeType)), headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utilities.e("FileUploader", "onFailure");
                callback.onError(t);

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        Log.e("responseBody", response.body().string());
                    }
                    // Both 200 branches advance currentIndex and report success; any other status
                    // reaches onError as an IOException that carries the code.
                    if (response.code() == 200 && response.body() != null && !TextUtils.isEmpty(response.body().toString())) {

                        // Only the first path is sent, so its 200 response completes the upload.
                        ++currentIndex;
                        callback.onSuccess("");
                    } else if (response.code() == 200) {
                        ++currentIndex;
                        callback.onSuccess("");
                    } else {
                        callback.onError(new IOException("Upload failed with HTTP " + response.code()));
                    }
                } catch (Exception e) {
                    // Exceptions from reading the body or thrown inside the callback are only
                    // logged, and no callback method runs.
                    Utilities.Log(e);
                }
            }
        });

    }

    // Uploads the files one by one, starting from currentIndex
    public final void uploadSequentially(final ArrayList<String> paths, final ArrayList<String> fieldNames, final int currentIndex) {

        // Base case: an index equal to the size means every file was sent; an empty list reports
        // success at once without a request.
        if (currentIndex == paths.size()) {

            callback.onSuccess("");
            return;
        }
        // The stored index is one-based, so the first of three files reports currentIndex 1 in
        // onProgress and the last reports 3.
        this.currentIndex = currentIndex + 1;
        ProgressFileBody progressFileBody;
        File file = new File(paths.get(currentIndex));
        this.uploadKey = fieldNames.get(currentIndex);

        progressFileBody = new ProgressFileBody(file);

        final String mimeType = progressFileBody.contentType().toString();
        params.put("module", textBody(moduleName));
        // Location is only sent when non-empty here, while uploadUserFile always adds it.
        if (!TextUtils.isEmpty(location))
            params.put("location", textBody(location));
        Map<String, String> headers = new HashMap<String, String>() {
            {
                put("Content-Type", mimeType);
            }
        };
        ApiService.getInstance().sendPartialUpdate(this.uploadKey, new TypedFileBody(file, MediaType.parse(mimeType)), headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utilities.e("FileUploader", "onFailure");
                callback.onError(t);

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        Log.e("responseBody", response.body().string());
                    }
                    if (response.code() == 200 && response.body() != null && !TextUtils.isEmpty(response.body().toString())) {

                        // The next file starts only from this response callback, so files go one
                        // at a time in list order; a failure or non-200 reply ends the chain and
                        // the later files are never sent.
                        uploadSequentially(paths, fieldNames, currentIndex + 1);
                    } else if (response.code() == 200) {
                        uploadSequentially(paths, fieldNames, currentIndex + 1);
                    } else {
                        callback.onError(new IOException("Upload failed with HTTP " + response.code()));
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * Wraps a plain string as a text/plain form field for params.
     */
    public RequestBody textBody(String textField) {
        MediaType mediaType = MediaType.parse("text/plain");

        return RequestBody.create(mediaType, textField);
    }

    /**
     * Chooses the request from chatType and message: a chat-message attachment returns after its
     * own request, USER and the remaining types hand off to uploadUserFile or uploadSequentially,
     * and only CHAT sends the batch built from paths.
     */
    public final void uploadMedia() throws Exception {

        File file = new File("");

        String mimeType = "image/jpeg";

        // Video is checked first through the attachment's isVideo flag; the other kinds are
        // matched by the message's type string, ignoring case.
        if (message != null && chatType == UploadType.CHAT_MESSAGE) {

            String attachmentType = null;

            if (message.getAttachment().isVideo()) {

                file = new File(message.getAttachment().getFilePath());
                ProgressFileBody progressFileBody = new ProgressFileBody(file);
                // Non-ASCII characters are stripped from the file name, then it is URL-encoded,
                // e.g. "café 1.jpg" becomes "caf 1.jpg" and then "caf+1.jpg".
                MultipartBody.Part filepart = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);
                parts.add(filepart);

                // A video also sends its thumbnail file as a second part named "thumbnail".
                file = new File(message.getAttachment().getThumbnail());
                progressFileBody = new ProgressFileBody(file);
                filepart = MultipartBody.Part.createFormData("thumbnail", URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);
                parts.add(filepart);
                Utilities.e("file", message.getAttachment().getFilePath());
                Utilities.e("thumbnail", message.getAttachment().getThumbnail());
                attachmentType = "video";

            } else if (message.getType().equalsIgnoreCase("image")) {

                file = new File(message.getAttachment().getFilePath());

                ProgressFileBody progressFileBody = new ProgressFileBody(file);
                MultipartBody.Part filepart = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);
                parts.add(filepart);
                attachmentType = "image";
            } else if (message.getType().equalsIgnoreCase("audio")) {

                file = new File(message.getAttachment().getFilePath());
                ProgressFileBody progressFileBody = new ProgressFileBody(file);
                MultipartBody.Part filepart = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);
                parts.add(filepart);
                attachmentType = "audio";
            } else if (message.getType().equalsIgnoreCase("document")) {

                file = new File(message.getAttachment().getFilePath());
                ProgressFileBody progressFileBody = new ProgressFileBody(file);
                MultipartBody.Part filepart = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);
                parts.add(filepart);
                attachmentType = "document";
            }

            // If the type matches no branch, attachmentType stays null and only the parts already
            // in the list are sent.
            ApiService.getInstance().uploadRoomAttachment(parts, attachmentType).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utilities.e("FileUploader", "onFailure");
                    callback.onError(t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            Log.e("responseBody", response.body().string());
                        }
                        if (response.code() == 200 && response.body() != null && !TextUtils.isEmpty(response.body().toString())) {

                            callback.onSuccess("");
                        } else if (response.code() == 200) {

                            callback.onSuccess("");
                        } else if (chatType == UploadType.CHAT_MESSAGE && response.errorBody() != null) {

                            // On a non-200 reply the error body is parsed as ChatMediaResult so
                            // the server's message reaches onError as an AppException; if parsing
                            // fails, an IOException with the status is sent instead.
                            ChatMediaResult mediaResult = null;
                            try {
                                mediaResult = JsonConverter.getInstance().fromJson(response.errorBody().string(), ChatMediaResult.class);
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                            if (mediaResult != null) {
                                AppException exception = new AppException(mediaResult.getMessage(), ErrorDisplayType.ERROR_NONE);
                                callback.onError(exception);
                            } else {
                                callback.onError(new IOException("Upload failed with HTTP " + response.code()));
                            }
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            });
            // Returning here keeps the generic path below from also uploading.
            return;
        } else {


            // Empty paths are skipped, so they add no part.
            for (String path : paths) {

                if (!TextUtils.isEmpty(path)) {

                    file = new File(path);
                    // indexOf returns the first match, so with paths ["a", "a"] both iterations
                    // use fieldNames.get(0).
                    int index = paths.indexOf(path);

                    if (fieldNames != null)
                        this.uploadKey = fieldNames.get(index);

                    ProgressFileBody progressFileBody = new ProgressFileBody(file);

                    MultipartBody.Part filepart = MultipartBody.Part.createFormData(partName, URLEncoder.encode(file.getName().replaceAll("[^\\x00-\\x7F]", ""), "utf-8"), progressFileBody);

                    // After the loop mimeType holds the type of the last non-empty path, and that
                    // type goes into the header.
                    mimeType = progressFileBody.contentType().toString();
                    parts.add(filepart);

                }
            }
            params.put("module", textBody(moduleName));
            if (!TextUtils.isEmpty(location))
                params.put("location", textBody(location));
            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);


            final String contentType = mimeType;
            Map<String, String> headers = new HashMap<String, String>() {
                {
                    put("Content-Type", contentType);
                }
            };

            Call<ResponseBody> listcall;

            // CHAT sends all parts in one request, USER sends only the first path, and every other
            // type uploads the paths one by one.
            if (chatType == UploadType.CHAT) {


                listcall = ApiService.getInstance().uploadRoomImages(parts);

            } else if (chatType == UploadType.USER) {

                // paths and fieldNames must both hold at least one entry here, or get(0) throws.
                uploadUserFile(paths.get(0), fieldNames.get(0));
                return;

            } else {

                uploadSequentially(paths, fieldNames, 0);
                return;
            }

            listcall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utilities.e("FileUploader", "onFailure");
                    callback.onError(t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            Log.e("responseBody", response.body().string());
                        }
                        // Both 200 branches report success with an empty string.
                        if (response.code() == 200 && response.body() != null && !TextUtils.isEmpty(response.body().toString())) {

                            callback.onSuccess("");
                        } else if (response.code() == 200) {
                            callback.onSuccess("");
                        } else if (chatType == UploadType.CHAT_MESSAGE && response.errorBody() != null) {

                            ChatMediaResult mediaResult = JsonConverter.getInstance().fromJson(response.errorBody().string(), ChatMediaResult.class);
                            AppException exception = new AppException(mediaResult.getMessage(), ErrorDisplayType.ERROR_NONE);
                            callback.onError(exception);
                        } else {
                            callback.onError(new IOException("Upload failed with HTTP " + response.code()));
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            });
        }
    }

    /**
     * Delegates directly to startUpload with the same arguments.
     */
    public void uploadMultipleFiles(UploadType chatType, String moduleName, String location, String fieldName, ArrayList<String> filePaths, ArrayList<String> fieldNames, ArrayList<Integer> ids, UploadCallback callback) throws Exception {
        startUpload(chatType, moduleName, location, fieldName, filePaths, fieldNames, ids, callback);
    }

    /**
     * Every field must be set before uploadMedia runs, since it and the nested body classes read
     * them instead of taking arguments.
     */
    public final void startUpload(UploadType chatType, String moduleName, String location, String fieldName, ArrayList<String> filePaths, ArrayList<String> fieldNames, ArrayList<Integer> ids, UploadCallback callback) throws Exception {
        Utilities.e("survey_media", "uploadMultipleFile ");

        this.moduleName = moduleName;
        this.location = location;
        this.callback = callback;
        this.paths = filePaths;
        this.fieldNames = fieldNames;
        this.ids = ids;
        this.chatType = chatType;
        this.partName = fieldName;
        completedBytes = 0;
        totalSize = 0;
        bytesSent = 0;
        currentIndex = 0;
        lastPercent = 0;
        parts = new ArrayList<>();
        Utilities.e("FileSize", String.valueOf(paths.size()));
        // Example: files of 1000 and 3000 bytes give totalSize 4000, so each progress percentage
        // is taken against the whole batch.
        for (int i = 0; i < paths.size(); i++) {
            totalSize = totalSize + LocaleHelper.getFileSize(paths.get(i));
        }

        uploadMedia();
    }

    // Request body that reports upload progress on the main thread
    public class ProgressFileBody extends RequestBody {
        /**
         * File streamed by writeTo; its length is the declared content length.
         */
        public File file;

        public ProgressFileBody(File file) {
            this.file = file;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        /**
         * Type comes from the path's extension; a null or empty lookup becomes
         * application/octet-stream.
         */
        @Override
        public MediaType contentType() {
            String type = getMimeType(file.toString());
            return MediaType.parse(TextUtils.isEmpty(type) ? "application/octet-stream" : type);
        }

        /**
         * Copies the file in 2048-byte chunks and posts the cumulative bytesSent after each chunk,
         * e.g. a 5000-byte file read in full chunks posts 2048, 4096 and 5000. totalSize is
         * captured once when writing starts.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = totalSize;

            byte[] buffer = new byte[2048];
            int read;
            FileInputStream in = new FileInputStream(file);
            try {
                // writeTo runs on OkHttp's thread, so progress is posted to the main looper to run
                // the callback on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                while ((read = in.read(buffer)) != -1) {
                    bytesSent += read;
                    sink.write(buffer, 0, read);

                    handler.post(new ProgressUpdate(bytesSent, total));

                }
            } finally {
                // The stream is closed even when a sink write throws.
                in.close();
            }
        }
    }

    /**
     * Streams a file exactly like ProgressFileBody, but with a content type given by the caller
     * instead of one looked up from the extension.
     */
    public class TypedFileBody extends RequestBody {

        public File file;
        public final MediaType contentType;

        public TypedFileBody(File file, MediaType contentType) {
            this.file = file;
            this.contentType = contentType;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = totalSize;

            byte[] buffer = new byte[2048];
            int read;
            FileInputStream in = new FileInputStream(file);
            try {

                Handler handler = new Handler(Looper.getMainLooper());
                while ((read = in.read(buffer)) != -1) {
                    bytesSent += read;
                    sink.write(buffer, 0, read);

                    handler.post(new ProgressUpdate(bytesSent, total));

                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Runs on the main thread with a snapshot of the byte counts taken when its chunk was written.
     */
    public class ProgressUpdate implements Runnable {

        public long totalBytes;
        public long uploadedBytes;

        public ProgressUpdate(long uploadedBytes, long totalBytes) {
            this.uploadedBytes = uploadedBytes;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Percentage truncated toward zero, e.g. 2048 of 4000 bytes gives 51.
            int complete = (int) ((double) uploadedBytes / totalBytes * 100);
            Utilities.e("size", "uploaded " + uploadedBytes + "__" + complete + "__" + totalBytes);
            long total = (((completedBytes + uploadedBytes) * 100) / totalSize);
            // Only notify when the percentage has changed
            if (lastPercent != complete) {
                // Survey uploads receive the byte count as the first argument, USER uploads
                // receive the percentage twice, and all others receive currentIndex.
                if (!TextUtils.isEmpty(moduleName) && moduleName.equalsIgnoreCase(UploadType.SURVEY.getValue())) {
                    callback.onProgress((int) uploadedBytes, complete, currentIndex);
                } else if (chatType == UploadType.USER) {
                    callback.onProgress(complete, complete, currentIndex);
                } else {
                    callback.onProgress(currentIndex, complete, currentIndex);
                }
            }
            // Updated on every run, so the next chunk is compared with the latest value.
            lastPercent = complete;
        }
    }

    /**
     * Contract used by every upload route; onSuccess receives an empty string on each call in this
     * class, and the meaning of onProgress's first argument depends on the route.
     */
    public interface UploadCallback {
        void onSuccess(String m);

        void onProgress(int currentIndex, int progress, int from);

        void onError(Throwable t);
    }
}
