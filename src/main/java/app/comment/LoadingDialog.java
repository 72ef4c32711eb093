package app.comment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads each batch's files to their signed URLs (getUrls paired with getSignedUrls) once shown,
 * one batch after another, with a progress bar and a cancel button. A finished batch is reported
 * with the media ids it was given; a failed upload is reported as an error and stops the rest.
 */
public class LoadingDialog extends Dialog {

    private final ArrayList<UploadMediaType> uploadTypes;
    private final MediaUploadItemView.OnMediaItemListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView statusText;
    private volatile boolean cancelled;
    private boolean completed;
    private boolean started;

    public LoadingDialog(AppCompatActivity activity, ArrayList<UploadMediaType> uploadTypes) {
        this(activity, uploadTypes, activity instanceof MediaUploadItemView.OnMediaItemListener
                ? (MediaUploadItemView.OnMediaItemListener) activity : null);
    }

    public LoadingDialog(AppCompatActivity activity, ArrayList<UploadMediaType> uploadTypes,
                         MediaUploadItemView.OnMediaItemListener listener) {
        super(activity);
        this.uploadTypes = uploadTypes;
        this.listener = listener;
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(48, 48, 48, 48);
        statusText = new TextView(activity);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(Math.max(1, fileCount()));
        Button cancelButton = new Button(activity);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            setUploadCancelled(true);
            dismiss();
            if (this.listener != null) {
                this.listener.onCancelled();
            }
        });
        layout.addView(statusText);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(cancelButton);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        if (!started) {
            started = true;
            new Thread(this::uploadAll, "uploads").start();
        }
    }

    public void dismiss(boolean cancel) {
        if (cancel) {
            setUploadCancelled(true);
        }
        dismiss();
    }

    public void setUploadCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCancelled(boolean cancelled) {
        setUploadCancelled(cancelled);
    }

    /** Marks the uploads as over (an error or the end); the dialog then closes. */
    public void setCompleted(boolean completed) {
        this.completed = completed;
        if (completed && isShowing()) {
            dismiss();
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    private int fileCount() {
        int count = 0;
        for (UploadMediaType type : uploadTypes) {
            count += files(type).size();
        }
        return count;
    }

    private void uploadAll() {
        OkHttpClient client = new OkHttpClient();
        int done = 0;
        for (UploadMediaType type : new ArrayList<>(uploadTypes)) {
            List<UploadedMedia> uploaded = new ArrayList<>();
            for (int i = 0; i < files(type).size(); i++) {
                if (cancelled) {
                    return;
                }
                File file = new File(files(type).get(i).replaceFirst("^file://", ""));
                String url = i < type.getSignedUrls().size() ? type.getSignedUrls().get(i) : null;
                final int progress = ++done;
                main.post(() -> {
                    statusText.setText(file.getName());
                    progressBar.setProgress(progress);
                });
                if (url == null || !put(client, url, file)) {
                    main.post(() -> {
                        if (listener != null) {
                            listener.onUploadError();
                        }
                        setCompleted(true);
                    });
                    return;
                }
                UploadedMedia media = new UploadedMedia();
                media.setId(i < type.getMediaIds().size() ? type.getMediaIds().get(i) : 0);
                media.setName(file.getName());
                media.setUrl(url.split("\\?")[0]);
                uploaded.add(media);
            }
            main.post(() -> {
                if (!cancelled && listener != null) {
                    listener.onUploadCompleted(type.getUploadType(), uploaded);
                }
            });
        }
    }

    private static boolean put(OkHttpClient client, String url, File file) {
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /** The batch's local files: set as its urls by some screens, as its file paths (setFilePaths) by others. */
    private static List<String> files(UploadMediaType type) {
        return type.getUrls().isEmpty() ? type.getPaths() : type.getUrls();
    }
}
