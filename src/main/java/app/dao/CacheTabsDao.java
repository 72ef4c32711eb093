/*
 * Declares the operations on the cached tab data: read it, insert it, empty it, and replace one
 * text column at a time through one setter per column.
 */
package app.dao;

import com.cybenex.app.model.CacheTabsModel;

public interface CacheTabsDao {

    /**
     * The implementation returns null when nothing has been stored.
     */
    CacheTabsModel getCacheTabs();

    void insertCacheTabs(CacheTabsModel cacheTabsModel);

    void deleteAllCacheTabs();

    //home
    void updateTodayWishData(String todayWishData);

    void updateHomeFeatureFeeds(String homeFeatureFeeds);

    void updateHomeUnifiedFeeds(String homeUnifiedFeeds);

    //Social Feeds
    void updateSociaFeedList(String sociaFeedList);

    void updateSociaFeedChannelList(String sociaFeedChannelList);
    //channel
    void updateSocialFeedPrivateChannelData(String socialFeedPrivateChannelData);

    void updateSocialFeedEmptyChannelData(String socialFeedEmptyChannelData);


    //recognition
    void updateRecognitionFeedList(String recognitionFeedList);

    //notifications
    void updateNotificationList(String notificationList);
}
