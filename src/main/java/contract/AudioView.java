package contract;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

/** The view of the audio picker screen: toolbar, list of audio files, recorder entry, Complete. */
public interface AudioView {

    void applyWidget(Widget widget);

    void setTitle(String title);

    void setTitleColor(int color);

    void setActionColor(int color);

    void setCountText(String text);

    void setCheckedCount(int count);

    void setCompleteVisible(boolean visible);

    void setLoadingVisible(boolean visible);

    void setRecorderVisible(boolean visible);

    void bindAudioList(List<AudioFile> files);

    void refreshItem(int position);

    void showToastText(String text);

    void showMessage(int messageRes);
}
