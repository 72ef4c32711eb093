/*
 * Lets the user edit one postal address and save it as a single profile attribute. onViewCreated
 * reads the country list, the attribute and the current AddressModel from the arguments, binds and
 * pre-fills the form, creates a ProfileViewModel, asks it for countries (and for the saved
 * country's states), then registers observers on its live data. Country and state are picked from
 * search dialogs that write ids and names into the shared `address` field, while street, city,
 * suite and zip are read from the text fields only when Save is pressed. buildRequest validates
 * the form, copies the new address into the attribute and hands the request to the view model. The
 * user data that comes back is stored, broadcast locally and returned to the calling activity,
 * which is then finished.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import app.usergroups.ProfileViewModel;
import app.usergroups.ProfileViewModelFactory;

import com.google.android.material.textfield.TextInputLayout;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.viewmodels.ApplicationViewModel;
import com.cybenex.dashboard.viewmodels.BundleViewModelFactory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileAttribute;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.settings.models.StateModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import touch.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Locale;

import ui.support.DebouncedClickListener;
import theme.ThemeUtils;
import locale.LocaleHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import locations.LocationAdapter;

public class EditAddressFragment extends BaseFragment2<ApplicationViewModel> {

    /**
     * The attribute being edited. buildRequest replaces its address and sends its id, cloud name
     * and value. It is set only from the arguments, so Save needs it to have been passed in.
     */
    public UserProfileAttribute userAddressAttribute;
    /**
     * Working copy of the address. It is pre-filled from the arguments, and the country and state
     * pickers then write their ids and names here. buildRequest takes country and state from this
     * object, not from the text fields. If the arguments contain "extra_user_address_model", the
     * parcelable stored there replaces this default instance.
     */
    public AddressModel address = new AddressModel();
    public ProfileViewModel viewModel;
    /**
     * Countries for the country picker. The list first comes from the arguments and is then
     * replaced by each non-empty list the view model delivers.
     */
    public ArrayList<CountryCode> countryList;
    /**
     * Full state list for the current country. observeStates refills it, and a new country pick
     * empties it.
     */
    public ArrayList<StateModel> stateList;
    /**
     * The country or state dialog built most recently. onClick dismisses it before handling any
     * click.
     */
    public Dialog dialog;
    /**
     * Set true when a saved address with a non-zero country is pre-filled, and set back to false
     * each time observeStates receives a non-empty list.
     */
    public boolean addressExists = false;
    public AppCompatEditText searchEditText;


    public TextInputLayout cityInputLayout, countryInputLayout, stateInputLayout;
    public TextInputLayout streetInputLayout;
    public TextInputLayout zipInputLayout, suiteInputLayout;

    public Button saveButton, cancelButton;
    public View countryLayout, stateLayout;

    /**
     * Wraps suggestionNames directly, so observeSuggestions changes that list in place and then
     * notifies the adapter.
     */
    public ArrayAdapter<String> suggestionAdapter;
    public ArrayList<String> suggestionNames = new ArrayList<>();

    public RecyclerView dialogRecycler;
    public ImageView closeDialogButton;
    public LocationAdapter adapter;
    /**
     * Rows shown in the country dialog right now. Tap positions index into this list, so it is
     * always replaced together with the adapter.
     */
    public ArrayList<CountryCode> filteredCountries;
    /**
     * Rows shown in the state dialog right now. Tap positions index into this list.
     */
    public ArrayList<StateModel> filteredStates;
    public TextView cityErrorView, countryErrorView, stateErrorView, streetErrorView, zipErrorView;
    public LocalBroadcastManager localBroadcast;
    public TextView dialogTitle;
    public ImageView searchIcon;
    /**
     * The next two fields are filled by buildRequest only after validation passes.
     * observeUserUpdate puts them into the activity result.
     */
    public UserProfileAttribute savedUserAttribute;
    public AddressModel savedAddressModel;
    public RelativeLayout progressLayout;
    public ProgressBar progressBar;

    /**
     * The bundle may carry the keys read by readArguments: "extra_country_list",
     * "extra_user_address_attribute" and "extra_user_address_model".
     */
    public static EditAddressFragment newInstance(Bundle arguments) {
        EditAddressFragment fragment = new EditAddressFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Class<ApplicationViewModel> getViewModelClass() {
        return ApplicationViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The dashboard BundleViewModelFactory only builds LocationViewModel; ApplicationViewModel
        // takes the application alone.
        return new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication());
    }

    public boolean isToolbarVisible() {
        return false;
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_address_attribute;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables menu callbacks so that onOptionsItemSelected receives item events.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apply locale or language setting from preferences.
        try {
            // Handled in its own try, so a failure to apply the language does not stop the form
            // from being set up.
            LocaleHelper.setLanguage(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        } catch (Exception e) {
            handleException(e);
        }

        // A single try covers setup and observers. If setupViews throws, viewModel may be unset
        // and none of the observers below are registered.
        try {
            // Read incoming arguments passed to this fragment.
            readArguments();

            // Set title for address fragment
            setToolbarTitle(requireContext().getString(StringIds.edit_address));

            // Set up UI views (buttons, fields, listeners, etc.) and apply theme.
            setupViews();
            applyButtonColors();

            // Observe ViewModel data
            observeCountries();
            observeUserUpdate();
            observeStates();
            observeSuggestions();
            observeErrors();
            // Extension hook. It runs inside the same try, after every observer except the loading
            // observer.
            onPostSetup();
            observeLoading();
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void onPostSetup() {

    }

    /**
     * Reads each key only when it is present. A missing key keeps the field default: countryList
     * null, userAddressAttribute null, address an empty AddressModel.
     */
    private void readArguments() {
        if (getArguments() != null) {

            // Countries list passed as Serializable
            if (getArguments().containsKey("extra_country_list")) {
                // Unchecked cast. The caller must store an ArrayList of CountryCode under this
                // key.
                countryList = (ArrayList<CountryCode>) getArguments().getSerializable("extra_country_list");
            }
            // Address attribute and address model passed as Parcelable
            if (getArguments().containsKey("extra_user_address_attribute")) {
                userAddressAttribute = getArguments().getParcelable("extra_user_address_attribute");
            }
            if (getArguments().containsKey("extra_user_address_model")) {
                address = getArguments().getParcelable("extra_user_address_model");
            }
        }
    }

    /**
     * Binds views, creates the view model, requests countries, pre-fills a saved address and
     * installs listeners. It must run before any observe method, because those use viewModel and
     * the views bound here.
     */
    private void setupViews() throws Exception {

        localBroadcast = LocalBroadcastManager.getInstance(requireContext());

        // Buttons
        saveButton = getView().findViewById(IdRes.btnSave);
        cancelButton = getView().findViewById(IdRes.btnCancel);
        // Country/state layouts
        countryLayout = getView().findViewById(IdRes.layCountry);
        stateLayout = getView().findViewById(IdRes.stateLay);

        // Input layouts
        countryInputLayout = getView().findViewById(IdRes.countryInputLayout);
        zipInputLayout = getView().findViewById(IdRes.zipInputLayout);
        progressBar=getView().findViewById(IdRes.progressBar);
        progressLayout=getView().findViewById(IdRes.progressLay);
        streetInputLayout = getView().findViewById(IdRes.streetInputLayout);
        cityInputLayout = getView().findViewById(IdRes.cityInputLayout);
        suiteInputLayout = getView().findViewById(IdRes.suiteInputLayout);
        stateInputLayout = getView().findViewById(IdRes.stateInputLayout);

        stateList = new ArrayList<>();
        // The adapter holds suggestionNames itself, not a copy. The list must therefore be changed
        // in place, never reassigned.
        suggestionAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_dropdown_item_1line,
                suggestionNames
        );

        streetErrorView = getView().findViewById(IdRes.tvStreetErrorMessage);
        cityErrorView = getView().findViewById(IdRes.tvCityErrorMessage);
        stateErrorView = getView().findViewById(IdRes.tvStateErrorMessage);
        countryErrorView = getView().findViewById(IdRes.tvCountryErrorMessage);
        zipErrorView = getView().findViewById(IdRes.tvZipCodeErrorMessage);

        // A red "*" marks the required fields: city, state, zip, street and country. Suite gets a
        // plain hint because buildRequest never requires it.
        cityInputLayout.setHint(ThemeUtils.highlightText(requireContext().getString(StringIds.city) + "*",
                "*", Color.RED));
        stateInputLayout.setHint(ThemeUtils.highlightText(requireContext().getString(StringIds.state) + "*",
                "*", Color.RED));
        zipInputLayout.setHint(ThemeUtils.highlightText(requireContext().getString(StringIds.zip_code) + "*",
                "*", Color.RED));
        streetInputLayout.setHint(ThemeUtils.highlightText(requireContext().getString(StringIds.street) + "*",
                "*", Color.RED));
        countryInputLayout.setHint(ThemeUtils.highlightText(requireContext().getString(StringIds.Country) + "*",
                "*", Color.RED));
        suiteInputLayout.setHint(requireContext().getString(StringIds.suite));
        // The zip field gets a numeric keyboard with a Done action.
        zipInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        zipInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The progress overlay starts hidden. buildRequest shows it, and the reply or error
        // observers hide it.
        progressLayout.setVisibility(View.GONE);
        // Refresh the options menu
        requireActivity().invalidateOptionsMenu();

        // Create ViewModel instance using custom factory
        ProfileViewModelFactory factory =
                new ProfileViewModelFactory(
                        requireActivity().getApplication(),
                        requireActivity()
                );

        // Scoped to this fragment, so the view model and its live data outlive configuration
        // changes of this fragment but are not shared with the activity.
        viewModel = new ViewModelProvider(this, factory)
                .get(ProfileViewModel.class);
        // Requests every country with an empty query. The result reaches observeCountries.
        viewModel.loadCountries("");

        // --- Pre-fill existing address data if available ---
        try {
            // Pre-fills only when the saved country id is non-zero. For example, an address with
            // countryId 0 and a city set leaves all fields empty.
            if (address != null && address.getCountryId() != null && address.getCountryId() != 0) {
                addressExists = true;

                if (address.getCountryId() != 0) {
                    // Show the saved country and load its states
                    countryInputLayout.getEditText().setText(address.getCountryName());
                    // Loads the saved country's states so the state dialog has entries without the
                    // user re-picking the country.
                    viewModel.loadStates(address.getCountryId().toString());
                }

                if (address.getStateId() != null) {
                    address.getStateId().intValue();
                }

                // The state text is shown only when a name exists. The saved id and name stay in
                // `address`, so buildRequest accepts them unchanged.
                if(!TextUtils.isEmpty(address.getStateName())) {
                    stateInputLayout.getEditText().setText(address.getStateName());
                }

                // Fill other address fields if available
                if (address.getCity() != null) {
                    cityInputLayout.getEditText().setText(address.getCity());
                }
                if (address.getStreet() != null) {
                    streetInputLayout.getEditText().setText(address.getStreet());
                }
                if (address.getSuite() != null) {
                    suiteInputLayout.getEditText().setText(address.getSuite());
                }
                if (address.getZip() != null) {
                    zipInputLayout.getEditText().setText(address.getZip());
                }
            }
        } catch (Exception e) {
            handleException(e);
        }

        // --- Set click listeners for interactive elements ---
        countryLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        // Editing a field hides its error text, so a message disappears as soon as the user starts
        // fixing it. City also clears the error on its input layout.
        cityInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cityErrorView.setVisibility(View.GONE);
                cityInputLayout.setError(null);
            }
        });
        streetInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                streetErrorView.setVisibility(View.GONE);
            }
        });
        zipInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                zipErrorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the theme colors to the cancel and save buttons.
     */
    public void applyButtonColors() {
        // Cancel is outlined in the primary color, but it switches to a filled style when
        // Utilities.isTooCloseToWhiteButtonBg returns true for that color. Save is always filled.
        if (cancelButton != null) {
            ThemeUtils.setOutlineButtonColor(cancelButton, ThemeUtils.getPrimaryColor(requireContext()));
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(requireContext()))) {
                ThemeUtils.setFilledButtonColors(cancelButton, ThemeUtils.getPrimaryColor(requireContext()),
                        ThemeUtils.getPrimaryTextColor(requireContext()));
            }
        }
        if (saveButton != null) {
            ThemeUtils.setFilledButtonColors(saveButton, ThemeUtils.getPrimaryColor(requireContext()),
                    ThemeUtils.getPrimaryTextColor(requireContext()));
        }
    }

    /**
     * Observes state list updates.
     * Stores the received states for the state picker.
     */
    public final void observeStates() {
        // Null or empty lists are ignored, so the previous states stay available. The lambda
        // parameter hides the field, which is why `this.` is needed. Both lists are fresh copies,
        // so later filtering never changes the delivered list.
        viewModel.getStatesLiveData().observe(getViewLifecycleOwner(), stateList -> {
            try {
                // If state list is valid and not empty
                if (stateList != null && !stateList.isEmpty()) {

                    this.stateList = new ArrayList<>();
                    this.stateList.addAll(stateList);

                    filteredStates = new ArrayList<>();

                    filteredStates.addAll(stateList);

                    addressExists = false;

                }
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    public final void observeSuggestions() {
        // Copies each non-empty list of state names into the suggestion list in place, then
        // notifies suggestionAdapter.
        viewModel.getStateNamesLiveData().observe(getViewLifecycleOwner(), stateList -> {
            // If state list is valid and not empty
            if (stateList != null && !stateList.isEmpty()) {

                this.suggestionNames.clear();

                this.suggestionNames.addAll(stateList);

                this.suggestionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Observes country list updates.
     * Stores the received countries and picks the first one if no country is set.
     */
    private void observeCountries() {
        // When no country is set yet, the first delivered country's id is stored. For example,
        // with countryId null and a first entry of id 5, countryId becomes 5, but the country name
        // and country field stay empty, so buildRequest still reports the country as missing.
        viewModel.getCountriesLiveData().observe(getViewLifecycleOwner(), list -> {
            try {
                if (list != null && !list.isEmpty()) {
                    countryList = new ArrayList<>();
                    countryList.addAll(list);
                    if(countryList != null &&  countryList.size() > 0) {
                        if (address.getCountryId() == null || address.getCountryId()==0)
                            address.setCountryId(countryList.get(0).getId());
                    }
                }
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * Observes user update results.
     * Saves updated user info, shows success toast and finishes the activity with the result.
     */
    private void observeUserUpdate() {

        // Every emission is treated as success. Order matters: hide the overlay, store the user,
        // broadcast, show the toast, then set the result under the same keys readArguments uses,
        // and finish the activity last.
        viewModel.getUserDataLiveData().observe(getViewLifecycleOwner(), userData -> {
            try {
                progressLayout.setVisibility(View.GONE);
                // If update is successful:

                // Save updated user in preferences
                NewPreferenceHelper.saveUser(requireContext(), userData);

                // Broadcast the updated user
                sendUserUpdate(userData, 108);

                // Show success message and close the screen
                Toast.makeText(requireContext(), getString(StringIds.update_profile_success), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra("extra_user_address_attribute", savedUserAttribute);
                intent.putExtra("extra_user_address_model", savedAddressModel);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            } catch (Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * Handles API/network errors.
     * Hides the progress layout and shows the error.
     */
    private void observeErrors() {
        // Hides the overlay that buildRequest showed before passing the error on to showError.
        viewModel.getErrorEvent().observe(getViewLifecycleOwner(), error -> {
            progressLayout.setVisibility(View.GONE);
            showError(error);
        });
    }

    /**
     * Validates form input and constructs a EditProfileRequestModel for API call.
     * Returns null if validation fails.
     */
    private EditProfileRequestModel buildRequest() {

        stateErrorView.setVisibility(View.GONE);
        countryErrorView.setVisibility(View.GONE);
        cityErrorView.setVisibility(View.GONE);
        cityInputLayout.setError(null);
        streetErrorView.setVisibility(View.GONE);
        zipErrorView.setVisibility(View.GONE);

        EditProfileRequestModel request = new EditProfileRequestModel();
        AddressModel newAddress = new AddressModel();

        // Field to focus when validation fails
        View focusView;
        // The zip check always assigns focusView, null or the zip field, which gives it a starting
        // value before the later checks overwrite it.
        if (!TextUtils.isEmpty(zipInputLayout.getEditText().getText().toString())) {
            newAddress.setZip(zipInputLayout.getEditText().getText().toString().trim());
            focusView = null;
        } else {
            zipErrorView.setVisibility(View.VISIBLE);
            zipErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.zip_code)));
            focusView = zipInputLayout.getEditText();
        }
        if (!TextUtils.isEmpty(suiteInputLayout.getEditText().getText().toString())) {
            newAddress.setSuite(suiteInputLayout.getEditText().getText().toString().trim());
        }
        if (!TextUtils.isEmpty(streetInputLayout.getEditText().getText().toString())) {
            newAddress.setStreet(streetInputLayout.getEditText().getText().toString().trim());
        } else {
            streetErrorView.setVisibility(View.VISIBLE);
            streetErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.street)));
            focusView = streetInputLayout.getEditText();
        }
        if (!TextUtils.isEmpty(cityInputLayout.getEditText().getText().toString())) {
            newAddress.setCity(cityInputLayout.getEditText().getText().toString().trim());
        } else {
            cityErrorView.setVisibility(View.VISIBLE);
            cityErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.city)));
            focusView = cityInputLayout.getEditText();
        }
        // Text in the state field is not enough on its own; `address` must also hold a pick. A
        // non-zero id is sent together with any name. A name with no id, such as a typed entry, is
        // sent with id null. Neither gives an error.
        if (!TextUtils.isEmpty(stateInputLayout.getEditText().getText().toString())) {
            if (address.getStateId() != null && address.getStateId() != 0) {
                newAddress.setStateId(address.getStateId());
                if (!TextUtils.isEmpty(address.getStateName())) {
                    newAddress.setStateName(address.getStateName());
                }
            } else if (!TextUtils.isEmpty(address.getStateName())) {
                newAddress.setStateName(address.getStateName());
                newAddress.setStateId(null);
            } else {
                stateErrorView.setVisibility(View.VISIBLE);
                stateErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.state)));
                focusView = stateLayout;
            }
        } else {
            stateErrorView.setVisibility(View.VISIBLE);
            stateErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.state)));
            focusView = stateLayout;
        }
        // Country needs both text in the field and a non-zero country id in `address`. The name
        // sent is taken from `address`, not from the field.
        if (!TextUtils.isEmpty(countryInputLayout.getEditText().getText().toString())) {
            if (address.getCountryId() != 0) {
                newAddress.setCountryId(address.getCountryId());
                newAddress.setCountryName(address.getCountryName());
            } else {
                countryErrorView.setVisibility(View.VISIBLE);
                countryErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.Country)));
                focusView = countryLayout;
            }
        } else {
            countryErrorView.setVisibility(View.VISIBLE);
            countryErrorView.setText("" + requireContext().getString(StringIds.label_is_required, requireContext().getString(StringIds.Country)));
            focusView = countryLayout;
        }
        // Returns null on any failure. Nothing after this point runs, so the attribute and the
        // saved fields are left as they were.
        if (focusView != null) {
            focusView.requestFocus();
            return null;
        }

        // The attribute is changed before the request is built. savedAddressModel keeps the same
        // object for the activity result.
        userAddressAttribute.setAddress(newAddress);
        savedAddressModel = newAddress;
        try {
            // The overlay is shown before the request is sent. Only observeUserUpdate or
            // observeErrors hide it again.
            progressLayout.setVisibility(View.VISIBLE);
            request.setUserId(NewPreferenceHelper.getUserData(requireActivity()).getUserId());

            // Build attribute list
            ArrayList<EditProfileAttribute> attributes = new ArrayList<>();
            // Inner try: if copying the attribute fails, the list stays empty and the request is
            // still returned.
            try {
                EditProfileAttribute value = new EditProfileAttribute();
                value.setId(userAddressAttribute.getId());
                value.setCloudName(userAddressAttribute.getCloudName());
                // Sends whatever getValue returns after the setAddress call above.
                value.setValue(userAddressAttribute.getValue());
                attributes.add(value);
            } catch (Exception e) {
                handleException(e);
            }
            request.setAttributes(attributes);
            savedUserAttribute = userAddressAttribute;
        } catch (Exception e) {
            handleException(e);
        }
        return request;
    }

    /**
     * Sends local broadcast for user update to refresh UI.
     */
    private void sendUserUpdate(UserData userData, int type) {
        // The broadcast action and the type extra share the name "extra_user_edit_action". Local
        // receivers get the user as a Parcelable together with the given type.
        try {
            Intent intent = new Intent("extra_user_edit_action");
            intent.putExtra("extra_user", (android.os.Parcelable) userData);
            intent.putExtra("extra_user_edit_action", type);
            localBroadcast.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void observeLoading() throws Exception{

        // Sends each loading state to handleLoadingState, and passes any exception to
        // handleException.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            try {
                handleLoadingState(loadingState);
            } catch (Exception e) {
                handleException(e);
            }

        });
    }

    private void handleLoadingState(LoadingState2 loadingState2) throws Exception {
        // States not listed here are ignored. A null state makes the switch throw, which the
        // observer's catch passes to handleException.
        switch (loadingState2) {
            case LOADING_COMPLETED:
                hideLoading();
                break;

            case CIRCULAR_LOADING:
                showLoading();
                break;

            case CIRCULAR_LOADING_COMPLETED:
                hideCircularLoading();
                break;

        }
    }

    public void onErrorDismissed() {
        
    }

    public void onRetry(int type) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any dismiss first closes an open picker dialog, so at most one dialog is showing.
        super.onClick(v);

        // Close any floating dialog (like country select dialog) if open
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (v == countryLayout || v == countryInputLayout) {
            // The country dialog opens only when countries exist. The state dialog opens even when
            // its list is empty and then shows no rows.
            if (countryList != null && countryList.size() > 0) {
                showCountryDialog(requireContext());
            }
        } else if (v == stateLayout) {
            showStateDialog(requireContext());
        } else if (v == saveButton) {
            // The view model receives whatever buildRequest returns, including null when
            // validation fails.
            viewModel.updateProfile(buildRequest());
        } else if (v == cancelButton) {
            // Cancel button → just go back
            requireActivity().onBackPressed();
        }
    }

    /**
     * Builds a new dialog on every open. It starts from a full copy of countryList, and typing
     * more than one character narrows the list. countryList must be non-null, which onClick
     * checks.
     */
    public void showCountryDialog(Context context) {

        dialog = new Dialog(context);

        dialog.setContentView(LayoutIds.layout_country);

        dialogRecycler = dialog.findViewById(IdRes.recycler);

        closeDialogButton = dialog.findViewById(IdRes.ivCancel);

        searchEditText = dialog.findViewById(IdRes.etSearch);

        searchIcon = dialog.findViewById(IdRes.ivsearch);

        filteredCountries = new ArrayList<>();

        filteredCountries.clear();
        filteredCountries.addAll(countryList);

        adapter = new LocationAdapter(requireContext(), filteredCountries, null);

        dialogRecycler.setAdapter(adapter);

        dialogRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), 1);

        divider.setDrawable(ContextCompat.getDrawable(requireContext(), DrawableRes.divider_leaderboard_item));

        dialogRecycler.addItemDecoration(divider);

        dialogRecycler.addOnItemTouchListener(new RecyclerTouchListener(requireContext(), dialogRecycler, new RecyclerTouchListener.OnItemClickListener() {

            // Stored on this listener, so only the first tap in each dialog is handled. A new
            // dialog gets a new listener and a new flag.
            public boolean clicked = false;

            @Override
            public void onItemClick(View view, int position) {

                if (!clicked) {
                    clicked = true;

                    // Rows with an empty country code change nothing, but the dialog is still
                    // dismissed.
                    if(!TextUtils.isEmpty(filteredCountries.get(position).getCode())) {
                        countryInputLayout.getEditText().setText(filteredCountries.get(position).getName());

                        countryErrorView.setVisibility(View.GONE);

                        // Update address model with selected country details
                        address.setCountryId(filteredCountries.get(position).getId());
                        address.setCountryName(filteredCountries.get(position).getName());

                        // States for the new country are requested. Any earlier state pick is
                        // cleared so it cannot be sent with the wrong country.
                        viewModel.loadStates(filteredCountries.get(position).getId().toString());

                        if (stateList != null) {
                            // stateList is set to an empty list until observeStates delivers a new
                            // one. Because empty deliveries are ignored, a country with no states
                            // leaves the picker empty.
                            stateList = new ArrayList<>();
                            // Id 0 counts as "no id" in buildRequest, so the state must be picked
                            // again.
                            address.setStateId(0);
                            address.setStateName(null);
                            stateInputLayout.getEditText().setText("");
                        }
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        closeDialogButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        }));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("", s.toString());

                String filterString = s.toString();
                // Fewer than two characters restore the full list. For example, typing "in" keeps
                // every country whose lower-cased name contains "in". Both branches below set the
                // same kind of adapter, and an empty result shows an empty list.
                if (filterString.length() > 1) {

                    searchIcon.setVisibility(View.GONE);

                    filteredCountries = new ArrayList<>();
                    filteredCountries = filterCountries(filterString);

                    if (filteredCountries.size() > 0) {

                        adapter = new LocationAdapter(requireContext(), filteredCountries, null);

                        dialogRecycler.setAdapter(adapter);

                        adapter.refresh();

                    } else {

                        adapter = new LocationAdapter(requireContext(), filteredCountries, null);

                        dialogRecycler.setAdapter(adapter);

                        adapter.refresh();

                    }

                } else {

                    searchIcon.setVisibility(View.VISIBLE);

                    // filteredCountries is always a separate list here, either the copy made at
                    // open or a filterCountries result, so clearing it leaves countryList intact.
                    filteredCountries.clear();

                    filteredCountries.addAll(countryList);

                    adapter = new LocationAdapter(requireContext(), filteredCountries, null);

                    dialogRecycler.setAdapter(adapter);

                    adapter.refresh();

                }
            }
        });

        dialog.show();

        // The dialog is the screen width from Utilities.getWidth minus 100 pixels wide and wraps
        // its content. The window background is made transparent so the rounded drawable's corners
        // show.
        dialog.getWindow().setLayout(Utilities.getWidth(context) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(context, DrawableRes.rounded_corner_for_dialog));

    }

    /**
     * Case-insensitive substring match using Locale.ROOT lower-casing, kept in countryList order.
     * It returns a new list and never changes countryList.
     */
    public final ArrayList<CountryCode> filterCountries(String text) {

        ArrayList<CountryCode> filteredList = new ArrayList<>();

        for (int i = 0; i < countryList.size(); i++) {

            if (countryList.get(i).getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {

                filteredList.add(countryList.get(i));

            }
        }
        return filteredList;
    }

    /**
     * Same layout as the country dialog, with a state title. It copies stateList, so stateList
     * must not be null; setupViews sets it and a country pick replaces it. There is no one-tap
     * guard, so each tap dismisses the dialog.
     */
    public void showStateDialog(Context context) {

        dialog = new Dialog(context);

        dialog.setContentView(LayoutIds.layout_country);

        dialogRecycler = dialog.findViewById(IdRes.recycler);

        closeDialogButton = dialog.findViewById(IdRes.ivCancel);

        dialogTitle = dialog.findViewById(IdRes.tvTitle);

        dialogTitle.setText(ContextCompat.getString(requireContext(), StringIds.select) + " " + ContextCompat.getString(requireContext(), StringIds.state));

        searchEditText = dialog.findViewById(IdRes.etSearch);

        searchIcon = dialog.findViewById(IdRes.ivsearch);

        filteredStates = new ArrayList<>();

        filteredStates.addAll(stateList);

        adapter = new LocationAdapter(requireContext(), null, filteredStates);

        dialogRecycler.setAdapter(adapter);

        dialogRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), 1);

        divider.setDrawable(ContextCompat.getDrawable(requireContext(), DrawableRes.divider_leaderboard_item));

        dialogRecycler.addItemDecoration(divider);

        dialogRecycler.addOnItemTouchListener(new RecyclerTouchListener(requireContext(), dialogRecycler, new RecyclerTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // A row with an empty name changes nothing, but the dialog still closes.
                if (!TextUtils.isEmpty(filteredStates.get(position).getName())) {

                    stateErrorView.setVisibility(View.GONE);
                    String statename = Utilities.capitalizeFirstCharacter(filteredStates.get(position).getName());

                    stateInputLayout.getEditText().setText(statename);

                    stateInputLayout.getEditText().setError(null);

                    // A row with a non-zero id stores that id and the raw name. Otherwise the name
                    // passed through Utilities.capitalizeFirstCharacter is stored together with
                    // the row's id, which buildRequest treats as a name-only state when it is null
                    // or 0.
                    if (filteredStates.get(position).getId() != 0) {
                        address.setStateId(filteredStates.get(position).getId());
                        address.setStateName(filteredStates.get(position).getName());

                    } else if (!TextUtils.isEmpty(filteredStates.get(position).getName())) {
                        address.setStateName(Utilities.capitalizeFirstCharacter(filteredStates.get(position).getName()));
                        address.setStateId(filteredStates.get(position).getId());
                    }
                }

                dialog.dismiss();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        closeDialogButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("", s.toString());

                String filterString = s.toString();

                // Matching uses the trimmed text. For example, " tex" is matched as "tex".
                if (filterString.length() > 1) {

                    searchIcon.setVisibility(View.GONE);

                    filteredStates = new ArrayList<>();

                    filteredStates = filterStates(filterString.trim());

                    if (filteredStates.size() > 0) {

                        adapter = new LocationAdapter(requireContext(), null, filteredStates);

                        dialogRecycler.setAdapter(adapter);

                        adapter.refresh();

                    } else {

                        // No match: offer the typed text as a state
                        StateModel model = new StateModel(filterString);

                        filteredStates.add(model);

                        adapter = new LocationAdapter(requireContext(), null, filteredStates);

                        dialogRecycler.setAdapter(adapter);

                        adapter.refresh();

                    }
                } else {

                    searchIcon.setVisibility(View.VISIBLE);

                    // After a search, filteredStates is a fresh list from filterStates, and at
                    // open it is a copy. Clearing it therefore never empties stateList.
                    filteredStates.clear();

                    filteredStates.addAll(stateList);

                    adapter = new LocationAdapter(requireContext(), null, filteredStates);

                    dialogRecycler.setAdapter(adapter);

                    adapter.refresh();

                }
            }
        });

        dialog.show();

        dialog.getWindow().setLayout(Utilities.getWidth(context) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(context, DrawableRes.rounded_corner_for_dialog));

    }

    /**
     * Same matching as filterCountries, but over stateList. It returns a new list, which is empty
     * when nothing matches.
     */
    public final ArrayList<StateModel> filterStates(String text) {

        ArrayList<StateModel> filteredList = new ArrayList<>();

        for (int i = 0; i < stateList.size(); i++) {

            if (stateList.get(i).getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {

                filteredList.add(stateList.get(i));

            }
        }

        return filteredList;

    }

}
