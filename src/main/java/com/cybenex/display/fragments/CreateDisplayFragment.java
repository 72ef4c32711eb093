/*
 * Collects the fields for a new display and submits them through the view model: a name, an
 * enabled flag, one required location, one required setting, any number of groups and an optional
 * timezone. Taps on the picker rows open a search activity through one shared result launcher, and
 * onPickResult tells the four pickers apart by a request code that travels in the Intent. The
 * chosen items live in the selected* lists, which buildRequest reads, submitForm validates, and
 * the adapters display. Picking a location also sets the timezone from that location. When the
 * view model publishes a created display, the fragment sends a local broadcast and closes itself.
 */
package com.cybenex.display.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

import app.feed.adapters.GroupSelectionAdapter;
import app.feed.adapters.PickStringAdapter;
import app.base.BaseFragment2;
import dashboard.adapters.LocationAdapter;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.obmetix.ObmeTix;
import app.hub.settings.DisplayListViewModel2;
import ui.support.DebouncedClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import theme.ThemeUtils;
import app.upload.LoadingState2;
import locale.LocaleHelper;

/**
 * Acts as its own click, location, string and group listener, so the adapters and debounced click
 * wrappers all call back into this instance.
 */
public class CreateDisplayFragment extends BaseFragment2<DisplayListViewModel2>
        implements View.OnClickListener, LocationAdapter.LocationListener, PickStringAdapter.OnStringPickListener, GroupSelectionAdapter.GroupSelectionListener {

    public EditText nameEditText;
    public AppCompatButton createButton;
    public TextView addGroupView, displayNameLabel, locationLabel, settingsLabel, timezoneLabel, locationTextView, settingTextView, timezoneTextView;
    public ProgressBar progressBar;
    public RelativeLayout locationLayout, groupLayout, settingLayout, timezoneLayout, groupTopLayout;
    public ConstraintLayout pickLocationLayout, pickGroupLayout, pickSettingLayout;
    public RecyclerView groupRecycler, locationRecycler, settingRecycler;
    public GroupSelectionAdapter groupAdapter;
    public LocationAdapter locationAdapter;
    public PickStringAdapter settingAdapter;
    public CheckBox enabledCheckbox;
    public LocalBroadcastManager resultSender;
    /**
     * Each selection list is replaced by a new object in onPickResult and in the clear* methods,
     * so an adapter built earlier may still hold the old list until a new adapter is created.
     */
    public ArrayList<HubDisplaySetting> selectedSettings = new ArrayList<>();
    public ArrayList<TimeZoneDisplay> selectedTimezones = new ArrayList<>();
    /**
     * One launcher serves all four pickers; the request code inside the returned Intent decides
     * which selection the result updates.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    public CreateDisplayFragment() {
        super();
        // Registration happens in the constructor because an activity result launcher must be
        // registered before the fragment is created.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickResult);
    }

    /**
     * Holds at most one location in practice, because the location picker is launched with a limit
     * of 1, and only index 0 is ever read.
     */
    public ArrayList<Location> selectedLocations = new ArrayList<>();
    public ArrayList<HubDisplayGroup> selectedGroups = new ArrayList<>();
    /**
     * Not read in the methods shown; submitForm and buildRequest take the name straight from
     * nameEditText.
     */
    public String displayName = "";
    public OnBackPressedCallback backCallback;
    public View rootView;

    /**
     * Standard factory that attaches the caller's arguments Bundle before the fragment is added.
     */
    public static CreateDisplayFragment newInstance(Bundle args) {
        CreateDisplayFragment fragment = new CreateDisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disabling the callback first lets the activity's onBackPressed carry on with normal back
     * handling instead of reaching handleOnBackPressed again and looping back here.
     */
    private void exitScreen() {
        backCallback.setEnabled(false);
        getActivity().onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created enabled, so a back press goes through navigateBack and then exitScreen instead
        // of popping the screen directly.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack(CreateDisplayFragment.this);
            }
        };
        // Locale setup is in its own try block so that a failure there does not stop view binding
        // below.
        try {
            LocaleHelper.applyLocale(getActivity(), NewPreferenceHelper.getPreferences(getActivity()));

        } catch (Exception e) {
            handleException(e);
        }

        try {
            setHasOptionsMenu(true);
            rootView = view;
            // bindViews must run before updateTheme and before the observers, because those use
            // the views and adapters it assigns.
            bindViews(view);
            resultSender = LocalBroadcastManager.getInstance(getContext());
            setToolbarTitle(getContext().getResources().getString(StringIds.create_display));
            updateTheme();
            observeCreatedDisplay();
            observeLoadState();
        } catch (Exception e) {
            handleException(e);
        }
    }
    @Override
    public Class<DisplayListViewModel2> getViewModelClass() {
        return DisplayListViewModel2.class;
    }
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }
    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_create_display;
    }
    public boolean isPaginationEnabled() {
        return false;
    }

    private void observeLoadState() {
        // Runs on the view lifecycle, so updates stop once the view is destroyed; an exception
        // thrown while handling a state goes to handleException.
        viewModel.getLoadingState()
                .observe(getViewLifecycleOwner(), loadingState -> {
                    try {
                        onLoadStateChanged(this, loadingState);
                    } catch (Exception e) {
                        onLoadFailed(this, e);
                    }
                });
    }
    /**
     * This helper and the two below it only forward to the matching instance method on the given
     * fragment.
     */
    public static void onLoadStateChanged(CreateDisplayFragment fragment, LoadingState2 loadingState) {
        fragment.handleLoadState(loadingState);
    }
    public static void onLoadFailed(CreateDisplayFragment fragment, Throwable th) {
        fragment.handleException(th);
    }
    public static void navigateBack(CreateDisplayFragment fragment) {
        fragment.exitScreen();
    }
    /**
     * Only LOADING and LOADING_COMPLETED change the UI; any other state is ignored.
     */
    private void handleLoadState(LoadingState2 state) {
        switch (state) {
            case LOADING:
                showLoading();
                break;
            case LOADING_COMPLETED:
                hideLoading();
                break;
        }
    }
    public void bindViews(View view) {
        progressBar = view.findViewById(IdRes.progress);
        addGroupView = view.findViewById(IdRes.iv_add_group);
        createButton = view.findViewById(IdRes.btn_create);

        nameEditText = view.findViewById(IdRes.edtEnterDisplayName);
        pickLocationLayout = view.findViewById(IdRes.rlPick_location);
        settingTextView = view.findViewById(IdRes.tvSelectSetting);
        timezoneTextView = view.findViewById(IdRes.tvSelectTimezone);
        locationTextView = view.findViewById(IdRes.tvSelectLocation);
        pickGroupLayout = view.findViewById(IdRes.rlPick_group);
        pickSettingLayout = view.findViewById(IdRes.rlPick_setting);

        locationLayout = view.findViewById(IdRes.rl_location);
        groupLayout = view.findViewById(IdRes.rl_group);
        settingLayout = view.findViewById(IdRes.rl_setting);
        timezoneLayout = view.findViewById(IdRes.rl_timezone);
        locationRecycler = view.findViewById(IdRes.rv_location);
        groupRecycler = view.findViewById(IdRes.rv_group);
        settingRecycler = view.findViewById(IdRes.rv_setting);
        groupTopLayout = view.findViewById(IdRes.rlPickgroupTop);

        // Each clickable row goes through a DebouncedClickListener that wraps this fragment, and
        // onClick then tells the rows apart by view identity.
        locationLayout.setOnClickListener(new DebouncedClickListener(this));
        groupLayout.setOnClickListener(new DebouncedClickListener(this));
        groupTopLayout.setOnClickListener(new DebouncedClickListener(this));
        settingLayout.setOnClickListener(new DebouncedClickListener(this));
        timezoneLayout.setOnClickListener(new DebouncedClickListener(this));
        createButton.setOnClickListener(new DebouncedClickListener(this));

        // Each of the three recyclers gets a row-direction flexbox manager that wraps and aligns
        // to the start, so chips flow onto new lines.
        FlexboxLayoutManager layoutManagerLoc  = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        layoutManagerLoc.setFlexWrap(FlexWrap.WRAP);
        layoutManagerLoc.setJustifyContent(JustifyContent.FLEX_START);
        locationRecycler.setLayoutManager(layoutManagerLoc);
        // The adapter is bound to the current list object; after onPickResult swaps in a new list,
        // a new adapter has to be built.
        locationAdapter = new LocationAdapter(this, selectedLocations);
        locationRecycler.setAdapter(locationAdapter);

        FlexboxLayoutManager layoutManagerGroup  = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        layoutManagerGroup.setFlexWrap(FlexWrap.WRAP);
        layoutManagerGroup.setJustifyContent(JustifyContent.FLEX_START);
        groupRecycler.setLayoutManager(layoutManagerGroup);
        groupAdapter = new GroupSelectionAdapter(this, selectedGroups);
        groupRecycler.setAdapter(groupAdapter);

        FlexboxLayoutManager layoutManagerSetting  = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        layoutManagerSetting.setFlexWrap(FlexWrap.WRAP);
        layoutManagerSetting.setJustifyContent(JustifyContent.FLEX_START);
        settingRecycler.setLayoutManager(layoutManagerSetting);
        settingAdapter = new PickStringAdapter(this, selectedSettings);
        settingRecycler.setAdapter(settingAdapter);


        enabledCheckbox =  view.findViewById(IdRes.isEnabledCheckbox);
        // New displays start enabled; buildRequest copies this state straight into the request.
        enabledCheckbox.setChecked(true);

        settingsLabel = view.findViewById(IdRes.settingsLabel);
        timezoneLabel = view.findViewById(IdRes.timezoneLabel);
        locationLabel = view.findViewById(IdRes.locationLabel);
        displayNameLabel = view.findViewById(IdRes.displayNameLabel);

        // The red asterisk marks the fields that submitForm requires: name, settings and location.
        // Timezone has no asterisk because it is optional.
        String displayName = getContext().getString(StringIds.name)+" *";
        displayNameLabel.setText(ThemeUtils.highlight(displayName, "*", Color.RED));

        String settings = getContext().getString(StringIds.settings_text)+" *";
        settingsLabel.setText(ThemeUtils.highlight(settings, "*", Color.RED));

        String location = getContext().getString(StringIds.location)+" *";
        locationLabel.setText(ThemeUtils.highlight(location, "*", Color.RED));

        String timezone = getContext().getString(StringIds.timezone);
        timezoneLabel.setText(timezone);

    }

    /**
     * Only RESULT_OK results are used. The request code is read back from the returned Intent,
     * defaulting to 0, which matches no case, so the picker must echo the code it was given. All
     * four cases read the key "extra_location_list". A non-empty list replaces the selection,
     * while a null or empty list resets it to a new empty list before the matching show method
     * refreshes the UI.
     */
    private void onPickResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
                if (result.getResultCode() == Activity.RESULT_OK) {
                    switch (requestCode){
                        // Location result: showLocations also fills the timezone from the first
                        // location, which overwrites any timezone picked by hand.
                        case 303:
                            if (result.getData() != null) {
                                ArrayList<Location> pickedLocations = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (pickedLocations != null && pickedLocations.size() > 0) {
                                    selectedLocations = pickedLocations;
                                } else {
                                    selectedLocations = new ArrayList<>();
                                }
                                showLocations();
                            }
                            break;
                        // Settings result, using the same list key as the location picker.
                        case 309:
                            if (result.getData() != null) {
                                ArrayList<HubDisplaySetting> pickedSettings = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (pickedSettings != null && pickedSettings.size() > 0) {
                                    selectedSettings = pickedSettings;
                                } else {
                                    selectedSettings = new ArrayList<>();
                                }
                                showSettings();
                            }
                            break;
                        // Group result: more than one item is possible because launchGroupPicker
                        // allows Integer.MAX_VALUE picks.
                        case 310:
                            if (result.getData() != null) {
                                ArrayList<HubDisplayGroup> pickedGroups = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (pickedGroups != null && pickedGroups.size() > 0) {
                                    selectedGroups = pickedGroups;
                                } else {
                                    selectedGroups = new ArrayList<>();
                                }
                                showGroups();
                            }
                            break;
                        // Timezone result: replaces the list that autoFillTimezone otherwise
                        // fills.
                        case 311:
                            if (result.getData() != null) {
                                ArrayList<TimeZoneDisplay> pickedTimezones = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (pickedTimezones != null && pickedTimezones.size() > 0) {
                                    selectedTimezones = pickedTimezones;
                                } else {
                                    selectedTimezones = new ArrayList<>();
                                }
                                showTimezone();
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The null checks let this run even when the views have not been bound yet.
     */
    @Override
    public void updateTheme() {
        if (addGroupView != null) {
            ThemeUtils.applyTint(addGroupView, ThemeUtils.getPrimaryColor(getContext()));
        }
        if (progressBar != null) {
            ThemeUtils.applyTint(progressBar, ThemeUtils.getPrimaryColor(getContext()));
        }

        if (createButton != null) {
            ThemeUtils.applyButtonColors(createButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getSecondaryColor(getContext()));
        }
    }
    /**
     * A null value is skipped. A non-null display shows a success toast and then broadcasts the
     * display, which also closes the screen.
     */
    public void observeCreatedDisplay() {
        viewModel.getDisplayListData().observe(getViewLifecycleOwner(), new Observer<DisplayListModel>() {
                    @Override
                    public void onChanged(DisplayListModel display) {
                        if (display != null) {
                            Toast.makeText(getContext(), getContext().getString(StringIds.display_created_success), Toast.LENGTH_SHORT).show();
                            onDisplayCreated(CreateDisplayFragment.this, display);
                        }
                    }
                });
    }

    public static void onDisplayCreated(CreateDisplayFragment fragment, DisplayListModel display) {
        fragment.broadcastDisplay(display);
    }

    /**
     * Takes only the first entry of the location, setting and timezone lists, but sends every
     * group id in list order; for example, groups with ids 4 and 9 produce [4, 9]. A blank name
     * leaves the display name unset instead of sending an empty string.
     */
    public ObmeTix buildRequest() {
        ObmeTix request = new ObmeTix();
        if(!TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            request.setDisplayName(nameEditText.getText().toString().trim());
        }
        if(enabledCheckbox.isChecked()) {
            request.setEnabled(true);
        }else {
            request.setEnabled(false);
        }

        // Empty optional lists leave their request fields unset.
        if(selectedLocations != null && selectedLocations.size() > 0) {
            request.setLocationId(selectedLocations.get(0).getId());
        }
        if(selectedGroups != null && selectedGroups.size() > 0){
            ArrayList<Integer> listId = new ArrayList<>();
            for (int i = 0; i < selectedGroups.size(); i ++){
                listId.add(selectedGroups.get(i).getId());
            }
            request.setHubDisplayGroupIds(listId);
        }
        if( selectedSettings != null && selectedSettings.size() > 0){
            request.setHubDisplaySettingId(selectedSettings.get(0).getId());
        }
        if (selectedTimezones != null && selectedTimezones.size() > 0){
            // The timezone is sent by its display name, and for an auto-filled entry that equals
            // the location's timezone string.
            request.setTimeZone(selectedTimezones.get(0).getName());
        }
        return request;
    }

    /**
     * Submits only when the trimmed name has 1 to 255 characters and at least one location and one
     * setting are selected. Otherwise one reason is shown, checked in this order: missing name,
     * name too long, missing location, missing setting. For example, a 300-character name with no
     * location reports only the length error. The device must also be connected, or a connection
     * error toast is shown instead of a request.
     */
    public void submitForm() {

        String name = nameEditText.getText().toString().trim();

        // The check is name.length() < 256, so 255 characters pass and 256 fail, which matches the
        // > 255 branch below.
        if (selectedLocations != null && selectedLocations.size() >0 && !TextUtils.isEmpty(name) && name.length() < 256 && selectedSettings != null && selectedSettings.size() > 0) {
            if (LocaleHelper.isConnected(getContext())) {
                viewModel.loadDisplayList(buildRequest());
            } else {
                Toast.makeText(getContext(), getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            }
        } else {
            String reason = "";
            if (TextUtils.isEmpty(name) && name.length() <1) {
                reason = getContext().getString(StringIds.label_is_required, getContext().getString(StringIds.name));
            } else if (name.length() > 255) {
                reason = getContext().getString(StringIds.name_length_validation);
            } else if (selectedLocations == null || selectedLocations.size() == 0) {
                reason = getContext().getString(StringIds.label_is_required, getContext().getString(StringIds.location));
            }else if (selectedSettings == null || selectedSettings.size() == 0) {
                reason = getContext().getString(StringIds.label_is_required, getContext().getString(StringIds.settings_text));
            }

            Toast.makeText(getContext(), reason+"", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the tapped location by object equality. Setting the adapter again makes the recycler
     * rebind. If the list ends up empty, clearLocations resets the row and also clears the
     * auto-filled timezone.
     */
    @Override
    public void onLocationRemoved(int pos, Location location) {
        if(selectedLocations != null && selectedLocations.size() >0){
            selectedLocations.remove(location);
        } else {
            clearLocations();
        }
        locationAdapter.refresh();
        locationRecycler.setAdapter(locationAdapter);
        if(selectedLocations == null || selectedLocations.size() <= 0){
            clearLocations();
        }
    }

    @Override
    public void onGroupSelected(int pos, HubDisplayGroup group) {
        if(selectedGroups != null && selectedGroups.size() >0){
            selectedGroups.remove(group);
        } else {
            clearGroups();
        }
        groupAdapter.notifyDataSetChanged();
        groupRecycler.setAdapter(groupAdapter);
        if(selectedGroups == null || selectedGroups.size() <= 0){
            clearGroups();
        }
    }

    @Override
    public void onStringPicked(int pos, HubDisplaySetting setting) {
        if(selectedSettings != null && selectedSettings.size() >0){
            selectedSettings.remove(setting);
        } else {
            clearSettings();
        }
        settingAdapter.notifyDataSetChanged();
        settingRecycler.setAdapter(settingAdapter);
        if(selectedSettings == null || selectedSettings.size() <= 0){
            clearSettings();
        }
    }

    /**
     * A non-empty selection shows the chip list and its header, hides the empty picker row, and
     * binds a new adapter to the current list object.
     */
    public final void showGroups() {
        if (selectedGroups != null && selectedGroups.size() > 0) {
            groupTopLayout.setVisibility(View.VISIBLE);
            groupRecycler.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            groupAdapter = new GroupSelectionAdapter(this, selectedGroups);
            groupRecycler.setAdapter(groupAdapter);

            groupAdapter.notifyDataSetChanged();
            groupRecycler.setBackgroundResource(DrawableRes.bg_gray_border);
        } else {
            clearGroups();
        }
    }

    /**
     * The timezone is filled from the first location before the chips are rebuilt, so a location
     * pick always overrides the timezone shown.
     */
    public final void showLocations(){
        if (selectedLocations != null && selectedLocations.size() > 0) {

            autoFillTimezone();

            // The new adapter is not attached to locationRecycler in this method; the text view
            // shows the first location's name.
            locationAdapter = new LocationAdapter(this, selectedLocations);
            locationAdapter.refresh();
            if (!TextUtils.isEmpty(selectedLocations.get(0).getName())){
                locationTextView.setText(selectedLocations.get(0).getName());
            }
        } else {
            clearLocations();
        }
    }
    public final void showSettings(){
        if (selectedSettings != null && selectedSettings.size() > 0) {
            // The new adapter is not attached to settingRecycler here; the visible value is the
            // first setting's name in settingTextView.
            settingAdapter = new PickStringAdapter(this, selectedSettings);
            settingAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(selectedSettings.get(0).getName())){
                settingTextView.setText(selectedSettings.get(0).getName());
            }
        } else {
            clearSettings();
        }
    }

    /**
     * Shows only the first timezone's name; a null or empty list blanks the text. onClick reads
     * this text to decide whether a manual pick is allowed.
     */
    public final void showTimezone(){
        if (selectedTimezones != null && selectedTimezones.size() > 0) {
            if (!TextUtils.isEmpty(selectedTimezones.get(0).getName())){
                timezoneTextView.setText(selectedTimezones.get(0).getName());
            }
        } else {
            timezoneTextView.setText("");
        }
    }

    /**
     * Each clear method replaces the list with a new object, binds a fresh adapter to it, blanks
     * the text, hides the chips and shows the picker row again.
     */
    public final void clearSettings() {
        selectedSettings = new ArrayList<>();
        settingAdapter = new PickStringAdapter(this, selectedSettings);
        settingRecycler.setAdapter(settingAdapter);
        settingAdapter.notifyDataSetChanged();
        settingTextView.setText("");
        settingRecycler.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the location also clears the timezone, because autoFillTimezone finds no location
     * and empties selectedTimezones.
     */
    public final void clearLocations() {
        selectedLocations = new ArrayList<>();
        locationAdapter = new LocationAdapter(this, selectedLocations);
        locationRecycler.setAdapter(locationAdapter);
        locationAdapter.refresh();
        locationTextView.setText("");
        locationRecycler.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
        autoFillTimezone();
    }

    public final void clearGroups() {
        selectedGroups = new ArrayList<>();
        groupAdapter = new GroupSelectionAdapter(this, selectedGroups);
        groupRecycler.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
        groupTopLayout.setVisibility(View.GONE);
        groupRecycler.setVisibility(View.GONE);
        groupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When the first location has a non-empty timezone string, the selection is replaced by a
     * single entry whose name, timezone and value are all that string. Otherwise the timezone
     * selection is emptied. The list is cleared in place, so the same list object is kept.
     */
    public final void autoFillTimezone(){
        if (selectedLocations != null && selectedLocations.size() >0 && selectedLocations.get(0).getTimeZone() != null && !TextUtils.isEmpty(selectedLocations.get(0).getTimeZone())){
            TimeZoneDisplay pickedItem = new TimeZoneDisplay();
            // The auto-filled entry is marked not enabled, unlike an entry chosen in the timezone
            // picker.
            pickedItem.setEnabled(false);
            pickedItem.setName(selectedLocations.get(0).getTimeZone());
            pickedItem.setTimeZone(selectedLocations.get(0).getTimeZone());
            pickedItem.setValue(selectedLocations.get(0).getTimeZone());
            selectedTimezones.clear();
            selectedTimezones.add(pickedItem);
        } else {
            selectedTimezones.clear();
        }
        showTimezone();
    }

    /**
     * Sends the created display on the local broadcast manager under the action
     * "display_object_update_action" with action code 111, then leaves the screen. If anything
     * throws, handleException runs and the screen stays open.
     */
    public final void broadcastDisplay(DisplayListModel display) {
        try {
            Intent intent = new Intent("display_object_update_action");
            intent.putExtra("extra_display", display);
            intent.putExtra("extra_display_action", 111);
            resultSender.sendBroadcast(intent);
            exitScreen();
        } catch (Exception err) {
            handleException(err);
        }
    }

    /**
     * Each launcher sends the current selection only when it is non-empty, together with a pick
     * limit, a label and a request code that onPickResult reads back. The location picker is
     * limited to one item.
     */
    public final void launchLocationPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);
        if (selectedLocations != null && !selectedLocations.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", selectedLocations);
        }
        intent.putExtra("extra_label", getString(StringIds.pick_location));
        intent.putExtra("activity_result_request_code", 303);
        activityLauncher.launch(intent);
    }

    public final void launchGroupPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        // Integer.MAX_VALUE puts no practical limit on how many groups can be picked.
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);
        if (selectedGroups != null && !selectedGroups.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", selectedGroups);
        }
        intent.putExtra("extra_label", getString(StringIds.pick_group));
        intent.putExtra("activity_result_request_code", 310);
        activityLauncher.launch(intent);
    }

    /**
     * Request code 309 sends the result to the settings branch of onPickResult, with a limit of
     * one setting.
     */
    public final void launchSettingPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);
        if (selectedSettings != null && !selectedSettings.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", selectedSettings);
        }
        intent.putExtra("extra_label", getString(StringIds.pick_settings));
        intent.putExtra("activity_result_request_code", 309);
        activityLauncher.launch(intent);
    }

    /**
     * Request code 311 sends the result to the timezone branch of onPickResult.
     */
    public final void launchTimezonePicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);
        if (selectedTimezones != null && !selectedTimezones.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", selectedTimezones);
        }
        intent.putExtra("extra_label", getString(StringIds.pick_timezone));
        intent.putExtra("activity_result_request_code", 311);
        activityLauncher.launch(intent);
    }
    /**
     * This method and onRefresh do nothing, in line with isPaginationEnabled returning false.
     */
    public void onLoadMore(int visibleItemCount) {

    }

    public void onRefresh() {

    }

    /**
     * Picks the action by comparing the clicked view to the bound views; the group row and the
     * group header both open the group picker.
     */
    @Override
    public void onClick(View v) {
        if (v == locationLayout) {
            launchLocationPicker();
        } else if (v == groupLayout || v == groupTopLayout) {
            launchGroupPicker();
        } else if (v == settingLayout) {
            launchSettingPicker();
        }  else if (v == timezoneLayout) {
            // A timezone taken over from the selected location cannot be picked manually
            if (!TextUtils.isEmpty(timezoneTextView.getText().toString()) && selectedLocations !=null && selectedLocations.size() != 0) {
                if (selectedLocations.size() > 0){
                    // If the text is filled and the first location has a null or empty timezone, the text
                    // came from a manual pick, so picking again is allowed. A timezone taken over
                    // from the location blocks the picker.
                    if (TextUtils.isEmpty(selectedLocations.get(0).getTimeZone())){
                        launchTimezonePicker();
                    }
                }
            } else {
                // The picker opens when no timezone text is shown or no location is selected.
                launchTimezonePicker();
            }
        }  else if (v == createButton) {
            // Validation and the network request both happen in submitForm.
            submitForm();
        }
    }
}
