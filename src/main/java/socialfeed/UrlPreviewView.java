/*
 * View contract for showing, updating and hiding a link preview; showing and updating may throw.
 */
package socialfeed;

import com.cybenex.socialfeed.newmodels.UrlPreview;

public interface UrlPreviewView {

    public void showUrlPreview(UrlPreview urlPreview) throws Exception;

    public void hideUrlPreview();

    public void updateUrlPreview(UrlPreview urlPreview) throws Exception;

}
