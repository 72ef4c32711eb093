/*
 * Lets the user answering a question pick one file through the system content picker and keeps a
 * private copy of it. The calls go in order: setSubType chooses what may be picked, initView wires
 * the button, and setBaseFragment registers the launcher that the button fires and that delivers
 * the chosen uri to onPicked. onPicked copies the file into the cache directory and records its
 * path. getMedia, getAudio and getAttachment each wrap that path as a one-item list of their own
 * file type, and for audio the copy is also loaded into the embedded player.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.audioplayer.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.questions.QuestionType;

/**
 * The answer of an upload question: the user picks a photo or video, an audio clip, a document or
 * any media, by the question's sub type; the file is copied into the app's cache and offered as
 * the answer's local path. A picked audio clip can be played back.
 */
public class InteractionUploadMediaView extends LinearLayout {
    private final Button pickButton;
    private final TextView pickedName;
    private final AudioPlayer audioPlayer;
    /**
     * Compared with the QuestionType constants; it is 0 until set.
     */
    private int subType;
    /**
     * Null until a copy succeeds, and again after a failed one.
     */
    private String pickedPath;
    private ActivityResultLauncher<Intent> picker;

    public InteractionUploadMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pickButton = new Button(context);
        pickedName = new TextView(context);
        audioPlayer = new AudioPlayer(context, null);
        // Hidden until an audio file is picked.
        audioPlayer.setVisibility(GONE);
        addView(pickButton);
        addView(pickedName);
        addView(audioPlayer);
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void initView() {
        pickButton.setText(R.string.choose_file);
        pickButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType());
            // Photo and video start from any type and are narrowed to images and videos through
            // this extra.
            if (subType == QuestionType.PHOTO || subType == QuestionType.VIDEO) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // Without a registered picker the tap does nothing.
            if (picker != null) picker.launch(intent);
        });
    }

    private String mimeType() {
        if (subType == QuestionType.PHOTO || subType == QuestionType.VIDEO) return "*/*";
        if (subType == QuestionType.AUDIO) return "audio/*";
        return "*/*";
    }

    /** The page that hosts the view; it receives the picker's answer. */
    public void setBaseFragment(Fragment fragment) {
        // AndroidX requires this registration before the fragment is started, so this must run
        // while the fragment is being created.
        picker = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getData() != null && result.getData().getData() != null) onPicked(result.getData().getData());
        });
    }

    private void onPicked(Uri uri) {
        try {
            // Only the final name part of the last segment is kept; for example, "dir/clip.m4a"
            // becomes "clip.m4a", and a uri without a path is named "upload".
            String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "upload";
            // The current time in milliseconds prefixes the name, so picking two files with the
            // same name keeps both copies.
            File copy = new File(getContext().getCacheDir(), System.currentTimeMillis() + "_" + name);
            try (InputStream in = getContext().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            pickedPath = copy.getAbsolutePath();
            pickedName.setText(name);
            if (subType == QuestionType.AUDIO) {
                audioPlayer.setAudioUrl(pickedPath);
                audioPlayer.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while copying clears the earlier pick, so the getters return null.
            pickedPath = null;
            pickedName.setText(R.string.something_went_wrong);
        }
    }

    public void setStylingToView(int color) {
        pickButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** The survey moved to another page: a playing clip stops. */
    public void updatePosition(int position) {
        // The position is not used; any page change stops the clip.
        audioPlayer.stop();
    }

    public ArrayList<AlbumFile> getMedia() {
        // Returns null, not an empty list, when nothing is picked.
        if (pickedPath == null) return null;
        AlbumFile file = new AlbumFile();
        file.setPath(pickedPath);
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(file);
        return files;
    }

    public ArrayList<AudioFile> getAudio() {
        if (pickedPath == null) return null;
        AudioFile file = new AudioFile();
        file.setPath(pickedPath);
        ArrayList<AudioFile> files = new ArrayList<>();
        files.add(file);
        return files;
    }

    public ArrayList<DocFile> getAttachment() {
        if (pickedPath == null) return null;
        DocFile file = new DocFile();
        file.setPath(pickedPath);
        ArrayList<DocFile> files = new ArrayList<>();
        files.add(file);
        return files;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }
}
