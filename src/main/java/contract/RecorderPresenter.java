package contract;

import com.cybenex.hemediapicker.album.api.widget.Widget;

/** The view of the recorder screen: toolbar and the recorder (start, keep, release). */
public interface RecorderPresenter {

    void initViews(Widget widget);

    void setTitle(String title);

    void setTitleColor(int color);

    void setTintColor(int color);

    void setRecorderVisible(boolean visible);

    void startRecorder();

    void releaseRecorder();
}
