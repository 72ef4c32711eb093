package loading;

import com.cybenex.base.model.SocialChannelModel;

/**
 * A feed list's paging and channel choice, reported by its adapter and its channel sheet.
 */
public interface FeedLoadListener {

    void onLoadMore(int position);

    void onLoadStarted() throws Exception;

    void onLoadFinished();

    void onEmptyAction();

    boolean hasData();

    void onChannelSelected(int position, SocialChannelModel channel);

    void onJoinChannel(int position, SocialChannelModel channel);
}
