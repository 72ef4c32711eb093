/*
 * Bottom-sheet dialog that offers one tile per requested media type and reports which one the user
 * tapped. The constructor turns each MediaType into a BottomSheetItem whose key is that constant's
 * name and shows the tiles in a four-column grid through BottomSheetAdapter. On a tap the key is
 * mapped back to the same constant, passed to the SelectionCallback, and the sheet closes.
 * onCreate then sizes the window and makes the status bar transparent once the dialog is created.
 */
package app.mediapicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;

import java.util.ArrayList;

public class FilePickerBottomSheet extends BottomSheetDialog
{

    public FilePickerBottomSheet(Activity activity, MediaPicker.MediaType[] types, SelectionCallback listener)
    {

        // The style id is passed to BottomSheetDialog as the dialog's theme.
        super(activity , StyleIds.Album_Dialog_Folder);

        // The content must be set first, since the RecyclerView on the next line is looked up
        // through the delegate inside this layout.
        setContentView(LayoutIds.fragment_bottom_sheet_dialog);
        RecyclerView recyclerView =  getDelegate().findViewById(IdRes.recyclerview);
        // Four columns; with more than four types the tiles wrap onto further rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();

        // Tiles follow the order of types; a type given twice yields two tiles, and a type with no
        // case here adds none. A null array or a null element throws NullPointerException.
        for (int i=0;i<types.length;i++)
        {
            switch (types[i])
            {
                case IMAGE:
                    BottomSheetItem item = new BottomSheetItem();
                    item.setTitle(getContext().getString(StringIds.images_title));
                    // Each key must match a case label in onItemClick below exactly, or a tap on
                    // the tile only closes the sheet.
                    item.setKey("IMAGE");
                    item.setIconRes(DrawableRes.ic_gallery);
                    bottomSheetItems.add(item);
                    break;
                case VIDEO:
                    BottomSheetItem videoItem =  new BottomSheetItem();
                    videoItem.setTitle(getContext().getString(StringIds.video_title));
                    videoItem.setKey("VIDEO");
                    videoItem.setIconRes(DrawableRes.ic_video_icon);
                    bottomSheetItems.add(videoItem);
                    break;
                case IMAGE_VIDEO:
                    BottomSheetItem galleryItem =  new BottomSheetItem();
                    // Unlike the image, video, audio and document tiles, this title and the GIF
                    // and Recorder titles are fixed strings rather than string resources.
                    galleryItem.setTitle("Gallery");
                    galleryItem.setKey("IMAGE_VIDEO");
                    galleryItem.setIconRes(DrawableRes.ic_gallery);
                    bottomSheetItems.add(galleryItem);
                    break;
                case GIF:
                    BottomSheetItem gifItem =  new BottomSheetItem();
                    gifItem.setTitle("GIF");
                    gifItem.setKey("GIF");
                    gifItem.setIconRes(DrawableRes.ic_gif_icon);
                    bottomSheetItems.add(gifItem);
                    break;
                case RECORDER:
                    BottomSheetItem recorderItem =  new BottomSheetItem();
                    recorderItem.setTitle("Recorder");
                    recorderItem.setKey("RECORDER");
                    recorderItem.setIconRes(DrawableRes.ic_record_icon);
                    bottomSheetItems.add(recorderItem);
                    break;
                case PICK_AUDIO:
                    BottomSheetItem audioItem =  new BottomSheetItem();
                    audioItem.setTitle(getContext().getString(StringIds.audio_title));
                    audioItem.setKey("PICK_AUDIO");
                    audioItem.setIconRes(DrawableRes.ic_aduio);
                    bottomSheetItems.add(audioItem);
                    break;
                // Shares title and icon with PICK_AUDIO, so the two tiles look the same and differ
                // only by key.
                case PICK_AUDIO_WITH_RECORDER:
                    BottomSheetItem audioWithRecorderItem =  new BottomSheetItem();
                    audioWithRecorderItem.setTitle(getContext().getString(StringIds.audio_title));
                    audioWithRecorderItem.setKey("PICK_AUDIO_WITH_RECORDER");
                    audioWithRecorderItem.setIconRes(DrawableRes.ic_aduio);
                    bottomSheetItems.add(audioWithRecorderItem);
                    break;
                case DOCUMENTS:
                    BottomSheetItem documentsItem =  new BottomSheetItem();
                    documentsItem.setTitle(getContext().getString(StringIds.document_title));
                    documentsItem.setKey("DOCUMENTS");
                    documentsItem.setIconRes(DrawableRes.ic_documents);
                    bottomSheetItems.add(documentsItem);
                    break;

            }
        }


       // The adapter holds this very list, so the tiles appear in the loop's order.
       BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(activity,bottomSheetItems);
        recyclerView.setAdapter(bottomSheetAdapter);
        bottomSheetAdapter.setListener(new BottomSheetAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(String key)
            {

                // listener is called without a null check, so a SelectionCallback must be supplied
                // or a tap throws NullPointerException; an unmatched key calls nothing but still
                // dismisses.
                switch (key)
                {
                    case "IMAGE":
                        listener.onSelected(MediaPicker.MediaType.IMAGE);
                        break;
                    case "VIDEO":
                        listener.onSelected(MediaPicker.MediaType.VIDEO);
                        break;
                    case "IMAGE_VIDEO":
                        listener.onSelected(MediaPicker.MediaType.IMAGE_VIDEO);
                        break;
                    case "GIF":
                        listener.onSelected(MediaPicker.MediaType.GIF);
                        break;
                    case "RECORDER":
                        listener.onSelected(MediaPicker.MediaType.RECORDER);
                        break;
                    case "PICK_AUDIO":
                        listener.onSelected(MediaPicker.MediaType.PICK_AUDIO);
                        break;
                    case "PICK_AUDIO_WITH_RECORDER":
                        listener.onSelected(MediaPicker.MediaType.PICK_AUDIO_WITH_RECORDER);
                        break;
                    case "DOCUMENTS":
                        listener.onSelected(MediaPicker.MediaType.DOCUMENTS);
                        break;
                }
                // Every tap closes the sheet, after the callback has returned.
                dismiss();

            }
        });

    }

    public interface SelectionCallback	{
        void onSelected(MediaPicker.MediaType type);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window, nothing is resized or recoloured.
        if (window != null) {
            // Get the display
            Display display = window.getWindowManager().getDefaultDisplay();

            // Get the metrics
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics gives the full display size including system bars; taking the smaller
            // side below means a 1080x2340 screen gets a 1080-pixel-wide sheet in portrait and
            // landscape alike.
            display.getRealMetrics(displayMetrics);

            // Calculate the shorter width
            int shorterWidth = Math.min(displayMetrics.widthPixels , displayMetrics.heightPixels);

            // Set the window to match the shorter width and full height
            window.setLayout(shorterWidth , WindowManager.LayoutParams.MATCH_PARENT);


            // A fully transparent status bar shows what lies beneath it.
            window.setStatusBarColor(Color.TRANSPARENT);

        }
    }

}
