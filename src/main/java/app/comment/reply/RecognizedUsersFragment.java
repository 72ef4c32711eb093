/*
 * Shows a set of users as a snapping strip of profile thumbnails above a swipeable pager of user
 * cards, keeps the two in step, and loads missing profile data on demand. The arguments supply the
 * user list, the starting index and a toolbar label. A profile view model loads profiles and
 * reports loading state and errors. A separate chat view model turns a user tap on a card into a
 * room request, and the result of that request opens a chat screen. onViewCreated must run
 * readArguments, then setupViews, then the observers, because the observers use views and the chat
 * view model created during setup.
 */
package app.comment.reply;

import app.base.BaseFragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.model.PositionedErrorModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.customviews.SnappingRecyclerView;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.Room;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

import java.util.ArrayList;

import app.chat.ChatListViewModel;
import androidx.core.util.Pair;
import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.map.MapFragment;
import app.recognition.ProfileImageAdapter;
import app.recognition.RecognizedUsersPagerAdapter;
import app.transform.PagerTransformer;
import theme.ThemeUtils;
import app.upload.LoadingState2;
import locale.LocaleHelper;
import app.viewmodels.ProfileViewModel;
import app.viewmodels.ProfileViewModelFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognizedUsersFragment extends BaseFragment2<ProfileViewModel> implements RecognizedUsersPagerAdapter.OnProfileAttributeClickListener {
    private View rootView;

    /**
     * Indexes in this list match both pager and thumbnail positions, and the positions used by
     * profile loads and positioned errors refer to them too.
     */
    private ArrayList<UserData> mRecognizedUsers;

    /**
     * Starts from the argument. Both selectPage and onPageSelected update it, so the pager and the
     * thumbnail strip do not drive each other again for the same index.
     */
    private int mSelectedPosition = 0;
    private SnappingRecyclerView mProfileImageList;
    private RecognizedUsersPagerAdapter mUserPagerAdapter;
    private OmegaPagerRecyclerView mUserPager;
    private ProfileImageAdapter mProfileImageAdapter;

    private String mLabel;

    // Toolbar
    private Toolbar toolbar;

    /**
     * Created in setupViews, so the room and permission observers can only be registered after
     * that call.
     */
    private ChatListViewModel viewModel;

    /** Set when onUserSelected requests a room, cleared once that room has been handled. */
    private boolean mRoomRequested = false;

    /** The profile view model (BaseFragment2's viewModel, which the chat view model field hides here). */
    private ProfileViewModel baseViewModel;

    /**
     * Captures the base class's profile view model after the base view creation runs;
     * onViewCreated runs later and depends on baseViewModel being set.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        baseViewModel = super.viewModel;
        return view;
    }

    private ImageView cardViewAnchor;


    /**
     * True until the first onPageSelected call. That first call skips moving the thumbnail strip
     * and the stored index, and later selections sync both.
     */
    boolean ignoreNextPageSelect = true;

    /**
     * Packs the list, starting index and label under the same keys that readArguments reads back.
     */
    public static RecognizedUsersFragment newInstance(ArrayList<UserData> userList, int selectedPosition, String label) {
        RecognizedUsersFragment fragment = new RecognizedUsersFragment();
        Bundle extras = new Bundle();
        extras.putString("extra_label", label);
        extras.putParcelableArrayList("extra_recognized_users", userList);
        extras.putInt("extra_recognized_selected_position", selectedPosition);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognized_users;
    }

    @Override
    public Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Needs an attached activity, since both the application and the activity come from
        // getActivity().
        return new ProfileViewModelFactory(getActivity().getApplication(), getActivity());
    }

    @Override
    public boolean shouldRetainViewModel() {
        return true;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the options menu lets toolbar item taps reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception in setup goes to handleException, so a failure in one step skips every
        // later step, including all observers.
        try {
            rootView = view;
            // Starting with an empty list means a missing users argument still gives the adapters
            // a non-null list.
            mRecognizedUsers = new ArrayList<>();
            readArguments();
            setupViews();
            observeLayoutChanges();

            observeLoadingState();
            observePositionedErrors();

            observeErrors();
            observeUserUpdates();
            observeRoomCreated();
            observePermissionError();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Rebuilds the pager whenever the root view's height changes after setup.
     */
    private void observeLayoutChanges() {
        try {
            // The listener is registered from a runnable posted to the pager, so it is added after
            // setup returns rather than during it.
            mUserPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                try {
                                    int width = view.getWidth();
                                    int height = view.getHeight();
                                    // oldBottom - oldTop is the previous height. For
                                    // example, old bounds 0..1200 give 1200, so a new height of
                                    // 900 triggers the rebuild.
                                    int oldHeight = oldBottom - oldTop;
                                    // Re-attach the pager adapter when the height changes
                                    if (height != oldHeight) {
                                        // Clearing and then re-setting the same adapter makes the
                                        // pager rebuild its pages at the new size; a change in
                                        // width alone triggers nothing here.
                                        mProfileImageList.invalidate();
                                        cardViewAnchor.invalidate();
                                        mUserPager.invalidate();
                                        mUserPager.setAdapter(null);
                                        mUserPager.setAdapter(mUserPagerAdapter);
                                        mUserPagerAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    handleException(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void readArguments() {
        // Each value is read only if its key is present, so missing keys keep the defaults: the
        // empty list, index 0 and a null label.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("extra_recognized_users")) {
                mRecognizedUsers = extras.getParcelableArrayList("extra_recognized_users");
            }

            if (extras.containsKey("extra_recognized_selected_position")) {
                mSelectedPosition = extras.getInt("extra_recognized_selected_position");
            }

            if (extras.containsKey("extra_label")) {
                mLabel = extras.getString("extra_label");
            }
        }
    }

    public void onResumeData() throws Exception {

    }

    public void onPauseData() throws Exception {

    }

    private void setupViews() throws Exception {
        toolbar = rootView.findViewById(IdRes.app_bar);
        // A null or empty label falls back to the built-in title.
        if (!TextUtils.isEmpty(mLabel)) {
            ThemeUtils.setupToolbar(getActivity(), toolbar, mLabel);
        } else {
            ThemeUtils.setupToolbar(getActivity(), toolbar, getString(StringIds.recognized_users));
        }

        // Settings observables
        baseViewModel.resetPositionedError();
        // Settings view models
        viewModel = new ViewModelProvider(this).get(ChatListViewModel.class);


        mProfileImageList = rootView.findViewById(IdRes.rvProfileImage);

        /*
         * Initialize Horizontal Profile Image List
         */
        mProfileImageList.setSnappingEnabled(true);

        // create the adapter
        mProfileImageAdapter = new ProfileImageAdapter(getActivity(), mRecognizedUsers);

        mProfileImageList.setHasFixedSize(true);

        // attach adapter to listView
        mProfileImageList.setAdapter(mProfileImageAdapter);

        // Snapping onto a thumbnail moves the pager through selectPage, which ignores the index
        // that is already selected.
        mProfileImageList.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
            @Override
            public void onViewSelected(View selected, int position) {
                selectPage(position);
            }
        });

        /*
         * Initialize pager
         */
        mUserPager = (OmegaPagerRecyclerView) rootView
                .findViewById(IdRes.rvRecognizedUsersHorizontal);

        cardViewAnchor = (ImageView) rootView
                .findViewById(IdRes.ivCardViewAnchor);

        // Card actions from the pager come back to this fragment through this listener, reaching
        // onUserSelected, onProfileAttributeClick and onPageRefresh.
        mUserPagerAdapter = new RecognizedUsersPagerAdapter(mRecognizedUsers, getActivity());
        mUserPagerAdapter.setListener(this);
        mUserPager.setItemTransformer(new PagerTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.9f)
                .build());
        mUserPager.setAutoScrollEnabled(false);
        mUserPager.setAdapter(mUserPagerAdapter);
        mUserPagerAdapter.notifyDataSetChanged();


        // Jumps to the starting index before the page-change listener is attached.
        mUserPager.setCurrentItem(mSelectedPosition);

        mUserPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // After the first event, the stored index is updated before the strip scrolls, so
                // if the strip reports that index back, selectPage sees it as already selected and
                // does not move the pager again.
                if (!ignoreNextPageSelect) {
                    mSelectedPosition = position;
                    mProfileImageList.scrollToPosition(mSelectedPosition);
                }
                ignoreNextPageSelect = false;

                // A card whose user has no non-empty image URL triggers a profile load for that
                // index; for example, an empty URL at index 2 calls loadProfile(2, that user's id
                // as text, null).
                if (mRecognizedUsers.size() > position && mRecognizedUsers.get(position) != null) {
                    if (!isUserCardReady(position)) {
                        baseViewModel.loadProfile(position, String.valueOf(mRecognizedUsers.get(position).getId()), null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The anchor image is visible while a page item is shown and invisible while it is hidden;
        // invisible still keeps its layout space.
        mUserPager.addItemStateListener(
                new OmegaPagerRecyclerView.OnPageItemListener<RecyclerView.ViewHolder>() {
                    @Override
                    public void onItemShown(RecyclerView.ViewHolder holder, int position) {
                        try {
                            if (cardViewAnchor != null) {
                                cardViewAnchor.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }

                    @Override
                    public void onItemHidden(RecyclerView.ViewHolder holder, int position) {
                        try {
                            if (cardViewAnchor != null) {
                                cardViewAnchor.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }

                    @Override
                    public void onItemTransform(float offset, int visibility,
                                                int position, RecyclerView.ViewHolder holder,
                                                RecyclerView.ViewHolder other){
                    }
                });

        // If the starting index falls within the strip's attached children, the strip snaps to
        // that child view; otherwise it snaps by position. For example, with three attached
        // children, index 1 snaps to child 1, while index 7 snaps by position.
        if(mSelectedPosition < mProfileImageList.getChildCount()) {
            mProfileImageList.snapToView(mProfileImageList.getChildAt(mSelectedPosition));
        }else{
            mProfileImageList.snapToPosition(mSelectedPosition);
        }
    }

    private boolean isUserCardReady(int position) {
        // A card counts as ready only when a user exists at that index and has a non-null,
        // non-empty image URL; out-of-range indexes and null entries return false.
        return mRecognizedUsers != null && mRecognizedUsers.size() > position && mRecognizedUsers.get(position) != null && mRecognizedUsers.get(position).getImageUrl() != null &&
                !mRecognizedUsers.get(position).getImageUrl().isEmpty();
    }

    /**
     * Every throwable emitted by the profile view model is shown to the user directly.
     */
    private void observeErrors() {
        baseViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                showError(throwable);
            }
        });
    }

    private void observePositionedErrors() {
        baseViewModel.getPositionedErrorObservable().observe(getViewLifecycleOwner(), new Observer<PositionedErrorModel>() {
            @Override
            public void onChanged(PositionedErrorModel model) {
                // Only the entry at the reported position is marked, and only if its card is not
                // ready yet. A position outside the list matches no index and changes nothing, for
                // example position 5 with 3 users.
                if (model != null) {

                    for (int i = 0; i < mRecognizedUsers.size(); i++) {
                        if (i == model.getPosition() && !isUserCardReady(i)) {
                            mRecognizedUsers.get(i).setHasError(true);
                            mUserPagerAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void observePermissionError() {

        // The emitted Boolean is not read, so any emission shows the permission alert.
        viewModel.getRoomNotFound().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasPermission) {
                try {
                    LocaleHelper.showAlert(getActivity(),
                            getResources().getString(StringIds.error),
                            getResources().getString(StringIds.error_chat_permission));

                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    private void observeLoadingState() {
        baseViewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    // Only the two loading states change the loading indicator; any other state is
                    // ignored.
                    switch (loadingState) {
                        case LOADING:
                            showLoading();
                            break;
                        case LOADING_COMPLETED:
                            hideLoading();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void observeRoomCreated() {
        viewModel.getRooms().observe(getViewLifecycleOwner(), new Observer<ArrayList<Room>>() {
            @Override
            public void onChanged(ArrayList<Room> rooms) {
                try {
                    // Rooms are handled only after onUserSelected has set the flag. The flag is
                    // cleared on the first non-null room, before matching, so later emissions are
                    // ignored until the next request.
                    if (mRoomRequested && rooms != null) {
                        if (!rooms.isEmpty()) {
                            if (rooms.get(0) != null) {
                                mRoomRequested = false;
                                for (int i = 0; i < mRecognizedUsers.size(); i++) {
                                    // Each user whose id equals the room's user id gets an
                                    // individual chat message, built from that user's stored name,
                                    // image and title, and that message opens the chat screen.
                                    if (mRecognizedUsers.get(i).getId() == rooms.get(0).getUserId()) {
                                        Message message = new Message();
                                        message.setRoomId(rooms.get(0).getId());
                                        message.setType("individual");

                                        message.setUserId(mRecognizedUsers.get(i).getId());
                                        message.setFirstName(mRecognizedUsers.get(i).getFirstName());
                                        message.setRoomImage(mRecognizedUsers.get(i).getImageUrl());
                                        message.setUserTitle(mRecognizedUsers.get(i).getTitle());
                                        ChatNewActivity.Companion.start(getActivity(), message, null);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Wraps one id in an array under userId; for example, 42 gives {"userId":[42]}.
     */
    private JSONObject buildUserIdJson(int userId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(userId);
        jsonObject.put("userId", jsonArray);
        return jsonObject;
    }

    private void observeUserUpdates() {
        baseViewModel.getProfileLiveData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                try {
                    // A profile without a non-empty image URL is ignored, so its card stays not
                    // ready and any error flag on it stays set.
                    if (user != null) {
                        if (user.getImageUrl() != null) {
                            if (!user.getImageUrl().isEmpty()) {
                                // Replace the ones with the same id
                                for (int i = 0; i < mRecognizedUsers.size(); i++) {
                                    // Matching entries get the new image and thumbnail and lose
                                    // their error flag; every index is refreshed, whether it
                                    // matched or not.
                                    if (mRecognizedUsers.get(i).getId() == user.getId()) {
                                        mRecognizedUsers.get(i).setHasError(false);
                                        mRecognizedUsers.get(i).setImageUrl(user.getImageUrl());
                                        mRecognizedUsers.get(i).setThumbUrl(user.getThumbUrl());
                                    }
                                    mUserPagerAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Neither load completion nor page refresh needs any work in this fragment.
     */
    @Override
    public void onLoadFinished() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserSelected(int position) {
        try {
            // The flag is set before the request so that the room observer accepts the next room
            // result; an out-of-range position throws and goes to handleException.
            mRoomRequested = true;
            viewModel.requestRoom(buildUserIdJson(mRecognizedUsers.get(position).getId()));
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onProfileAttributeClick(UserProfileAttribute attribute, int position) {
        try {
            if (attribute != null) {

                // Attribute names are matched case-insensitively in this order: email, phone,
                // location, then report role. The first three act only on a non-empty value.
                if (!TextUtils.isEmpty(attribute.getName()) && attribute.getName().equalsIgnoreCase("email")) {
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        LocaleHelper.openEmail(getActivity(), attribute.getValue());
                    }
                } else if (!TextUtils.isEmpty(attribute.getName()) && attribute.getName().equalsIgnoreCase("phone")) {
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        LocaleHelper.openPhone(getActivity(), attribute.getValue());
                    }
                } else if (!TextUtils.isEmpty(attribute.getName()) && attribute.getName().equalsIgnoreCase("location")) {
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        try {
                            // The location id is the integer id field of the attribute's JSON
                            // value. Only a JSON syntax error is handled here, and other failures
                            // reach the outer catch.
                            int locationId = new Gson().toJsonTree(attribute.getJsonValue()).getAsJsonObject().get("id").getAsInt();
                            ArrayList<Pair<View, String>> list = new ArrayList<>();
                            screenOpener.openScreen(MapFragment.newInstance(locationId, ""), list);
                        } catch (JsonSyntaxException jse) {
                            handleException(jse);
                        }
                    }
                } else if (AppHelper.isReportRole(attribute.getName())) {
                    // A report-role attribute opens its attached user's profile with the message
                    // button hidden; without an attached user, nothing happens.
                    if (attribute.getUser() != null) {
                        ArrayList<Pair<View, String>> list = new ArrayList<>();
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_user_id", attribute.getUser().getId());
                        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                        bundle.putBoolean("ExtraParamsDeepLink", true);
                        screenOpener.openScreen(UserProfileFragment.newInstanceFromBundle(bundle), list);
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onPageRefresh(int position) {

    }

    private void selectPage(int position) {
        // Selecting the thumbnail that is already current does not scroll the pager; any other
        // index is stored and scrolled to smoothly.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            mUserPager.setCurrentItemSmooth(mSelectedPosition, true);
        }
    }
}
