package contract;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

/** The view of the GIF picker screen: toolbar, grid of files, Complete button, loading state. */
public interface GifPresenter {

    void setupViews(Widget widget);

    void setTitle(String title);

    void setTitleColor(int color);

    void setTintColor(int color);

    void setSubTitle(String subTitle);

    void setCheckedCount(int count);

    void setCompleteVisible(boolean visible);

    void setLoadingVisible(boolean visible);

    void bindFiles(List<AlbumFile> files);

    void notifyItem(int position);

    void showToastText(String text);

    void showMessage(int messageRes);
}
