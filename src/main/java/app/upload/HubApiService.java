/*
 * Declares the app's HTTP API as a Retrofit interface. Retrofit generates an implementation in
 * which each method builds one request from its annotations and arguments, then parses the
 * response body into the declared return type. Most methods return an RxJava Observable of a
 * BaseModel wrapper, so no request leaves until something subscribes. Five methods return a
 * Retrofit Call instead, which the caller must execute or enqueue, and sendMessage emits an
 * unwrapped SendMessageResponse. Paths without a leading slash resolve under the base URL's path,
 * while paths starting with a slash resolve from the host root. Only a few methods take
 * Authorization, tenant, language or device headers as parameters; the rest declare no headers of
 * their own.
 */
package app.upload;

import io.reactivex.Observable;
import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.RegisterTokenRequestModel;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.app.model.TokenModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.NotificationTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.base.model.SocialChannelDataModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.SearchString;
import com.cybenex.content.adminOption.UserSegment;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.content.new_models.Request.AcknowledgeRequest;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;
import com.cybenex.contentdocument.models.ContentDocument;
import com.cybenex.contentdocument.models.DocumentListModel;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.dashboard.newmodels.EncryptionKeyModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.OrgChartModel;
import com.cybenex.dashboard.newmodels.PollRequest;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuBadgeCount;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.deeplinking.DeepLinkItem;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.hechat.new_models.ChatMediaData;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.hechat.new_models.SendMessageResponse;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.StatusRequestBody;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionApprovalVO;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.interactions.approvalflow.model.ApprovalModel;
import com.cybenex.interactions.approvalflow.model.ApprovalsCount;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.RefreshTokenRequest;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.settings.models.Language;
import com.cybenex.settings.models.NotificationPermissionRequestModel;
import com.cybenex.settings.models.StateModel;
import com.cybenex.settings.models.UserGroupModel;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.users.newmodels.AppUpdateData;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.users.newmodels.UserLeaderboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import oo.ChannelJoinRequest;
import pi.SignedUrl;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import display.dialog.AuthenticateDialogFragment;
import app.obmetix.DisplayRequest;
import app.obmetix.ObmeTix;
import vf.SignedUrlModel;
import vf.SignedUrlRequest;
import app.hub.settings.DisplayListViewModel;
import yn.ReactionRequest;

/**
 * Retrofit can create this interface only when its builder has an RxJava 2 call adapter for the
 * Observable methods and a converter for the model classes. A method whose types no registered
 * factory handles fails when Retrofit first builds that method, not at compile time.
 */
public interface HubApiService {

    /**
     * The raw BaseModel has no type argument, so no payload class is bound to the response. The
     * whole ChangePasswordRequestModel is serialized by the configured converter as the PUT body.
     */
    @PUT("user/reset-password")
    Observable<BaseModel> resetPassword(@Body ChangePasswordRequestModel body);

    /**
     * Each header value comes from the caller. Retrofit drops any header whose argument is null
     * rather than sending it empty, so a missing tenant or device id is simply not sent.
     */
    @GET("logout")
    Observable<BaseModel> logout(@Header("Authorization") String auth,
                             @Header("Accept-Language") String languageCode,
                             @Header("deviceId") String deviceId,
                             @Header("deviceType") String deviceType,
                             @Header("tenant") String domainName);


    /**
     * This POST and the GET below share one path and one model type; the HTTP method alone decides
     * whether the server stores or returns the permission settings.
     */
    @POST("user/notification-permission")
    Observable<BaseModel<NotificationPermissionRequestModel>> updateNotificationPermission(@Body NotificationPermissionRequestModel model);

    @GET("user/notification-permission")
    Observable<BaseModel<NotificationPermissionRequestModel>> getNotificationPermission();


    /**
     * The timeZone object is sent as the PATCH body, and the reply is parsed as the updated
     * UserData.
     */
    @PATCH("user/timezone")
    Observable<BaseModel<UserData>> updateTimezone(@Body timeZone timeZone);

    /**
     * The int parameters can't be null, so offset, type and source are always sent, 0 included.
     * Each map entry becomes its own query pair, and the map, its keys and its values must not be
     * null or Retrofit rejects the call. categoryIds is one string, so several ids must be joined
     * before the call; null leaves it out. Example: offset 20, type 1, source 0, map {sort=2} and
     * categoryIds "3,5" give content?offset=20&type=1&source=0&sort=2 plus one categoryIds pair.
     */
    @GET("content")
    Observable<BaseModel<List<Content>>> getContent(@Query("offset") int offset,
                                                @Query("type") int type,
                                                @Query("source") int source,
                                                @QueryMap HashMap<String, String> map,
                                                @Query("categoryIds") String categoryIds
    );

    /**
     * The id is percent-encoded as a single path segment, so a slash inside it doesn't open a new
     * segment.
     */
    @GET("content/{contentId}")
    Observable<BaseModel<Content>> getContentDetails(@Path("contentId") String id, @QueryMap Map<String, String> map);

    /**
     * Looks up content by a type name and a numeric id and returns it as a DeepLinkItem.
     */
    @GET("content/legacy")
    Observable<BaseModel<DeepLinkItem>> getLegacyContent(@Query("type") String type, @Query("id") int id);

    /**
     * Three methods post to this same like path. They differ only in the request body class and in
     * the model the reply is parsed into, so a caller picks the one that matches the body it
     * builds and the model it holds.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<SocialFeedDataModel>> likeContent(@Path("id") int id, @Body ReactionRequest request);

    /**
     * This one sends a LikeRequest and reads a SocialFeedDataModel.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<SocialFeedDataModel>> likePost(@Path("id") int id, @Body LikeRequest request);

    /**
     * This one sends a LikeRequest and reads a Content.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<Content>> updateContentLike(@Path("id") int id, @Body LikeRequest request);

    @POST("content/action/{id}/acknowledge")
    Observable<BaseModel<Content>> updateContentAcknowledge(@Path("id") int id, @Body AcknowledgeRequest request);

    @POST("content/action/{id}/share")
    Observable<BaseModel<ExternalShare>> updateContentShare(@Path("id") int id);

    /**
     * Both ids fill path segments; the reply describes the removed reply as a DeletedComment.
     */
    @DELETE("content/action/comment/{commentId}/reply/{replyId}")
    Observable<BaseModel<DeletedComment>> replyDeleteComment(@Path("commentId") int commentId, @Path("replyId") int replyId);

    /**
     * The offset is a boxed Integer, so null omits it from the URL instead of sending 0.
     */
    @GET("content/action/comment/{commentId}/replies")
    Observable<BaseModel<Comment>> getCommentReplies(@Path("commentId") int commentId, @Query("offset") Integer offset);

    /**
     * Sends a PATCH with a CommentRequest body to one comment of one content item, and parses the
     * result as a Comment.
     */
    @PATCH("content/action/{id}/comment/{commentId}")
    Observable<BaseModel<Comment>> commentDetails(@Path("id") int contentId,@Path("commentId") int commentId,  @Body CommentRequest request);

    /**
     * Comments come in pages chosen by offset, which is always sent.
     */
    @GET("content/action/{id}/comment")
    Observable<BaseModel<List<Comment>>> getComments(@Path("id") int id, @Query("offset") int offset);

    @GET("content/action/{id}/like")
    Observable<BaseModel<List<UserData>>> getLikes(@Path("id") int contentId, @Query("offset") int offset);

    /**
     * Both ids fill the path and offset pages through the users who liked that comment.
     */
    @GET("content/action/{contentId}/comment/{commentId}/like")
    Observable<BaseModel<List<UserData>>> getCommentLikes(@Path("contentId") int contentId, @Path("commentId") int commentId, @Query("offset") int offset);

    /**
     * The leading slash makes this resolve from the host root. If the base URL path is /app/, this
     * still reaches /app/content/action/…/like. It shares its path with likeComment and differs
     * only in parsing the reply as CommentReplies.
     */
    @POST("/app/content/action/{contentId}/comment/{commentId}/like")
    Observable<BaseModel<CommentReplies>> replyLikeComment(@Path("contentId") int contentId, @Path("commentId") int commentId, @Body LikeRequest request);

    /**
     * This path has no "action" segment, unlike the other comment calls; the map's pairs are
     * appended as query parameters.
     */
    @GET("content/{contentId}/comment/{commentId}/translate")
    Observable<BaseModel<Translation>> getTranslation(@Path("contentId") int contentId, @Path("commentId") int commentId, @QueryMap Map<String, String> map);

    @POST("content/action/{id}/comment")
    Observable<BaseModel<Comment>> addComment(@Path("id") int id, @Body CommentRequest request);

    /**
     * Path names in braces (content_id, comment_id) bind by the annotation value, not the Java
     * parameter name.
     */
    @POST("content/action/{content_id}/comment/{comment_id}/reply")
    Observable<BaseModel<CommentReplies>> addReplyComment(@Path("content_id") int contentId, @Path("comment_id") int commentId, @Body CommentRequest request);

    /**
     * Three ids fill the path. The Java name relpyId doesn't matter, because the annotation value
     * replyId is what binds.
     */
    @PUT("content/action/{contentId}/comment/{commentId}/reply/{replyId}")
    Observable<BaseModel<CommentReplies>> editReplyComment(@Path("contentId") int contentId, @Path("commentId") int commentId,@Path("replyId") int relpyId, @Body CommentRequest request);

    /**
     * Map values are turned into strings by Retrofit's string conversion. HashMap iteration order
     * is unspecified, so the order of the query pairs may vary; for example, {offset=0, type=2}
     * may yield either order.
     */
    @GET("bookmark")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getBookmarks(@QueryMap Map<String, Object> map);

    /**
     * Three methods POST a BookmarkRequest to this same path and differ only in the parsed reply
     * type.
     */
    @POST("bookmark/{id}")
    Observable<BaseModel<SocialFeedDataModel>> bookmarkPost(@Path("id") int id, @Body BookmarkRequest request);

    @POST("bookmark/{id}")
    Observable<BaseModel<Content>> updateBookmark(@Path("id") int id, @Body BookmarkRequest request);

    /**
     * It sends the same request as bookmarkPost and updateBookmark, a POST and not a GET, and
     * parses the reply as InteractionDetailsModel.
     */
    @POST("bookmark/{id}")
    Observable<BaseModel<InteractionDetailsModel>> getBookmarkDetails(@Path("id") int id, @Body BookmarkRequest request);

    /**
     * Four methods post a FlagRequest to flag/{id}. Only the reply model differs, which is
     * SocialFeedDataModel here.
     */
    @POST("flag/{id}")
    Observable<BaseModel<SocialFeedDataModel>> flagPost(@Path("id") int id, @Body FlagRequest request);

    /**
     * Same request as flagPost, with the reply read as UserData.
     */
    @POST("flag/{id}")
    Observable<BaseModel<UserData>> flagUser(@Path("id") int id, @Body FlagRequest request);

    /**
     * Same host-root path as replyLikeComment, with the reply parsed as a Comment.
     */
    @POST("/app/content/action/{contentId}/comment/{commentId}/like")
    Observable<BaseModel<Comment>> likeComment(@Path("contentId") int contentId, @Path("commentId") int commentId, @Body LikeRequest request);

    /**
     * Same request as flagPost, with the reply read as a Comment.
     */
    @POST("flag/{id}")
    Observable<BaseModel<Comment>> flagComment(@Path("id") int id, @Body FlagRequest request);

    /**
     * Same request as flagPost, with the reply read as Content.
     */
    @POST("flag/{id}")
    Observable<BaseModel<Content>> flagContent(@Path("id") int id, @Body FlagRequest request);

    /**
     * The user id fills the path; sort and offset are ints and so are always sent.
     */
    @GET("content/post/user/{userId}")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getRecentPosts(@Path("userId") int id, @Query("sort") int sort, @Query("offset") int offset);

    /**
     * A null categoryIds leaves that filter out; type and source are always present.
     */
    @GET("content/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getContentFeatured(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String categoryIds);

    /**
     * All filtering comes from the map, whose keys and values must be non-null strings.
     */
    @GET("forms")
    Observable<BaseModel<ArrayList<InteractionDetailsModel>>> getInteractions(@QueryMap Map<String, String> map);

    @GET("forms/{id}/summary")
    Observable<BaseModel<InteractionDetailsModel>> getInteractionSummary(@Path("id") int id);

    /**
     * Pages through the leaderboard of one form by offset.
     */
    @GET("forms/{id}/leaderboard")
    Observable<BaseModel<UserLeaderboard>> getInteractionLeaderboard(@Path("id") int id, @Query("offset") int offset);

    @GET("leaderboard")
    Observable<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboards();

    /**
     * Fetches the activities of one leaderboard as a single LeaderboardActivityModel.
     */
    @GET("leaderboard/{id}/activities")
    Observable<BaseModel<LeaderboardActivityModel>> getLeaderboardActivities(@Path("id") int id);

    /**
     * Three methods GET forms/{surveyId}. This one adds an Integer query map,
     * getInteractionsDetails adds a single submissionFor int, and getInteractionsDetailsByUuid
     * takes a String id and a String map.
     */
    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getInteractionsDetailsFilter(@Path("surveyId") int id,@QueryMap HashMap<String, Integer> queryMap);

    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getInteractionsDetails(@Path("surveyId") int id, @Query("submissionFor") int submissionFor);

    /**
     * Lists a form's submissions; the map carries the paging and filter pairs.
     */
    @GET("forms/{id}/submissions")
    Observable<BaseModel<List<SubmissionModel>>> getInteractionSubmissions(@Path("id") int id, @QueryMap Map<String, String> map);

    /**
     * Both the form id and the user id fill the path, so this narrows submissions to one user.
     */
    @GET("forms/{id}/submissions/{userId}")
    Observable<BaseModel<List<SubmissionModel>>> getUserInteractionSubmission(@Path("id") int id, @Path("userId") int userId, @QueryMap Map<String, String> map);

    /**
     * A null search or offset drops that parameter from the URL.
     */
    @GET("forms/user")
    Observable<BaseModel<List<UserData>>> getUserVisibleList(@Query("search") String search, @Query("offset") Integer offset);

    /**
     * Fetches one submission in its approval context and returns it as InteractionDetailsModel.
     */
    @GET("forms/{contentId}/submissions/approval/{submissionId}")
    Observable<BaseModel<InteractionDetailsModel>> getApproverItem(@Path("contentId") int contentId, @Path("submissionId") int submissionId);

    /**
     * POSTs to the same path the detail GETs read. The submission is the body, and the Integer map
     * adds query pairs; none of its values may be null.
     */
    @POST("forms/{surveyId}")
    Observable<BaseModel<SurveyResultModel>> submitSurvey(@Path("surveyId") int surveyId, @Body SurveySubmissionModel surveySubmissionModel,@QueryMap HashMap<String, Integer> queryMap);

    /**
     * The survey id and submission id fill the path, and the StatusRequestBody carries the approve
     * or deny decision.
     */
    @POST("forms/{surveyId}/submissions/approval/{id}")
    Observable<BaseModel<SurveySubmissionApprovalVO>> submitApprovalOrDeny(@Path("surveyId") int surveyId, @Path("id") int submissionId, @Body StatusRequestBody statusRequestBody);

    /**
     * A String id lets a uuid fill the same {surveyId} segment the int variants use.
     */
    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getInteractionsDetailsByUuid(@Path("surveyId") String id, @QueryMap Map<String, String> map);



    /**
     * status, order and offset are always sent. contentType is a boxed Integer, so null lists
     * approvals of every content type without that filter.
     */
    @GET("approvals")
    Observable<BaseModel<List<ApprovalModel>>> getApprovals(@Query("status") int status, @Query("order") String order, @Query("offset") int offset, @Query("contentType") Integer contentType);

    @GET("approvals/count")
    Observable<BaseModel<ApprovalsCount>> getApprovalsCount();


    @GET("hub/app-referral")
    Observable<BaseModel<AppReferral>> getAppReferral();
    
    /**
     * The leading slash resolves this from the host root rather than under the base path.
     */
    @GET("/app/user/orgchart")
    Observable<BaseModel<OrgChartModel>> getOrgChart();

    /**
     * Object values in the map are sent using their string form.
     */
    @GET("usersegment")
    Observable<BaseModel<List<UserSegment>>> getUserSegments(@QueryMap HashMap<String, Object> map);

    @GET("usergroup")
    Observable<BaseModel<ArrayList<UserGroupModel>>> getUserGroups(@QueryMap HashMap<String, Object> map);

    /**
     * Same path as getDepartments with an added search term; a null search drops it, leaving the
     * same request as getDepartments.
     */
    @GET("department")
    Observable<BaseModel<List<Department>>> getSearchDepartments(@Query("search") String search, @Query("offset") int offset);

    @GET("department")
    Observable<BaseModel<List<Department>>> getDepartments(@Query("offset") int offset);

    /**
     * The id fills a path segment, and Retrofit refuses a null path value, so the Integer must be
     * set even though it is boxed.
     */
    @GET("user/{id}/reportees")
    Observable<BaseModel<List<UserData>>> getReportees(@Path("id") Integer id, @Query("search") String search, @Query("offset") int offset);


    /**
     * The addresses arrive inside a UserData rather than a list.
     */
    @GET("user/addresses")
    Observable<BaseModel<UserData>> getUserAddresses();

    @GET("location/{id}")
    Observable<BaseModel<Location>> getLocation(@Path("id") int id);

    /**
     * Paging by offset, with any extra filters taken from the map.
     */
    @GET("location")
    Observable<BaseModel<List<Location>>> getLocations(@Query("offset") int offset, @QueryMap Map<String, String> map);


    /**
     * Fetches one notification's feed page as NotificationDetails, chosen by offset.
     */
    @GET("notification/{id}/feed")
    Observable<BaseModel<NotificationDetails>> getNotificationDetails(@Path("id") int id, @Query("offset") int offset);

    @GET("notification")
    Observable<BaseModel<ArrayList<Notification>>> getNotifications(@Query("offset") int offset);

    /**
     * One call returns the notification and chat counts together in NotificationChatCount.
     */
    @GET("notification/count")
    Observable<BaseModel<NotificationChatCount>> getNotificationChatCount();


    @HTTP(method = "DELETE", path = "notification/delete-all", hasBody = true)
    Observable<BaseModel<NotificationDeleteResult>> deleteAllNotifications(@Body NotificationDeleteRequestModel notificationDeleteRequestModel);

    /**
     * The channel id is a String here, while the join and leave calls take an int.
     */
    @GET("social/channels/{id}")
    Observable<BaseModel<SocialChannelModel>> getSocialChannelDetails(@Path("id") String id);

    /**
     * Join sends a SocialChannelJoinModel; requestJoinSocialChannel below posts a
     * ChannelJoinRequest to a separate join-request path.
     */
    @POST("social/channels/{channel_id}/join")
    Observable<BaseModel<SocialChannelModel>> joinSocialChannel(@Path("channel_id") int channelId, @Body SocialChannelJoinModel socialChannelJoinModel);

    @POST("social/channels/{channel_id}/join-request")
    Observable<BaseModel<SocialChannelModel>> requestJoinSocialChannel(@Path("channel_id") int channelId, @Body ChannelJoinRequest requestModel);

    @HTTP(path = "social/channels/{channel_id}/leave-channel", hasBody = true, method = "DELETE")
    Observable<BaseModel<SocialChannelModel>> leaveSocialChannel(@Path("channel_id") int channelId, @Body SocialChannelJoinModel socialChannelJoinModel);

    @GET("social/channels")
    Observable<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannels(@QueryMap Map<String, Object> map);

    /**
     * The language code goes into the path and there is no body, so Retrofit sends an empty PATCH
     * body.
     */
    @PATCH("user/{langCode}")
    Observable<BaseModel<UserData>> updateUserLanguageCode(@Path("langCode") String langCode);

    /**
     * A whole list of tracker entries goes in one request body, and the server's list of
     * ActivityTracker is returned.
     */
    @POST("user/activity")
    Observable<BaseModel<List<ActivityTracker>>> sendActivityTracker(@Body List<ActivityTrackerRequest> activityTrackerRequestList);

    @GET("user/activity")
    Observable<BaseModel<ArrayList<ActivityModel>>> getUserActivities();

    /**
     * Same batching as sendActivityTracker, but as a PATCH of notification views.
     */
    @PATCH("notification/multiple-view")
    Observable<BaseModel<List<NotificationTracker>>> sendNotificationTracker(@Body List<NotificationTrackerRequest> notificationTrackerRequests);

    @POST("social/posts")
    Observable<BaseModel<SocialFeedDataModel>> createSocialFeed(@Body PostFeedRequestModel postFeedRequestModel);

    /**
     * All paging and filters come from the map, whose values must not be null.
     */
    @GET("social/posts")
    Observable<BaseModel<List<SocialFeedDataModel>>> getSocialFeed(@QueryMap Map<String, String> map);

    @GET("social/posts/user/scheduled")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getScheduledPosts(@Query("offset") int offset);

    /**
     * The id is a boxed Integer in a path segment, so it must not be null.
     */
    @PUT("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> editSocialFeed(@Path("id") Integer id, @Body PostFeedRequestModel postFeedRequestModel);

    /**
     * A String id plus map pairs; the id is encoded as a single path segment.
     */
    @GET("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> getSocialFeedDetails(@Path("id") String id, @QueryMap Map<String, String> map);

    @DELETE("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> deleteSocialFeed(@Path("id") int id);

    /**
     * Either parameter may be null to leave it out.
     */
    @GET("social/posts/user")
    Observable<BaseModel<List<UserData>>> getSocialFeedUsers(@Query("search") String search, @Query("offset") Integer offset);

    @GET("social/posts/{feed_id}/translate")
    Observable<BaseModel<Translation>> getFeedTranslation(@Path("feed_id") int feedId, @QueryMap Map<String, String> map);

    /**
     * The leading slash sends this to the host root, outside the base path. It takes the same
     * SignedUrlRequest as getSignedUrl but parses a list of SignedUrl.
     */
    @POST("/getSignedUrl")
    Observable<BaseModel<List<SignedUrl>>> getSignedUrlList(@Body SignedUrlRequest signedUrlRequest);

    /**
     * This is relative to the base path, and its list elements are SignedUrlModel.
     */
    @POST("media/signed-url")
    Observable<BaseModel<List<SignedUrlModel>>> getSignedUrl(@Body SignedUrlRequest content);

    /**
     * Resolved from the host root; a null search returns the unfiltered list.
     */
    @GET("/app/country")
    Observable<BaseModel<List<CountryCode>>> getAllCountries(@Query("search") String search);

    /**
     * The country id is a String and is encoded as one path segment.
     */
    @GET("/app/country/{countryId}/state")
    Observable<BaseModel<List<StateModel>>> getAllStates(@Path("countryId") String countryId);

    /**
     * The hub is looked up by the domain query parameter.
     */
    @GET("hub")
    Observable<BaseModel<AppHub>> getAppHub(@Query("domain") String domain);

    @GET("ui")
    Observable<BaseModel<AppStyle>> getAppStyle();

    /**
     * The body is only the status number, serialized by whichever converter handles an int.
     * updateAdminContentStatus and updateRecognitionStatus send it the same way.
     */
    @PATCH("content/{id}")
    Observable<BaseModel<Content>> updateContent(@Path("id") int id, @Body int status);

    @PATCH("admin/content/{id}/status")
    Observable<BaseModel<Content>> updateAdminContentStatus(@Path("id") int id, @Body int status);

    /**
     * This passes tenant explicitly. A null tenant omits the header, and the path resolves from
     * the host root.
     */
    @GET("/app/admin/content/{id}/approval")
    Observable<BaseModel<Content>> getApprovalDetails(@Path("id") String id,@Header("tenant") String tenantName);

    @PATCH("recognition/{id}")
    Observable<BaseModel<Content>> updateRecognitionStatus(@Path("id") String id, @Body int status);

    /**
     * Fetches one recognition in its approval context as Content.
     */
    @GET("recognition/{id}/approval")
    Observable<BaseModel<Content>> getRecognitionApproval(@Path("id") String id);

    /**
     * offset, type and source are always sent; the map adds any other pairs.
     */
    @GET("recognition")
    Observable<BaseModel<List<Content>>> getRecognitions(@Query("offset") int offset,
                                                     @Query("type") int type,
                                                     @Query("source") int source,
                                                     @QueryMap HashMap<String, String> map);

    @GET("recognition/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getRecognitionFeatured(@Query("type") int type, @Query("source") int source);

    /**
     * Three methods GET events. This one pages by offset; the map, named rsvpType, adds arbitrary
     * query pairs, and a null categoryIds is left out.
     */
    @GET("events")
    Observable<BaseModel<List<Content>>> getEvents(@Query("offset") int offset,
                                               @Query("source") int source,
                                               @QueryMap HashMap<String, String> rsvpType,
                                               @Query("categoryIds") String categoryIds
    );

    /**
     * The boolean calenderView is always sent as true or false. startedOn and endedOn are passed
     * through as given, and a null one is omitted.
     */
    @GET("events")
    Observable<BaseModel<List<Content>>> getCalendarEvents(@Query("calenderView") boolean isCalenderView,
                                                       @Query("startedOn") String startedOn,
                                                       @Query("endedOn") String endedOn,
                                                       @QueryMap HashMap<String, String> rsvpType
    );

    /**
     * Asks for events with isStreamingEnabled set, parsed into an ArrayList, with the map adding
     * any other pairs.
     */
    @GET("events")
    Observable<BaseModel<ArrayList<Content>>> getStreamingEvents(@Query("isStreamingEnabled") boolean isStreamingEnabled,
                                                             @QueryMap HashMap<String, String> rsvpType
    );

    /**
     * Filters attendees by RSVP status and pages by offset.
     */
    @GET("content/event/{id}/rsvp")
    Observable<BaseModel<List<Attendee>>> getEventAttendees(@Path("id") int id, @Query("status") int status, @Query("offset") int offset);

    /**
     * Returns the caller's resulting Attendee entry for that event.
     */
    @POST("content/event/{id}/rsvp")
    Observable<BaseModel<Attendee>> submitRsvp(@Path("id") int id, @Body RsvpRequest rsvpRequest);

    @GET("product/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getProductFeatured(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String categoryIds);

    /**
     * asAdmin is a boxed Boolean, so null leaves the flag out.
     */
    @GET("content-category")
    Observable<BaseModel<List<Category>>> getContentCategories(@Query("type") int type, @Query("asAdmin") Boolean asAdmin);

    /**
     * Recognition and plain content are submitted with the same ContentPostRequest body type to
     * different paths.
     */
    @POST("recognition")
    Observable<BaseModel<Content>> submitRecognition(@Body ContentPostRequest contentPostRequest);

    @POST("content")
    Observable<BaseModel<Content>> submitContent(@Body ContentPostRequest contentPostRequest);

    @PUT
    Call<ResponseBody> sendPartialUpdate(
            @Url String url,
            @Body RequestBody requestBody,
            @HeaderMap Map<String, String> headers
    );

    @Multipart
    @POST("rooms/attachment/{type}")
    Call<ResponseBody> uploadRoomAttachment(
            @Part List<MultipartBody.Part> files,
            @Path("type") String type
    );

    /**
     * Same unnamed-part rule as uploadRoomAttachment, with a fixed path.
     */
    @POST("rooms/image")
    @Multipart
    Call<ResponseBody> uploadRoomImages(
        @Part List<MultipartBody.Part> images
    );

    /**
     * Call<Void> discards the body, so only the status code or a network failure tells the caller
     * anything. Any URL can be given.
     */
    @GET
    Call<Void> ping(@Url String url);

    /**
     * The device and tenant headers are passed explicitly, and null ones are omitted.
     */
    @POST("update-legacy-token")
    Observable<BaseModel<UpdateAccessTokenResponseModel>> updateLegacyToken(@Body UpdateAccessTokenRequestModel requestModel,
                                                                        @Header("deviceId") String deviceId,
                                                                        @Header("deviceType") String deviceType,
                                                                        @Header("tenant") String domainName);

    /**
     * Posts a LegacyAppKeyRequestModel and returns the resulting DomainModel.
     */
    @POST("update-legacy-appkey")
    Observable<BaseModel<DomainModel>> updateLegacyAppKey(@Body LegacyAppKeyRequestModel requestModel);

    /**
     * Unlike most methods, this one returns a plain Retrofit Call instead of Observable, so the caller
     * has to execute or enqueue it directly.
     */
    @POST("refresh-token")
    Call<BaseModel<TokenModel>> refreshToken(@Body RefreshTokenRequest refreshTokenRequest);

    /**
     * A null search or offset omits that parameter.
     */
    @GET("recognition/user")
    Observable<BaseModel<List<UserData>>> getRecognitionUsers(@Query("search") String search, @Query("offset") Integer offset);

    @GET("recognition/user/config")
    Observable<BaseModel<RecognitionConfig>> getRecognitionConfig();

    /**
     * Three methods GET recognition-type. This one sends offset and type; searchRecognitionTypes
     * adds search, and getSubmittableRecognitionTypes adds canSubmit, which is omitted when null.
     */
    @GET("recognition-type")
    Observable<BaseModel<List<RecognitionTemplet>>> getRecognitionTypes(@Query("offset") int offset, @Query("type") int type);

    @GET("recognition-type")
    Observable<BaseModel<List<RecognitionTemplet>>> searchRecognitionTypes(@Query("offset") int offset, @Query("type") int type, @Query("search") String search);

    @GET("recognition-type")
    Observable<BaseModel<List<RecognitionTemplet>>> getSubmittableRecognitionTypes(@Query("offset") int offset, @Query("type") int type, @Query("canSubmit") Integer canSubmit);

    /**
     * Fetches a single template by its numeric id.
     */
    @GET("recognition-type/{id}")
    Observable<BaseModel<RecognitionTemplet>> getRecognitionType(@Path("id") int id);

    /**
     * userId is a String path segment, and a null filter is left out of the query.
     */
    @GET("recognition/user/{userId}")
    Observable<BaseModel<List<Content>>> getUserRecognitions(@Path("userId") String userId, @Query("offset") int offset, @Query("source") int source, @QueryMap HashMap<String, String> map, @Query("filter") String filter);

    @GET("recognition/{contentId}")
    Observable<BaseModel<Content>> getRecognitionDetails(@Path("contentId") String contentId, @QueryMap Map<String, String> map);

    /**
     * This listing uses POST so a SearchString body can be sent alongside the query map.
     * getHubDisplayGroups posts to the same path with a DisplayList body and parses
     * HubDisplayGroup items.
     */
    @POST("display/group/list")
    Observable<BaseModel<List<DisplayGroupModel>>> getDisplayGroups(@Body SearchString searchString, @QueryMap HashMap<String, Object> queryMap);

    /**
     * The DisplayList body carries the list criteria; getDisplaySettings and getHubDisplayGroups
     * take the same body type.
     */
    @POST("display/list")
    Observable<BaseModel<List<DisplayListModel>>> getDisplays(@Body DisplayList displayList);

    @POST("display/setting/list")
    Observable<BaseModel<List<HubDisplaySetting>>> getDisplaySettings(@Body DisplayList displayList);

    @POST("display/group/list")
    Observable<BaseModel<List<HubDisplayGroup>>> getHubDisplayGroups(@Body DisplayList displayList);

    /**
     * The body is an ObmeTix, and the reply is the created display as a DisplayListModel.
     */
    @POST("display")
    Observable<BaseModel<DisplayListModel>> createDisplay(@Body ObmeTix displayRequest);

    @GET("menu")
    Observable<BaseModel<ArrayList<AppMenu>>> getAppMenus();

    @GET("menu/badges")
    Observable<BaseModel<ArrayList<AppMenuBadgeCount>>> getMenuBadgeCounts();

    /**
     * A menu id fetches a SocialChannelDataModel from the menu path.
     */
    @GET("menu/{menuId}")
    Observable<BaseModel<SocialChannelDataModel>> getSocialChannel(@Path("menuId") int menuId);

    /**
     * The uuid is a String path segment, unlike the int in getSocialChannel.
     */
    @GET("menu/details/{uuid}")
    Observable<BaseModel<AppMenu>> getMenuDetails(@Path("uuid") String menuId);

    /**
     * Returns a raw BaseModel, so there is no typed payload.
     */
    @POST("support")
    Observable<BaseModel> getRequestKey(@Body RequestKeyModel requestKeyModel);

    @POST("hub/user/register-device")
    Observable<BaseModel<Object>> registerDevice(@Body RegisterTokenRequestModel requestKeyModel);

    @HTTP(method = "DELETE", path = "hub/user/device", hasBody = true)
    Observable<BaseModel<Object>> unRegisterDevice(@Body RegisterTokenRequestModel requestKeyModel);

    /**
     * Only the content id is in the path, unlike replyDeleteComment, which names both a comment
     * and a reply.
     */
    @DELETE("content/action/{id}/comment")
    Observable<BaseModel<DeletedComment>> deleteCommentFromContentAction(@Path("id") int id);

    /**
     * Same path as searchProducts and productSearch, each sending a different set of query
     * parameters.
     */
    @GET("product")
    Observable<BaseModel<List<Content>>> getProductList(@Query("offset") int offset, @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> map, @Query("categoryIds") String categoryIds);

    /**
     * Every int here, limit included, is always sent; only a null search is omitted.
     */
    @GET("product")
    Observable<BaseModel<List<Content>>> searchProducts(@Query("offset") int offset, @Query("type") int type, @Query("search") String search, @Query("source") int source, @Query("sort") int sort, @Query("limit") int limit);

    @GET("product/{contentId}")
    Observable<BaseModel<Content>> getProductDetails(@Path("contentId") String contentId, @QueryMap Map<String, String> map);

    @GET("user/apppermission")
    Observable<BaseModel<AppPermissions>> getAppPermissions();

    /**
     * Resolved from the host root; the body type is LoginTokenRequest, nested in
     * AuthenticateDialogFragment.
     */
    @POST("/app/display/token/{id}")
    Observable<BaseModel<DisplayListModel>> getDisplayPairToken(@Path("id") int id, @Body AuthenticateDialogFragment.LoginTokenRequest loginTokenRequest);

    /**
     * The relogin and logout calls post the whole DisplayListModel as their body.
     */
    @POST("/app/display/socket/relogin")
    Observable<BaseModel<DisplayListModel>> sendDisplaySocketReLogin(@Body DisplayListModel displayListModel);

    /**
     * A PUT that returns a list; its body is the DisplayListRequest nested in
     * DisplayListViewModel.
     */
    @PUT("/app/display/enabled")
    Observable<BaseModel<List<DisplayListModel>>> getEnabledDisplayList(@Body DisplayListViewModel.DisplayListRequest displayList);

    @POST("/app/display/socket/logout")
    Observable<BaseModel<DisplayListModel>> sendDisplaySocketLogout(@Body DisplayListModel displayListModel);

    /**
     * Same path as getLocations, with a search term added.
     */
    @GET("location")
    Observable<BaseModel<List<Location>>> searchLocations(@Query("search") String search, @Query("offset") int offset, @QueryMap Map<String, String> map);

    /**
     * Declared the same as getDisplayLocations, so both build identical requests.
     */
    @GET("display/location")
    Observable<BaseModel<List<Location>>> getLocationDisplayList(@QueryMap Map<String, Object> map);

    @GET("display/location")
    Observable<BaseModel<List<Location>>> getDisplayLocations(@QueryMap Map<String, Object> map);

    /**
     * The boolean is always sent as true or false.
     */
    @GET("milestone/wish")
    Observable<BaseModel<List<Content>>> getMilestoneWishes(@Query("fromNotification") boolean isFromNotification);

    @GET("milestone/anniversary")
    Observable<BaseModel<List<Content>>> getMilestoneAnniversary(@Query("offset") int offset);

    /**
     * Integer map values must not be null.
     */
    @GET("milestone/list")
    Observable<BaseModel<List<Content>>> getMilestoneList(@QueryMap HashMap<String, Integer> map);

    /**
     * Object values are sent in string form, next to a String milestone id in the path.
     */
    @GET("milestone/{milestoneId}")
    Observable<BaseModel<Content>> getMilestoneData(@Path("milestoneId") String milestoneId, @QueryMap Map<String, Object> map);

    /**
     * milestoneType and offset are both always sent.
     */
    @GET("campaign/milestones")
    Observable<BaseModel<List<Campaign>>> getCampaignAndMilestoneList(@Query("milestoneType") int milestoneType, @Query("offset") int offset);

    /**
     * A campaign uuid returns NotificationDetails, paged by offset, with extra pairs from the map.
     */
    @GET("campaign/{uuid}")
    Observable<BaseModel<NotificationDetails>> getCampaignDetails(@Path("uuid") String uuid, @Query("offset") int offset, @QueryMap Map<String, String> map);

    @GET("user/{userId}")
    Observable<BaseModel<UserData>> getUserData(@Path("userId") String userId, @QueryMap Map<String, String> map);

    /**
     * The domain is a query value and is percent-encoded by Retrofit.
     */
    @GET("hub/encryption")
    Observable<BaseModel<EncryptionKeyModel>> getEncryptionKey(@Query("domain") String domain);


    @GET("hub/domain")
    Observable<BaseModel<DomainModel>> getDomainDetails(@Query("search") String domain);

    @GET("hub/app-update")
    Observable<BaseModel<AppUpdateData>> getAppUpdateDetails(@Query("domain") String domain);

    @GET("hub-language")
    Observable<BaseModel<List<Language>>> getAppLanguages();

    /**
     * PUT saves the profile edit; the GET on the same path returns UserData describing what may be
     * edited.
     */
    @PUT("user/edit")
    Observable<BaseModel<UserData>> updateUserProfile(@Body EditProfileRequestModel requestModel);

    @GET("user/edit")
    Observable<BaseModel<UserData>> getProfileEditPermission();

    /**
     * The placeholder name contains a hyphen and still binds. The barcode is encoded as one
     * segment, and a null origin is omitted.
     */
    @GET("product/barcode/{barcode-string}")
    Observable<BaseModel<Content>> getProductByBarcode(@Path("barcode-string") String barcode, @Query("origin") String scanTypeVerify);

    /**
     * There is no body, so an empty POST body is sent; isHost always goes as true or false.
     */
    @POST("events/{id}/join")
    Observable<BaseModel<Content>> joinEventForums(@Path("id") int id, @Query("isHost") boolean isHost);

    /**
     * The unified feed and content feed both take an Object map of paging and filter pairs.
     */
    @GET("unifiedfeed")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeedFeed(@QueryMap Map<String, Object> map);

    @GET("feed/content")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeedContent(@QueryMap Map<String, Object> map);

    /**
     * Search sends its criteria as a POST body instead of query pairs.
     */
    @POST("unifiedfeed/search")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> searchUnifiedFeed(@Body GlobalSearchRequestModel globalSearchRequestModel);

    /**
     * An ArrayList query value becomes one pair per element. For example, ids [3, 7] give
     * recognitionTypeIds=3&recognitionTypeIds=7. A null list, sort or tabFilter is omitted.
     */
    @GET("feed/recognitions")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getRecognitionFeedFeed(@Query("offset") int offset,
                                                                     @Query("sort") Integer sort,
                                                                     @Query("tabFilter") Integer tabFilter,
                                                                     @Query("recognitionTypeIds") ArrayList<Integer> ids);

    @GET("feed/recognitions/featured")
    Observable<BaseModel<ArrayList<HEFeaturedItem>>> getRecognitionFeedFeatured(@Query("sort") Integer sort);

    /**
     * A null tabFilter is omitted; offset is always sent.
     */
    @GET("feed/milestones")
    Observable<BaseModel<ArrayList<MilestoneData>>> getMilestoneFeed(@Query("offset") int offset,
                                                                 @Query("tabFilter") Integer tabFilter);

    @GET("feed/social")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getSocialFeedFeed(@QueryMap Map<String, String> queryMap);



    /**
     * Resolved from the host root, unlike the relative feed paths.
     */
    @GET("/app/feed/content/featured")
    Observable<BaseModel<ArrayList<HEFeaturedItem>>> getContentFeedFeatured(@QueryMap Map<String, Object> map);

    @GET("tos")
    Observable<BaseModel<AppTermsOfService>> getAppTermsOfService();

    /**
     * If the base path is /app/, this relative path becomes /app/pub/tos, while
     * getPublicContentDetails, which starts with a slash, becomes /pub/content/posts/…. The tenant
     * and language headers are passed by the caller.
     */
    @GET("pub/tos")
    Observable<BaseModel<AppTermsOfService>> getAppTermsOfServicePublic(@Header("tenant") String tenant, @Header("Accept-Language") String languageCode);

    @GET("pub/hub")
    Observable<BaseModel<PublicAppStyle>> getPublicAppStyle(@Header("tenant") String tenant, @Header("Accept-Language") String languageCode);

    /**
     * offset is a query value, and tenant and language are headers.
     */
    @GET("pub/content/posts")
    Observable<BaseModel<List<Content>>> getPublicContents(@Query("offset") int offset, @Header("tenant") String tenant, @Header("Accept-Language") String languageCode);

    @GET("/pub/content/posts/{uuid}")
    Observable<BaseModel<Content>> getPublicContentDetails(@Path("uuid") String uuid, @Header("tenant") String tenant);


    /**
     * There is no body; only the terms id in the path is sent.
     */
    @POST("tos/{id}")
    Observable<BaseModel<AppTermsOfService>> submitAppTermsOfService(@Path("id") int id);

    @GET("reward")
    Observable<BaseModel<ArrayList<Reward>>> getRewards(@Query("offset") int offset);

    /**
     * The id is a String segment, with extra map pairs added.
     */
    @GET("reward/{id}")
    Observable<BaseModel<Reward>> getReward(@Path("id") String id, @QueryMap Map<String, String> map);

    /**
     * Returns the claimed Reward rather than a RewardClaim.
     */
    @POST("reward/claim")
    Observable<BaseModel<Reward>> claimReward(@Body ClaimRewardRequest claimRewardRequest);

    @GET("reward/claim")
    Observable<BaseModel<ArrayList<RewardClaim>>> getRewardClaims(@Query("offset") int offset);

    @GET("reward/claim/{id}")
    Observable<BaseModel<RewardClaim>> getRewardClaim(@Path("id") int id);

    /**
     * roomId and type both fill the path, and offset and limit are always sent.
     */
    @GET("rooms/{roomId}/{type}")
    Observable<BaseModel<List<ChatMediaData>>> getChatMedia(@Path("roomId") String roomId,
                                                        @Path("type") String type,
                                                        @Query("offset") int offset,
                                                        @Query("limit") int limit
    );

    /**
     * The result is not wrapped in BaseModel, so the caller reads SendMessageResponse directly.
     */
    @POST("sendMessage")
    Observable<SendMessageResponse> sendMessage(@Body MessageHistory messageHistory);

    @POST("unifiedfeed/poll")
    Observable<BaseModel<PollResponse>> postPollResponse(@Body PollRequest pollRequest);


    /**
     * The target url is a query value, so Retrofit percent-encodes it.
     */
    @GET("link-preview")
    Observable<BaseModel<UrlPreview>> previewLink(@Query("url") String url);

    /**
     * Each filter is one String, so several ids must be joined before the call. A null filter or
     * offset is omitted, and all null gives a plain user list.
     */
    @GET("user")
    Observable<BaseModel<List<UserData>>> getUsers(@Query("search") String search,
                                               @Query("offset") Integer offset,
                                               @Query("groupIds") String groupIds,
                                               @Query("userSegmentIds") String segmentIds,
                                               @Query("userIds") String userIds,
                                               @Query("locationIds") String locationIds,
                                               @Query("departmentIds") String departmentIds
    );

    @GET("milestone/count")
    Observable<BaseModel<ArrayList<MilestoneData>>> getMilestoneCount(@Query("filter") int filter);


    /**
     * Milestone search criteria go in a POST body.
     */
    @POST("feed/milestones/search")
    Observable<BaseModel<List<Content>>> searchMilestones(@Body MilestoneRequestModel request);


    @GET("document/{uuid}")
    Observable<BaseModel<DocumentListModel>> getCMSDocument(@Path("uuid") String uuid);

    @GET("chat/user")
    Observable<BaseModel<List<UserData>>> getMentionedChatUsers(@Query("search") String search, @Query("offset") Integer offset);

    @GET("chat/list")
    Observable<BaseModel<List<UserData>>> getChatList(@Query("search") String search, @Query("offset") Integer offset);

    /**
     * Folders can be fetched by numeric id or by uuid; both variants add map pairs.
     */
    @GET("folder/{id}")
    Observable<BaseModel<ContentDocument>> getFolder(@Path("id") int id, @QueryMap Map<String, String> map);

    @GET("folder/uuid/{uuid}")
    Observable<BaseModel<ContentDocument>> getFolderByUuid(@Path("uuid") String id, @QueryMap Map<String, String> map);

    /**
     * Documents of one user, by numeric id, with map pairs.
     */
    @GET("userdocument/user/{id}")
    Observable<BaseModel<ContentDocument>> getUserDocuments(@Path("id") int id, @QueryMap Map<String, String> map);

    /**
     * Declared the same as getUserLeaderboard, so both build identical requests.
     */
    @GET("leaderboard/{id}")
    Observable<BaseModel<UserLeaderboard>> getLeaderboard(@Path("id") int id, @Query("offset") int offset);

    @GET("leaderboard/{id}")
    Observable<BaseModel<UserLeaderboard>> getUserLeaderboard(@Path("id") int id, @Query("offset") int offset);

    /**
     * Both the leaderboard id and the cycle id fill the path.
     */
    @GET("leaderboard/{id}/list/{leaderboardCycleId}")
    Observable<BaseModel<UserLeaderboard>> getLeaderboardByCycle(@Path("id") int id, @Path("leaderboardCycleId") int cycleId, @Query("offset") int offset);

    /**
     * Lists the periods of one leaderboard, paged by offset.
     */
    @GET("leaderboard/{id}/list")
    Observable<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriods(@Path("id") int id, @Query("offset") int offset);

    /** Content behind a code (an event's check-in code), for the event it belongs to. */
    @GET("content/code/{code}")
    Observable<BaseModel<Content>> getContentByCode(@Path("code") String code, @Query("eventId") int eventId);

    /** One page of a paged content item. */
    @GET("content/{id}/page")
    Observable<BaseModel<Content>> getPage(@Path("id") int id, @Query("page") int page);

    /** Marks a content item as seen by the caller. */
    @POST("content/{id}/mark")
    Observable<BaseModel<Content>> markContent(@Path("id") String id);

    /**
     * The body type is written with its package, common.SocialChannelSubscribeModel, because it is
     * not imported; the channel id fills the path.
     */
    @POST("social/channels/{channel_id}/subscribe")
    Observable<BaseModel<SocialChannelModel>> subscribeSocialChannel(@Path("channel_id") int channelId, @Body common.SocialChannelSubscribeModel subscribeModel);

    /** The product search of the search screen: text, category, tags, sort and a page of limit items. */
    @GET("product")
    Observable<BaseModel<List<Content>>> productSearch(@Query("search") String search, @Query("categoryId") Integer categoryId, @Query("tagIds") String tagIds, @Query("sort") int sort, @Query("limit") int limit, @Query("offset") int offset);

    /** Tells the server that the host starts the live content (the go-live screen). */
    @POST("content/{id}/start")
    Observable<BaseModel<Content>> startContent(@Path("id") int id);

    /** A user's posts, a page at a time (the user feed). */
    @GET("feed/user")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getFeedByPage(@Query("userId") int userId, @Query("page") int page);

    /** The same posts, of one month of one year. */
    @GET("feed/user")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getFeedByDate(@Query("userId") int userId, @Query("page") int page, @Query("year") int year, @Query("month") int month);
}
