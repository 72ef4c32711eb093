/*
 * Builds a display filter in a bottom sheet from three tri-state spinners (authenticated,
 * connected, enabled) and from lists of locations and settings chosen in a separate picker
 * activity, then hands the result to a FilterCallback. onCreateView inflates the layout, and
 * bindViews wires the listeners, fills the spinners and presets them from the DisplayList given at
 * construction. The spinner listeners keep each xxxSet/xxx boolean pair in step with the
 * selection. Picker results replace selectedLocations or selectedSettings, and the show methods
 * rebuild the chip lists. Applying and clearing both report through the callback and then close
 * the sheet.
 */
package display.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.feed.adapters.PickStringAdapter;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import dashboard.adapters.LocationAdapter;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.location.new_models.Location;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisplayFilterSheet extends BottomSheetDialogFragment
        implements View.OnClickListener, LocationAdapter.LocationListener, PickStringAdapter.OnStringPickListener {

    /**
     * Filter supplied by the caller. It is read once, by applyInitialFilter at the end of
     * bindViews, to preset the spinners and lists, and is not modified here.
     */
    public DisplayList initialList;

    /**
     * Settings shown as chips. Picker results, applyInitialFilter and showEmptySettings replace
     * this list with a new object, while onStringPicked removes from it in place. Each replacement
     * is followed by a new PickStringAdapter built over the new list.
     */
    public ArrayList<HubDisplaySetting> selectedSettings = new ArrayList<>();

    /**
     * Locations shown as chips, under the same rules as selectedSettings: replaced by picker
     * results, applyInitialFilter and showEmptyLocations, and edited in place only by
     * onLocationRemoved.
     */
    public ArrayList<Location> selectedLocations = new ArrayList<>();

    public View rootView;
    public Button clearButton;
    public Button filterButton;
    public ImageView closeIcon;
    public Spinner authSpinner;
    public Spinner connectedSpinner;
    public Spinner enabledSpinner;
    public ConstraintLayout pickLocationLayout;
    public ConstraintLayout pickSettingLayout;
    public RelativeLayout locationLayout;
    public RelativeLayout settingLayout;

    public RecyclerView locationList;
    public RecyclerView settingList;
    public RelativeLayout pickLocationTopLayout;
    public RelativeLayout pickSettingTopLayout;
    public TextView addLocationText, addSettingText;
    public LocationAdapter locationAdapter;
    public PickStringAdapter settingAdapter;

    public ArrayList<String> authItems;
    public ArrayAdapter authAdapter;
    public ArrayList<String> connectedItems;
    public ArrayAdapter connectedAdapter;
    public ArrayList<String> enabledItems;
    public ArrayAdapter enabledAdapter;


    /**
     * Receives the built filter, or null for no filter. It is null when the no-argument
     * constructor was used, and onCreate then dismisses the sheet.
     */
    public FilterCallback callback;

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the activity result API requires. Both pickers share it, and onPickResult tells their
     * results apart by the request code carried in the returned intent.
     */
    public ActivityResultLauncher<Intent> pickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPickResult
    );


    /**
     * Each xxxSet flag records whether its spinner holds a real choice, meaning a position above
     * 0. The paired value counts only while the flag is true. For example, choosing position 2 on
     * the auth spinner gives authSet true and authenticated false.
     */
    public boolean authSet = false;
    public boolean authenticated;
    public boolean connectedSet = false;
    public boolean connected;
    public boolean enabledSet = false;
    public boolean enabled;
    /**
     * Spinner positions: 0 is the "select" placeholder, 1 the true option and 2 the false option,
     * matching the order of the label lists built in bindViews.
     */
    public int trueIndex = 1;
    public int falseIndex = 2;

    /**
     * The callback may throw. Every caller here swallows the exception, and the sheet then stays
     * open because dismiss comes after the call.
     */
    public interface FilterCallback {
        void onFilterApplied(DisplayList filters) throws Exception;
    }

    /**
     * Creates the sheet with its filter and callback and attaches the given arguments. The filter
     * and callback are kept only in fields, not in the bundle.
     */
    public static DisplayFilterSheet newInstance(Bundle args,DisplayList filterModel, FilterCallback listener) {
        DisplayFilterSheet f = new DisplayFilterSheet(filterModel, listener);
        f.setArguments(args);
        return f;
    }

    /** Used when the system recreates the sheet (rotation); onCreate then closes it, as its callback and filter are gone. */
    public DisplayFilterSheet() {
    }

    public DisplayFilterSheet(DisplayList filters,FilterCallback listener) {
        this.callback = listener;
        this.initialList= filters;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Inflated without attaching to the container. bindViews needs rootView, so it runs here;
        // a failure during binding is logged and the partly wired view is still returned.
        rootView = inflater.inflate(LayoutIds.dialog_auth_display_filter, container, false);
        try {
            bindViews();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleIds.BottomSheetDialogStyle);
        // A null callback means the sheet came from the no-argument constructor, so no result
        // could be delivered.
        if (callback == null) {
            dismiss();
        }
    }

    /**
     * Looks up every view, sends clicks to onClick, fills the three spinners and the two flexbox
     * chip lists, styles the buttons and finally applies initialList. The order matters because
     * applyInitialFilter calls setSelection and the show methods, which need the adapters and
     * views already in place.
     */
    private void bindViews() {

        clearButton = rootView.findViewById(IdRes.btn_clear);
        filterButton = rootView.findViewById(IdRes.btn_filter);
        closeIcon = rootView.findViewById(IdRes.ivClose);
        authSpinner = rootView.findViewById(IdRes.spinner_Authenticated);
        connectedSpinner = rootView.findViewById(IdRes.spinner_connected);
        enabledSpinner = rootView.findViewById(IdRes.spinner_enabled);
        pickLocationLayout = rootView.findViewById(IdRes.rlPick_location);
        pickSettingLayout = rootView.findViewById(IdRes.rlPick_setting);
        locationLayout = rootView.findViewById(IdRes.rl_location);
        settingLayout = rootView.findViewById(IdRes.rl_setting);
        locationList = rootView.findViewById(IdRes.rv_location);
        settingList = rootView.findViewById(IdRes.rv_setting);
        pickLocationTopLayout = rootView.findViewById(IdRes.rlPickLocationTop);
        pickSettingTopLayout = rootView.findViewById(IdRes.rlPickSettingTop);
        addLocationText = rootView.findViewById(IdRes.iv_add_location);
        addSettingText = rootView.findViewById(IdRes.iv_add_setting);

        // Every clickable view uses this fragment as its handler, wrapped in
        // DebouncedClickListener. onClick dispatches by comparing the clicked view against these
        // fields.
        clearButton.setOnClickListener(new DebouncedClickListener(this));

        filterButton.setOnClickListener(new DebouncedClickListener(this));

        closeIcon.setOnClickListener(new DebouncedClickListener(this));

        locationLayout.setOnClickListener(new DebouncedClickListener(this));

        pickLocationTopLayout.setOnClickListener(new DebouncedClickListener(this));

        pickSettingTopLayout.setOnClickListener(new DebouncedClickListener(this));

        settingLayout.setOnClickListener(new DebouncedClickListener(this));

        // The adapter is backed by authItems, which is filled in place further down, hence the
        // notifyDataSetChanged call after the fill.
        authItems= new ArrayList<>();
        //spinner 1
        authAdapter = new ArrayAdapter<>(
                getContext(),
                LayoutIds.spinner_layout,
                authItems
        );
        authSpinner.setAdapter(authAdapter);

            authSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Position 0 is the placeholder, so this field drops out of the filter.
                    // Position 1 (trueIndex) means true, and any other position means false.
                    if (pos == 0) {
                        authSet = false;
                    } else {
                        authSet = true;
                        authenticated = pos == trueIndex;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { /* ignore */ }
            });


        // The entries must stay in the order placeholder, true label, false label, so that they
        // match trueIndex and falseIndex. The connected and enabled lists below follow the same
        // order.
        List<String> authList = Arrays.asList(
                getContext().getString(StringIds.select),
                getContext().getString(StringIds.authenticated),
                getContext().getString(StringIds.notauthenticated));

        ArrayList<String> authListArray = new ArrayList<>(authList);

        List<String> connectedList = Arrays.asList(
                getContext().getString(StringIds.select),
                getContext().getString(StringIds.connected),
                getContext().getString(StringIds.notconnected));
       ArrayList<String> connectedListArray = new ArrayList<>(connectedList);

        List<String> enabledListList = Arrays.asList(
                getContext().getString(StringIds.select),
                getContext().getString(StringIds.enabled),
                getContext().getString(StringIds.disabled));
        ArrayList<String> enabledListArray = new ArrayList<>(enabledListList);

        // The contents are swapped in place because the adapter holds a reference to this exact
        // list.
        authItems.clear();
        authItems.addAll(authListArray);
        authAdapter.notifyDataSetChanged();

        //spinner 2
        connectedItems = new ArrayList<>();
        connectedAdapter = new ArrayAdapter<>(
                getContext(),
                LayoutIds.spinner_layout,
                connectedItems
        );
        connectedSpinner.setAdapter(connectedAdapter);

        connectedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    connectedSet = false;
                } else {
                    connectedSet = true;
                    connected = pos == trueIndex;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* ignore */ }
        });
        connectedItems.clear();
        connectedItems.addAll(connectedListArray);
        connectedAdapter.notifyDataSetChanged();

        //spinner 3
        enabledItems = new ArrayList<>();
        enabledAdapter = new ArrayAdapter<>(
                getContext(),
                LayoutIds.spinner_layout,
                enabledItems
        );
        enabledSpinner.setAdapter(enabledAdapter);

        enabledSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (pos == 0) {
                    enabledSet = false;
                } else {
                    enabledSet = true;
                    enabled = pos == trueIndex;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* ignore */ }
        });

        enabledItems.clear();
        enabledItems.addAll(enabledListArray);
        enabledAdapter.notifyDataSetChanged();

        // Wrapping row layout, so location chips flow onto further lines and start at the left.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        locationList.setLayoutManager(flexboxLayoutManager);

        // The adapter starts on the empty list; showLocations replaces it once a selection
        // arrives.
        locationAdapter = new LocationAdapter(this, selectedLocations);
        locationList.setAdapter(locationAdapter);

        FlexboxLayoutManager settingLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        settingLayoutManager.setFlexWrap(FlexWrap.WRAP);
        settingLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        settingList.setLayoutManager(settingLayoutManager);

        // Settings chips use the same wrapping layout, and PickStringAdapter reports removals to
        // onStringPicked.
        settingAdapter = new PickStringAdapter(this, selectedSettings);
        settingList.setAdapter(settingAdapter);
        styleButtons();
        // Runs last because it needs the spinners, adapters and visibility views set up above.
        applyInitialFilter(initialList);
    }



    /**
     * Handles results from both pickers. The request code is read from the returned intent and
     * defaults to 0, which matches neither branch. Code 303 replaces selectedLocations and code
     * 309 replaces selectedSettings; both read the "extra_location_list" extra. A null or empty
     * list becomes a new empty list, which the show method turns into the empty state. A cancelled
     * result, a missing intent or an exception leaves the selection unchanged.
     */
    private void onPickResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (requestCode == 303) {
                        if (result.getData() != null) {
                            ArrayList<Location> list = result.getData().getParcelableArrayListExtra("extra_location_list");
                            if (list != null && list.size()>0 ) {
                              selectedLocations = list;
                            }else {
                                selectedLocations = new ArrayList<>();
                            }
                            showLocations();
                        }
                    } else if (requestCode == 309) {
                        if (result.getData() != null) {
                            ArrayList<HubDisplaySetting> list = result.getData().getParcelableArrayListExtra("extra_location_list");
                            if (list != null && list.size()>0 ) {
                                selectedSettings = list;
                            }else {
                                selectedSettings = new ArrayList<>();
                            }
                            showSettings();

                        }
                    }
                }
            }
        } catch (Exception ignore) {}
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view by identity against the bound fields. For each section, both
        // the empty tap area and the top bar open its picker.
        if (view == closeIcon) {
            dismiss();
        } else if (view == clearButton) {
          clearFilter();
        } else if (view == filterButton) {
            applyFilter();
        } else if (view == locationLayout || view == pickLocationTopLayout) {
            launchLocationPicker();
        } else if (view == settingLayout || view == pickSettingTopLayout) {
            launchSettingPicker();
        }


    }

    /**
     * Builds a new DisplayList. Each boolean is set only when its spinner holds a real choice and
     * is null otherwise. Locations and settings, with their id lists, are attached only when
     * non-empty. For example, auth on "not authenticated", the other spinners on the placeholder
     * and one location with id 7 give authenticated=false, connected=null, enabled=null and
     * locationIds=[7].
     */
    public final void applyFilter() {
        DisplayList filterModel = new DisplayList();
        if (authSet) {
            filterModel.setAuthenticated(authenticated);
        }

        else {
            filterModel.setAuthenticated(null);
        }
        if (connectedSet) {
            filterModel.setConnected(connected);
        } else {
            filterModel.setConnected(null);
        }
        if (enabledSet) {
            filterModel.setEnabled(enabled);
        } else {
            filterModel.setEnabled(null);
        }

        if (selectedLocations != null && selectedLocations.size() > 0) {
            filterModel.setLocations(selectedLocations);
            // Ids are collected in list order, one per location, so duplicates in the list give
            // duplicate ids.
            ArrayList<Integer> locIds = new ArrayList<>();
            for (Location location : selectedLocations) {
                locIds.add(location.getId());
            }
            filterModel.setLocationIds(locIds);
        }

        if (selectedSettings != null && selectedSettings.size() > 0) {
            filterModel.setSettings(selectedSettings);
            ArrayList<Integer> settingIds = new ArrayList<>();
            for (HubDisplaySetting setting : selectedSettings) {
                settingIds.add(setting.getId());
            }
            filterModel.setSettingIds(settingIds);
        }

        // If nothing at all is chosen, the callback receives null instead of an empty model.
        // dismiss runs only if the callback returns normally.
        try {
            if (authSet || connectedSet || enabledSet ){
                callback.onFilterApplied(filterModel);
            }
            else {
                if (selectedLocations != null && selectedLocations.size() > 0 ) {
                    callback.onFilterApplied(filterModel);
                }else {
                    if (selectedSettings != null && selectedSettings.size() > 0 ) {
                        callback.onFilterApplied(filterModel);
                    }else {
                        callback.onFilterApplied(null);
                    }
                }
            }
            dismiss();
        }catch (Exception ignored){}

    }

    /**
     * Resets the flags and moves the spinners to the placeholder, empties both lists, then reports
     * null to the callback and closes the sheet, just as applying an empty filter would.
     */
    public final void clearFilter(){
        authSet = false;
        authSpinner.setSelection(0);
        connectedSet = false;
        connectedSpinner.setSelection(0);
        enabledSet = false;
        enabledSpinner.setSelection(0);
        showEmptyLocations();
        showEmptySettings();
        try {
            callback.onFilterApplied(null);
            dismiss();
        }catch (Exception ignored){}
    }

    /**
     * Does the reverse of applyFilter. A non-null Boolean selects trueIndex or falseIndex and sets
     * the matching flag, while a null leaves that spinner where it is. Non-empty lists are copied
     * into new ArrayLists, so removing chips here does not change the caller's model. A null model
     * changes nothing.
     */
    public final void applyInitialFilter(DisplayList filterModel) {
        if (filterModel != null) {
            if (filterModel.getAuthenticated() != null) {
                authSet = true;
                if (filterModel.getAuthenticated()) {
                    authSpinner.setSelection(trueIndex);
                } else {
                    authSpinner.setSelection(falseIndex);
                }
            }
            if (filterModel.getConnected() != null) {
                connectedSet = true;
                if (filterModel.getConnected()) {
                    connectedSpinner.setSelection(trueIndex);
                } else {
                    connectedSpinner.setSelection(falseIndex);
                }
            }
            if (filterModel.getEnabled() != null) {
                enabledSet = true;
                if (filterModel.getEnabled()) {
                    enabledSpinner.setSelection(trueIndex);
                } else {
                    enabledSpinner.setSelection(falseIndex);
                }
            }
            if (filterModel.getLocations() != null && filterModel.getLocations().size() > 0) {
                selectedLocations = new ArrayList<>(filterModel.getLocations());
                showLocations();
            }
            if (filterModel.getSettings() != null && filterModel.getSettings().size() > 0) {
                selectedSettings = new ArrayList<>(filterModel.getSettings());
                showSettings();
            }

        }
    }

    /**
     * Opens SearchDisplayAuthListActivity in PICK mode and passes Integer.MAX_VALUE as the maximum
     * count. Any current locations go under "extra_location_list". Request code 303 is put in the
     * intent, and onPickResult reads it back from the result to route the list.
     */
    private void launchLocationPicker() {


        Intent intent = new Intent(requireContext(), SearchDisplayAuthListActivity.class);

        // Open the activity in pick mode
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);

        // Pass the already selected locations
        if (selectedLocations != null && !selectedLocations.isEmpty()) {
            intent.putParcelableArrayListExtra(
                    "extra_location_list",
                    selectedLocations
            );
        }

        intent.putExtra("extra_label", getString(StringIds.pick_location));

        intent.putExtra("activity_result_request_code", 303);
        pickLauncher.launch(intent);
    }
    /**
     * Uses the same picker and extras as launchLocationPicker, but passes the current settings
     * under the same "extra_location_list" key, along with the settings label and request code
     * 309. That code sends the result into selectedSettings.
     */
    private void launchSettingPicker() {


        Intent intent = new Intent(requireContext(), SearchDisplayAuthListActivity.class);

        // Open the activity in pick mode
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);

        // Pass the already selected settings
        if (selectedSettings != null && !selectedSettings.isEmpty()) {
            intent.putParcelableArrayListExtra(
                    "extra_location_list",
                    selectedSettings
            );
        }

        intent.putExtra("extra_label", getString(StringIds.pick_settings));

        intent.putExtra("activity_result_request_code", 309);
        pickLauncher.launch(intent);
    }

    /**
     * Clear gets an outline style in the primary color, but switches to a filled style when
     * Utilities reports the primary color as too close to white for a button background. Filter is
     * always filled, and both add labels take the primary color as text color.
     */
    public void styleButtons() {
        if (clearButton != null) {
            ThemeUtils.styleOutlineButton(clearButton, ThemeUtils.getPrimaryColor(getContext()));
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(getContext()))) {
                ThemeUtils.styleFilledButton(clearButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getOnPrimaryColor(getContext()));
            }
        }

        if (filterButton != null) {
            ThemeUtils.styleFilledButton(filterButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getOnPrimaryColor(getContext()));
        }

        if (addSettingText != null)
            ThemeUtils.applyTextColor(addSettingText, ThemeUtils.getPrimaryColor(getContext()));

        if (addLocationText != null)
            ThemeUtils.applyTextColor(addLocationText, ThemeUtils.getPrimaryColor(getContext()));

        setStyle(DialogFragment.STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    /**
     * Called by LocationAdapter when a chip is removed. The location is removed by equality
     * through List.remove(Object), and pos is not used. The list is then refreshed, and the empty
     * state is shown once nothing is left. For example, removing the only location leaves size 0,
     * so showEmptyLocations hides the chip list and shows the tap area again.
     */
    @Override
    public void onLocationRemoved(int pos, Location location) {
        if (selectedLocations != null && selectedLocations.size() > 0) {
            selectedLocations.remove(location);
        } else {
            showEmptyLocations();
        }
        locationAdapter.notifyDataSetChanged();
        locationList.setAdapter(locationAdapter);
        if (selectedLocations == null || selectedLocations.size() <= 0) {
            showEmptyLocations();
        }
    }

    /**
     * The settings counterpart of onLocationRemoved, called by PickStringAdapter. It removes by
     * equality, refreshes the adapter and falls back to the empty state when the last setting is
     * gone.
     */
    @Override
    public void onStringPicked(int position, HubDisplaySetting pickedSetting) {
        if (selectedSettings != null && selectedSettings.size() > 0) {
            selectedSettings.remove(pickedSetting);
        } else {
            showEmptySettings();
        }
        settingAdapter.notifyDataSetChanged();
        settingList.setAdapter(settingAdapter);
        if (selectedSettings == null || selectedSettings.size() <= 0) {
            showEmptySettings();
        }
    }

    /**
     * Shows the top bar and the chip list and hides the empty tap area. A new adapter is built
     * because selectedLocations may now be a different list object than the one the old adapter
     * holds.
     */
    private void showLocations() {
        if (selectedLocations != null && selectedLocations.size() > 0) {
            pickLocationTopLayout.setVisibility(View.VISIBLE);
            locationList.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);

            locationAdapter = new LocationAdapter(this, selectedLocations);
            locationList.setAdapter(locationAdapter);
            locationAdapter.notifyDataSetChanged();
            locationList.setBackgroundResource(DrawableRes.bg_gray_border);
        } else {
            showEmptyLocations();
        }
    }

    /**
     * Same as showLocations for settings; an empty or null list goes to showEmptySettings instead.
     */
    private void showSettings() {
        if (selectedSettings != null && selectedSettings.size() > 0) {
            pickSettingTopLayout.setVisibility(View.VISIBLE);
            settingList.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);

            settingAdapter = new PickStringAdapter(this, selectedSettings);
            settingList.setAdapter(settingAdapter);
            settingAdapter.notifyDataSetChanged();
            settingList.setBackgroundResource(DrawableRes.bg_gray_border);
        } else {
            showEmptySettings();
        }
    }

    /**
     * Sets the selection to a new empty list and rebuilds the adapter over it so the two stay
     * linked, then hides the chip list and top bar and shows the tap area that opens the picker.
     */
    private void showEmptyLocations() {
        selectedLocations = new ArrayList<>();
        locationAdapter = new LocationAdapter(this, selectedLocations);
        locationList.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        pickLocationTopLayout.setVisibility(View.GONE);
        locationList.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Settings counterpart of showEmptyLocations: a new empty list, a new adapter over it, and the
     * empty-state tap area made visible.
     */
    private void showEmptySettings() {
       selectedSettings = new ArrayList<>();
        settingAdapter = new PickStringAdapter(this, selectedSettings);
        settingList.setAdapter(settingAdapter);
        settingAdapter.notifyDataSetChanged();
        pickSettingTopLayout.setVisibility(View.GONE);
        settingList.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
    }
}
