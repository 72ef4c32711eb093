/*
 * Shows a list of recognised users passed in through its arguments, under a toolbar header that
 * carries a label and an image, and lets the viewer act on them. onViewCreated runs the setup in a
 * fixed order: toolbar styling, argument reading, adapter creation, header display, then three
 * LiveData observers. Tapping a user card asks ChatListViewModel to create a room, and the rooms
 * observer then matches the returned room to a user in the list and opens the chat screen. Tapping
 * a profile attribute sends an email, dials, opens a map or opens a profile, depending on its
 * type. Profile updates from ProfileViewModel are merged into the shared users list.
 */
package app.comment.reply;

import app.base.BaseFragment2;
import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import imaging.ImageLoader;
import app.map.MapFragment;
import common.AppContext;
import locale.LocaleHelper;
import app.viewmodels.ProfileViewModel;
import app.viewmodels.ProfileViewModelFactory;
import app.chat.ChatListViewModel;
import app.recognition.ProfileImageAdapter;
import app.recognition.RecognizedUserAdapter;
import app.recognition.UserCardAdapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.JsonSyntaxException;

public class RecognisedUsersFragment extends BaseFragment2<ProfileViewModel> implements UserCardAdapter.OnUserCardListener {

    /**
     * Set from the view passed to onViewCreated; setupAdapters looks up the RecyclerView through
     * it.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private RecognizedUserAdapter usersAdapter;
    private ProfileImageAdapter recognisedAdapter;
    /**
     * One list is handed to all three adapters, and the observers read and change it in place, so
     * assigning a new list after setupAdapters would leave the adapters on the old one.
     */
    private ArrayList<UserData> users;

    private Toolbar toolbar;
    /**
     * Both are filled from the same extra_label argument; title is the text placed in the toolbar
     * header.
     */
    private String title, label;

    private ImageView backButton;
    // Read from the arguments set by newInstance and shown in the toolbar header
    private String imageUrl;

    private boolean isActive = true;
    /**
     * Stays 0 unless the arguments carry extra_recognized_selected_position.
     */
    private int selectedPosition = 0;
    private ImageView anchorView;
    /**
     * Card adapter whose listener is this fragment, so card taps arrive at onUserClicked and
     * onAttributeClicked; observeUserUpdates refreshes its rows.
     */
    private UserCardAdapter cardPopup;
    /**
     * Created in setupAdapters with this fragment as owner; onUserClicked and the rooms and
     * permission observers all use it, so they depend on setupAdapters having run.
     */
    private ChatListViewModel chatViewModel;

    public RecognisedUsersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupToolbar comes first because it stores the toolbar field that setupInteractionHeader
        // reads, and it hides the header image and title that setupInteractionHeader later shows.
        // users gets an empty list before readArguments, so without an extra_recognized_users key
        // the adapters receive an empty list. An exception in any step skips the remaining steps
        // and goes to showError.
        try {
            setupToolbar();
            rootView = view;
            users = new ArrayList<>();
            readArguments();
            setupAdapters();
            setupInteractionHeader();
            observeUserUpdates();
            observeRooms();
            observePermission();
        }  catch (Exception e) {
            showError(e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into options-menu callbacks so that onOptionsItemSelected is called.
        setHasOptionsMenu(true);
    }

    /**
     * Each value is only overwritten when its key exists, so missing keys keep the defaults: the
     * empty users list, position 0, and null for imageUrl, label and title.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_recognized_users"))
                users = getArguments().getParcelableArrayList("extra_recognized_users");
            if (getArguments().containsKey("extra_recognized_selected_position"))
                selectedPosition = getArguments().getInt("extra_recognized_selected_position");
            if (getArguments().containsKey("extra_image_url"))
                imageUrl = getArguments().getString("extra_image_url");
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
                title = getArguments().getString("extra_label");
            }
        }
    }

    /**
     * Calls resetPositionedError on the profile view model before wiring the list. All three
     * adapters are built over the same users list: usersAdapter backs the vertical RecyclerView,
     * while cardPopup, with this fragment as listener, carries the card callbacks.
     */
    private void setupAdapters() throws Exception {
            viewModel.resetPositionedError();
            chatViewModel = new ViewModelProvider(this).get(ChatListViewModel.class);
            recyclerView = rootView.findViewById(IdRes.rvRecognizedUser);
            usersAdapter = new RecognizedUserAdapter(users, getContext());
            recognisedAdapter = new ProfileImageAdapter(getActivity(), users);
            // Tells RecyclerView that its own size does not depend on the adapter contents, so
            // item changes do not trigger a re-measure of the list.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(usersAdapter);
            usersAdapter.notifyDataSetChanged();
            anchorView = rootLayout.findViewById(IdRes.ivCardViewAnchor);
            cardPopup = new UserCardAdapter(users, getActivity());
            cardPopup.setListener(this);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognised_user;
    }

    @Override
    public Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Builds the profile view model from the application and the hosting activity, so
        // getActivity must be non-null when this is called.
        return new ProfileViewModelFactory(getActivity().getApplication(), getActivity());
    }

    @Override
    public boolean hasItems() {
        // Returns true regardless of how many users were passed in.
        return true;
    }

    @Override
    public void onViewInitialized() {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPrepare() throws Exception {
    }

    @Override
    public void onCleanup() throws Exception {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetry() {
    }


    /**
     * Only the label, users and imageUrl are stored, so instances made here keep selectedPosition
     * at 0.
     */
    public static RecognisedUsersFragment newInstance(ArrayList<UserData> users, String label, String imageUrl) {
        RecognisedUsersFragment recognisedUsersFragment = new RecognisedUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", label);
        bundle.putParcelableArrayList("extra_recognized_users", users);
        // The image URL goes into the bundle so each instance keeps its own.
        bundle.putString("extra_image_url", imageUrl);
        recognisedUsersFragment.setArguments(bundle);
        return recognisedUsersFragment;
    }

    @Override
    public void onUserClicked(int position) {
        try {
            // Sends a room request for the tapped user, and the answer arrives through
            // observeRooms, which opens the chat. For example, a user with id 42 sends
            // {"userId":[42]}. An index outside users or a null id throws and is passed to
            // showError.
            chatViewModel.createRoom(buildUserIdJson(users.get(position).getId()));
        } catch (Exception e) {
            showError(e);
        }
    }

    @Override
    public void onAttributeClicked(UserProfileAttribute attribute, int position) {
        try {
            if (attribute!=null) {
                if (!TextUtils.isEmpty(attribute.getType()) && attribute.getType().equalsIgnoreCase("email")) {
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        String title = attribute.getValue();
                        LocaleHelper.sendEmail(getActivity(), title);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(attribute.getType()) && attribute.getType().equalsIgnoreCase("phone")) {
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        String title = attribute.getValue();
                        LocaleHelper.callPhone(getActivity(), title);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(attribute.getType()) && attribute.getType().equalsIgnoreCase("location")) {
                    if (!TextUtils.isEmpty(attribute.getValue()) ) {
                        try {
                            // The metadata is turned into a JSON tree and its id field is read as
                            // an int. For example, metadata {"id": 7} opens
                            // MapFragment.newInstance(7, ""). Only JsonSyntaxException is caught
                            // here; a missing id or metadata that is not an object throws another
                            // exception, which reaches the outer catch.
                            int id = (new Gson().toJsonTree(attribute.getMetadata())
                                    .getAsJsonObject()
                                    .get("id")
                                    .getAsInt());
                            ArrayList<Pair<View, String>> mapSharedElement = new ArrayList<>();
                            navigator.addFragment(MapFragment.newInstance(id, ""), mapSharedElement);
                        } catch (JsonSyntaxException e) {
                            showError(e);
                        }

                    }
                    return;
                }
                // Report-role types open the linked user's profile instead of using the value; the
                // bundle hides the message button and sets the deep-link flag.
                if (AppHelper.isReportRole(attribute.getType())) {
                    if (attribute.getUser() != null) {
                        ArrayList<Pair<View, String>> sharedElement = new ArrayList<>();
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_user_id", (attribute.getUser().getId()));
                        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                        bundle.putBoolean("ExtraParamsDeepLink", true);
                        navigator.addFragment(UserProfileFragment.newInstanceFromBundle(bundle), sharedElement);
                    }
                    return;
                }
            }

        } catch (Exception e) {
            showError(e);
        }
    }

    private void observePermission() {
        // Every emission shows an error alert with the chat-permission message; the emitted value
        // itself is not read.
        chatViewModel.getPermissionDeniedLiveData().observe(getViewLifecycleOwner(), sent -> {
            try {
                LocaleHelper.showAlertDialog(getActivity(), getResources().getString(StringIds.error),
                        getResources().getString(StringIds.error_chat_permission));
            } catch (Exception e) {
                showError(e);
            }
        });
    }

    private void observeRooms() {
        // Only the first room is used. Its user id is compared with each user's id, and each match
        // builds an individual Message from that user's picture, initials and name, then starts
        // the chat screen. A null or empty list, or a null first room, does nothing.
        chatViewModel.getRoomsLiveData().observe(getViewLifecycleOwner(), rooms -> {
            try {
                if (rooms != null && !rooms.isEmpty() && rooms.get(0) != null) {
                    for (int j = 0; j < users.size(); j++) {
                        if (users.get(j).getId().intValue() == rooms.get(0).getUserId()) {
                            Message message = new Message();
                            message.setRoomId(rooms.get(0).getRoomId());
                            message.setType("individual");
                            message.setUserId(users.get(j).getId());
                            message.setProfileImage(users.get(j).getProfileImage());
                            message.setInitials(users.get(j).getInitials());
                            message.setName(users.get(j).getName());
                            ChatNewActivity.Companion.start(getActivity(), message,
                                    null);
                        }
                    }
                }
            } catch (Exception e) {
                showError(e);
            }
        });
    }

    private void observeUserUpdates() {
        // Merges a loaded profile into the entry in users with an equal id: that entry stops
        // loading and takes the new attributes and sections. Updates with null or empty attributes
        // are ignored. cardPopup gets notifyItemChanged for every index the loop visits.
        viewModel.getUserDataLiveData().observe(getViewLifecycleOwner(), userData -> {
            try {
                if (userData != null) {
                    if (userData.getAttributes() != null && !userData.getAttributes().isEmpty()) {
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getId().equals(userData.getId())) {
                                users.get(i).setLoading(false);
                                users.get(i).setAttributes(userData.getAttributes());
                                users.get(i).setSections(userData.getSections());
                            }
                            cardPopup.notifyItemChanged(i);
                        }
                    }
                }
            } catch (Exception e) {
                showError(e);
            }
        });
    }

    /**
     * Wraps the single id in an array under userId; for example, 42 gives {"userId":[42]}, the
     * payload that onUserClicked passes to createRoom.
     */
    public final JSONObject buildUserIdJson(int userId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(userId);
        jsonObject.put("userId", jsonArray);
        return jsonObject;
    }

    private void setupInteractionHeader() throws Exception {
        // Shows the title, name view and recognition image that setupToolbar hid, tints both texts
        // with the accent colour, and puts title in the title view. bringToFront raises the image
        // above its siblings. Errors are reported here and not rethrown.
        try {
            TextView tvInteractionTitle = toolbar.findViewById(IdRes.tvInteractionTitle);
            TextView tvInteractionTitleName = toolbar.findViewById(IdRes.tvInteractionTitleName);
            tvInteractionTitleName.setVisibility(View.VISIBLE);
            tvInteractionTitleName.setTextColor(getAccentColor());
            tvInteractionTitle.setVisibility(View.VISIBLE);
            tvInteractionTitle.setTextColor(getAccentColor());

            UserProfileImageView ivRecognizes = toolbar.findViewById(IdRes.ivRecognizes);
            ivRecognizes.setVisibility(View.VISIBLE);
            ivRecognizes.bringToFront();
            // Loads the URL read from the arguments that newInstance set.
            ImageLoader.getInstance().loadImage(AppContext.getContext(), imageUrl, ivRecognizes);
            tvInteractionTitle.setText(title);
        }  catch (Exception e) {
            showError(e);
        }
    }

    private void setupToolbar() throws Exception {
        // Stores the toolbar for setupInteractionHeader, paints it in the background colour and
        // tints the back arrow with the accent colour.
        Toolbar toolbar = rootLayout.findViewById(IdRes.app_bar);
        this.toolbar = toolbar;
        toolbar.setBackgroundColor(getBackgroundColor());
        backButton = toolbar.findViewById(IdRes.ivNavigationBack);
        Drawable drawable = DrawableCompat.wrap(backButton.getDrawable());
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // views that share the same drawable.
        DrawableCompat.setTint(drawable.mutate(), getAccentColor());
        backButton.setImageDrawable(drawable);
        // The framework action bar can be null, hence the check.
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        RelativeLayout rlInteractionDetails = toolbar.findViewById(IdRes.rlInteractionDetails);
        rlInteractionDetails.setVisibility(View.VISIBLE);
        UserProfileImageView ivRecognizes = toolbar.findViewById(IdRes.ivRecognizes);
        TextView tvInteractionTitle = toolbar.findViewById(IdRes.tvInteractionTitle);
        // The header image and title start hidden here and are shown again only when
        // setupInteractionHeader runs.
        if (ivRecognizes != null && tvInteractionTitle != null) {
            ivRecognizes.setVisibility(View.GONE);
            tvInteractionTitle.setVisibility(View.GONE);
        }


    }
}
