/*
 * Shows a list of profile attributes as editable rows in a RecyclerView and writes the user's
 * edits straight back into the same UserProfileAttribute objects. getItemViewType maps each
 * attribute's type string, plus the key "birthdate" for dates, to an integer. onCreateViewHolder
 * inflates a layout and holder for that integer, and onBindViewHolder fills the holder and
 * attaches watchers and listeners for the row. Text, text-area and phone rows copy typed text into
 * the attribute as it changes, and radio rows mark the chosen option. Choice, dropdown and address
 * rows pass clicks to the AttributeClickListener so the caller can open its own picker. The list
 * is held by reference, so the caller sees every edit in its own list.
 */
package settings.profile.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.AppHelper;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.usergroups.ProfileViewModel;

import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.views.CustomBirthdayDatePickerEditText;
import com.cybenex.settings.views.CustomDatePickerEditText;
import com.cybenex.settings.views.CustomEditProfileRadioGroup;
import com.cybenex.settings.views.CustomPhoneNumber;
import com.cybenex.settings.views.CustomProfileAddress;
import com.cybenex.settings.views.CustomProfileEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;
import java.util.Iterator;

import picker.PickerHelper;
import theme.ThemeUtils;

/**
 * The Class ProfileAttributeAdapter which will display the text server values
 * based on the data type from Server
 */
public class ProfileAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, stored by reference and changed in place by the watchers and listeners
     * below; getItemCount and every bind read it by index.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public Context context;
    /**
     * Receives row clicks from choice, dropdown and address rows, together with the row's
     * bind-time index.
     */
    public AttributeClickListener listener;
    /**
     * This field, lifecycleOwner and pickerHelper are only passed on to CustomPhoneNumber.bind for
     * phone rows.
     */
    public ProfileViewModel dataSource;
    public LifecycleOwner lifecycleOwner;
    public PickerHelper pickerHelper;
    /**
     * Handed to each phone row's bind, so all phone rows draw on the same list.
     */
    public ArrayList<CountryCode> countryCodes;


    /**
     * The constructor for ProfileAttributeAdapter class
     *
     * @param attributes     holds the complete list from server
     * @param context        holds the caller context
     * @param listener       holds the callback listener
     * @param dataSource,    the view model for the UI Screen
     * @param lifecycleOwner going to pass the parameter.
     * @param pickerHelper,  passed on to the phone number view.
     * @param countryCodes   the country codes for the phone number view
     */
    public ProfileAttributeAdapter(ArrayList<UserProfileAttribute> attributes,
                                   Context context,
                                   AttributeClickListener listener,
                                   ProfileViewModel dataSource,
                                   LifecycleOwner lifecycleOwner,
                                   PickerHelper pickerHelper,
                                   ArrayList<CountryCode> countryCodes) {
        // Each argument is kept as given, with no copy or null check, so later changes the caller
        // makes to these lists show up on the next bind.
        this.attributes = attributes;
        this.countryCodes = countryCodes;
        this.context = context;
        this.listener = listener;
        this.dataSource = dataSource;
        this.lifecycleOwner = lifecycleOwner;
        this.pickerHelper = pickerHelper;
    }


    /**
     * Will bind UI data to corresponding UI controls based on the data type.
     *
     * @param holder   holds the ViewHolder object
     * @param position holds the position of the item
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every branch runs inside one try; an exception is printed by the catch below, and the
        // rest of that row's setup is skipped.
        try {
            // The integer comes from getItemViewType, so these case labels must match the numbers
            // it returns and the ones onCreateViewHolder switches on.
            int type = getItemViewType(position);

            switch (type) {

                // For TEXTINPUT type
                case 0: {
                    final DefaultEditTextViewHolder defaultEditTextViewHolder = (DefaultEditTextViewHolder) holder;

                    // The holder may be recycled from another row, and its old watcher still
                    // writes to that row's index. Removing it before setData keeps the new row's
                    // text from being copied into the previously bound attribute.
                    if (defaultEditTextViewHolder.textWatcher != null) {
                        defaultEditTextViewHolder.profileText.getEditText().removeTextChangedListener(defaultEditTextViewHolder.textWatcher);
                    }
                    defaultEditTextViewHolder.profileText.setData(attributes.get(position));

                    // The watcher copies the view's whole text into both value and displayValue
                    // after every edit, so the attribute always matches what is on screen.
                    defaultEditTextViewHolder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(defaultEditTextViewHolder.profileText.getText());
                            attributes.get(position).setDisplayValue(defaultEditTextViewHolder.profileText.getText());
                        }
                    };
                    // The watcher is attached only after setData has filled the field, and its
                    // reference is kept on the holder so the next bind can remove it.
                    defaultEditTextViewHolder.profileText.getEditText().addTextChangedListener(defaultEditTextViewHolder.textWatcher);

                    // Losing focus hides the hint, clears the focused state and runs validate with
                    // the attribute's key and name. Gaining focus shows the hint again.
                    defaultEditTextViewHolder.profileText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // The position used here is the one captured when the row was bound,
                            // not read again when focus changes.
                            if (!hasFocus && position != -1) {
                                defaultEditTextViewHolder.profileText.getHintTextView().setVisibility(View.GONE);
                                defaultEditTextViewHolder.profileText.setFocused(false);
                                defaultEditTextViewHolder.profileText.validate(defaultEditTextViewHolder.profileText.getEditText(),
                                        attributes.get(position).getKey(),
                                        attributes.get(position).getName());
                            } else {
                                defaultEditTextViewHolder.profileText.getHintTextView().setVisibility(View.VISIBLE);
                                defaultEditTextViewHolder.profileText.setFocused(true);
                            }
                        }
                    });

                    break;
                }
                case 1: {
                    // A TEXTAREA row: same steps as the TEXT case, using the second holder class
                    // with the same layout.
                    final EditTextViewHolder editTextViewHolder = (EditTextViewHolder) holder;
                    if (editTextViewHolder.textWatcher != null) {
                        editTextViewHolder.profileText.getEditText().removeTextChangedListener(editTextViewHolder.textWatcher);
                    }
                    editTextViewHolder.profileText.setData(attributes.get(position));
                    editTextViewHolder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(editTextViewHolder.profileText.getText());
                            attributes.get(position).setDisplayValue(editTextViewHolder.profileText.getText());
                        }
                    };
                    editTextViewHolder.profileText.getEditText().addTextChangedListener(editTextViewHolder.textWatcher);

                    editTextViewHolder.profileText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus && position != -1) {
                                editTextViewHolder.profileText.getHintTextView().setVisibility(View.GONE);
                                editTextViewHolder.profileText.setFocused(false);
                                editTextViewHolder.profileText.validate(editTextViewHolder.profileText.getEditText(),
                                        attributes.get(position).getKey(),
                                        attributes.get(position).getName());
                            } else {
                                editTextViewHolder.profileText.getHintTextView().setVisibility(View.VISIBLE);
                                editTextViewHolder.profileText.setFocused(true);
                            }
                        }
                    });

                    break;
                }
                case 2: {
                    final TextViewHolder textViewHolder = (TextViewHolder) holder;
                    // Stays null unless at least one selected option has a non-empty name; a null
                    // value makes the prompt text show below.
                    String mTextChoice = null;

                    if (!TextUtils.isEmpty(attributes.get(position).getName())) {

                        // A mandatory row gets " *" added to its name, and the result goes to
                        // ThemeUtils.colorText with "*" and Color.RED. Other rows show the bare
                        // name.
                        if (attributes.get(position).isMandatory()) {
                            String title = !attributes.get(position).isMandatory() ?

                                    attributes.get(position).getName() :

                                    attributes.get(position).getName() + " *";
                            // Calling color text to color the satrik
                            // symbol
                            textViewHolder.titleText.setText(ThemeUtils.colorText(title, "*", Color.RED));
                        } else {
                            textViewHolder.titleText.setText(attributes.get(position).getName());
                        }

                        if ((attributes.get(position).getOptions() != null)
                                && (!attributes.get(position).getOptions().isEmpty())) {

                            // Only selected options with non-empty names are joined, in option
                            // order, separated by commas with no space. For example, options A
                            // (selected), B (not selected) and C (selected) produce "A,C".
                            Iterator<UserProfileAttribute> iterator = attributes.get(position).getOptions().iterator();

                            while (iterator.hasNext()) {
                                UserProfileAttribute attribute = iterator.next();

                                if (attribute.isSelected()) {
                                    if (!TextUtils.isEmpty(attribute.getName())) {
                                        if (!TextUtils.isEmpty(mTextChoice)) {
                                            mTextChoice = mTextChoice + "," + attribute.getName();
                                        } else {
                                            mTextChoice = attribute.getName();
                                        }
                                    }
                                }
                            }
                        }
                        // When there is a choice, the error line is cleared and the joined names
                        // are shown. Otherwise the row shows the select_the_item string formatted
                        // with the attribute's name.
                        if (!TextUtils.isEmpty(mTextChoice)) {
                            textViewHolder.showError(textViewHolder, null);

                            textViewHolder.contentText.setText(mTextChoice);
                        } else {
                            textViewHolder.contentText.setText(context.getString(StringIds.select_the_item, attributes.get(position).getName()));
                        }

                    }

                    // The click hands the attribute and the bind-time index to the caller, which
                    // does the actual choosing.
                    textViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });

                    // Both branches set the error, so a recycled holder never keeps a message from
                    // another row. The message is shown when isRequired() returns true.
                    if (attributes.get(position).isRequired()) {
                        textViewHolder.showError(textViewHolder, context.getString(StringIds.label_is_required, attributes.get(position).getName()));
                    } else {
                        textViewHolder.showError(textViewHolder, null);
                    }

                    break;
                }
                case 3: {

                    final DatePickerViewHolder datePickerViewHolder = (DatePickerViewHolder) holder;
                    // The attribute is given to the picker before the name check, so even an
                    // unnamed date row is linked to its data.
                    datePickerViewHolder.datePicker.setAttribute(attributes.get(position));
                    // The label and the stored date are only filled in when the attribute has a
                    // name. The hint and the error below are set in both cases.
                    if (!TextUtils.isEmpty(attributes.get(position).getName())) {

                        datePickerViewHolder.datePicker.setLabel(attributes.get(position));

                        datePickerViewHolder.datePicker.setDateToEditText(attributes.get(position));
                    }

                    datePickerViewHolder.datePicker.setHint(attributes.get(position));

                    // The error is either set from label_is_required or cleared, so a recycled
                    // picker never keeps another row's message.
                    if (attributes.get(position).isRequired()) {
                        datePickerViewHolder.datePicker.setError(context.getString(StringIds.label_is_required, attributes.get(position).getName()));
                    } else {
                        datePickerViewHolder.datePicker.setError(null);
                    }

                    break;
                }
                case 30: {

                    // Birthday rows (DATE type with key "birthdate") follow the same order as the
                    // date case, but the date goes to spinners through setDateToSpinners.
                    final BirthdayViewHolder birthdayViewHolder = (BirthdayViewHolder) holder;
                    birthdayViewHolder.birthdayPicker.setAttribute(attributes.get(position));
                    if (!TextUtils.isEmpty(attributes.get(position).getName())) {

                        birthdayViewHolder.birthdayPicker.setLabel(attributes.get(position));

                        birthdayViewHolder.birthdayPicker.setDateToSpinners(attributes.get(position));
                    }

                    birthdayViewHolder.birthdayPicker.setHint(attributes.get(position));

                    if (attributes.get(position).isRequired()) {
                        birthdayViewHolder.birthdayPicker.setError(context.getString(StringIds.label_is_required, attributes.get(position).getName()));
                    } else {
                        birthdayViewHolder.birthdayPicker.setError(null);
                    }

                    break;
                }
                case 4: {
                    final DropdownViewHolder dropdownViewHolder = (DropdownViewHolder) holder;
                    String mTextChoice = null;
                    // Everything up to the click listener depends on a non-empty name. An unnamed
                    // row gets only the click handler and the error.
                    if (!TextUtils.isEmpty(attributes.get(position).getName())) {

                        // The "visible to everyone" label is shown or hidden on each bind, so a
                        // recycled holder matches the new attribute.
                        if (attributes.get(position).isVisibleToEveryone()) {
                            dropdownViewHolder.visibleToEveryoneText.setVisibility(View.VISIBLE);
                        } else {
                            dropdownViewHolder.visibleToEveryoneText.setVisibility(View.GONE);
                        }

                        // With options present, the selected option names are joined as in the
                        // CHOICE case. Without options, the raw value is shown instead. For
                        // example, an attribute with no options and value "Sales" shows "Sales".
                        if ((attributes.get(position).getOptions() != null)
                                && (!attributes.get(position).getOptions().isEmpty())) {

                            Iterator<UserProfileAttribute> iterator = attributes.get(position).getOptions().iterator();
                            while (iterator.hasNext()) {
                                UserProfileAttribute attribute = iterator.next();
                                if (attribute.isSelected()) {
                                    if (!TextUtils.isEmpty(attribute.getName())) {
                                        if (!TextUtils.isEmpty(mTextChoice)) {
                                            mTextChoice = mTextChoice + "," + attribute.getName();
                                        } else {
                                            mTextChoice = attribute.getName();
                                        }
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(attributes.get(position).getValue())) {
                            mTextChoice = attributes.get(position).getValue();
                        }

                        // A non-empty choice clears the error line and is shown. An empty one
                        // shows the select_the_item prompt built from the attribute's name.
                        if (!TextUtils.isEmpty(mTextChoice)) {
                            dropdownViewHolder.showError(dropdownViewHolder, null);
                            dropdownViewHolder.contentText.setText(mTextChoice);
                        } else {
                            dropdownViewHolder.contentText.setText(context.getString(StringIds.select_the_item, attributes.get(position).getName()));
                        }

                        // Only mandatory rows get the red-star title and can show the supervisor
                        // switch. Other rows get a plain title and a hidden switch.
                        if (attributes.get(position).isMandatory()) {
                            String title = !attributes.get(position).isMandatory() ?

                                    attributes.get(position).getName() :

                                    attributes.get(position).getName() + " *";

                            dropdownViewHolder.titleText.setText(ThemeUtils.colorText(title, "*", Color.RED));

                            // Report rows also show the supervisor switch
                            if (AppHelper.isReportRole(attributes.get(position).getKey())) {

                                // The old listener is removed first, because setChecked would
                                // otherwise fire it and change the supervisor flag of the row the
                                // holder was last bound to.
                                dropdownViewHolder.supervisorSwitch.setOnCheckedChangeListener(null);
                                // getSupervisor can be null; a null flag is treated the same as
                                // false.
                                if ((attributes.get(position).getSupervisor() != null) &&
                                        (attributes.get(position).getSupervisor())) {
                                    dropdownViewHolder.supervisorSwitch.setChecked(true);


                                    // With the supervisor flag on, the prompt replaces any choice
                                    // shown above, even if the attribute still has a value.
                                    dropdownViewHolder.contentText.setText(context.getString(StringIds.select_the_item, attributes.get(position).getName()));
                                } else {
                                    dropdownViewHolder.supervisorSwitch.setChecked(false);
                                }

                                dropdownViewHolder.supervisorSwitch.setVisibility(View.VISIBLE);
                                dropdownViewHolder.supervisorSwitch.setText(context.getString(StringIds.has_no_supervisor));

                                // The listener is attached only after the checked state has been
                                // set, so setting the state during bind never runs it.
                                dropdownViewHolder.supervisorSwitch
                                        .setOnCheckedChangeListener(new CompoundButton
                                                .OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                // Turning the switch on sets the flag, clears value
                                                // and displayValue, shows the prompt again and hides
                                                // the error.
                                                if (isChecked) {
                                                    attributes.get(position).setSupervisor(true);
                                                    dropdownViewHolder.contentText.setText(context.getString(StringIds.select_the_item, attributes.get(position).getName()));
                                                    attributes.get(position).setValue(null);
                                                    attributes.get(position).setDisplayValue(null);
                                                    dropdownViewHolder.showError(dropdownViewHolder, null);

                                                } else {
                                                    // Turning it off only clears the flag. The prompt
                                                    // text stays until the user picks a value or the row
                                                    // is bound again.
                                                    attributes.get(position).setSupervisor(false);
                                                }
                                            }
                                        });
                            } else {
                                // Mandatory rows whose key is not a report role hide the switch,
                                // which a recycled holder may have shown.
                                dropdownViewHolder.supervisorSwitch.setVisibility(View.GONE);
                            }
                        } else {
                            // Non-mandatory rows never show the switch, whatever their key.
                            dropdownViewHolder.supervisorSwitch.setVisibility(View.GONE);
                            // This textview will show title when the item
                            // is not mandatory
                            dropdownViewHolder.titleText.setText(attributes.get(position).getName());
                        }
                    }


                    // The click reaches the listener unless the supervisor flag is TRUE and the
                    // row is mandatory. A null flag passes, because Boolean.TRUE.equals(null) is
                    // false. A non-mandatory row with the flag TRUE also passes.
                    dropdownViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ignore clicks while a required row is marked as having no supervisor
                            if ((!Boolean.TRUE.equals(attributes.get(position).getSupervisor())) || (!attributes.get(position).isMandatory())) {
                                listener.onAttributeClick(attributes.get(position), position);
                            }


                        }
                    });

                    // This runs last, so a required row shows its message even when the code above
                    // has already cleared the error for a non-empty choice.
                    if (attributes.get(position).isRequired()) {
                        dropdownViewHolder.showError(dropdownViewHolder, context.getString(StringIds.label_is_required, attributes.get(position).getName()));
                    } else {
                        dropdownViewHolder.showError(dropdownViewHolder, null);
                    }

                    break;
                }
                case 5: {
                    final PhoneViewHolder phoneViewHolder = (PhoneViewHolder) holder;

                    // Both watchers from the holder's previous row are removed before bind refills
                    // the views. Without this, the new row's number or code would be written into
                    // the old row's attribute.
                    if (phoneViewHolder.numberWatcher != null) {
                        phoneViewHolder.phoneNumber.getEditText().removeTextChangedListener(phoneViewHolder.numberWatcher);
                    }
                    if (phoneViewHolder.codeWatcher != null) {
                        phoneViewHolder.phoneNumber.getTvPhonecode().removeTextChangedListener(phoneViewHolder.codeWatcher);
                    }
                    // The phone view receives the attribute, the shared country codes and the view
                    // model with its lifecycle owner. How it shows them is decided inside
                    // CustomPhoneNumber.
                    phoneViewHolder.phoneNumber.bind(
                            attributes.get(position),
                            countryCodes,
                            dataSource,
                            lifecycleOwner,
                            pickerHelper
                            );


                    // Edits to the number field copy the phone view's getText() into both value
                    // and displayValue.
                    phoneViewHolder.numberWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(phoneViewHolder.phoneNumber.getText());
                            attributes.get(position).setDisplayValue(phoneViewHolder.phoneNumber.getText());
                        }
                    };
                    phoneViewHolder.phoneNumber.getEditText().addTextChangedListener(phoneViewHolder.numberWatcher);
                    // A change to the country-code text runs the same copy, so switching the code
                    // alone also updates the stored value.
                    phoneViewHolder.codeWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(phoneViewHolder.phoneNumber.getText());
                            attributes.get(position).setDisplayValue(phoneViewHolder.phoneNumber.getText());
                        }
                    };
                    phoneViewHolder.phoneNumber.getTvPhonecode().addTextChangedListener(phoneViewHolder.codeWatcher);

                    // Losing focus on the number field hides the hint and calls savePhoneNumber
                    // with the number field, the code view, and the attribute's key and name.
                    phoneViewHolder.phoneNumber.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus && position != -1) {

                                phoneViewHolder.phoneNumber.getHintTextView().setVisibility(View.GONE);
                                phoneViewHolder.phoneNumber.setFocused(false);
                                phoneViewHolder.phoneNumber.savePhoneNumber(phoneViewHolder.phoneNumber.getEditText(),
                                        phoneViewHolder.phoneNumber.getTvPhonecode(),
                                        attributes.get(position).getKey(),
                                        attributes.get(position).getName());

                            } else {
                                phoneViewHolder.phoneNumber.getHintTextView().setVisibility(View.VISIBLE);
                                phoneViewHolder.phoneNumber.setFocused(true);
                            }
                        }
                    });

                    // The container returned by getLlEditText gets the same handler, so focus
                    // leaving either view saves the number.
                    phoneViewHolder.phoneNumber.getLlEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus && position != -1) {

                                phoneViewHolder.phoneNumber.getHintTextView().setVisibility(View.GONE);
                                phoneViewHolder.phoneNumber.setFocused(false);
                                phoneViewHolder.phoneNumber.savePhoneNumber(phoneViewHolder.phoneNumber.getEditText(),
                                        phoneViewHolder.phoneNumber.getTvPhonecode(),
                                        attributes.get(position).getKey(),
                                        attributes.get(position).getName());

                            } else {
                                phoneViewHolder.phoneNumber.getHintTextView().setVisibility(View.VISIBLE);
                                phoneViewHolder.phoneNumber.setFocused(true);
                            }
                        }
                    });

                    break;
                }
                case 6: {
                    final RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
                    // setData runs on the first named bind of a holder and again whenever the
                    // holder is bound to another attribute. Later binds of the same attribute only
                    // refresh the error, using the required message on the group instead of the
                    // select-the-item text on the label.
                    if (!radioViewHolder.bound || radioViewHolder.boundAttribute != attributes.get(position)) {
                        // On this path a required row's select_the_item message goes on the label.
                        // Later binds of the same attribute use the group's own error instead.
                        if (attributes.get(position).isRequired()) {
                            radioViewHolder.radioGroup.getTvLabel()
                                    .setError(context.getString(StringIds.select_the_item, attributes.get(position).getName()));
                        } else {
                            radioViewHolder.radioGroup.getTvLabel()
                                    .setError(null);
                        }

                        if (!TextUtils.isEmpty(attributes.get(position).getName())) {

                            radioViewHolder.radioGroup.setData(attributes.get(position));

                            // bound is set only after setData has run, so an unnamed attribute
                            // never counts as bound and goes through this path again on every
                            // bind.
                            radioViewHolder.bound = true;
                            // The check above compares references with !=, so a new but equal
                            // attribute object still counts as a different attribute and gets
                            // setData again.
                            radioViewHolder.boundAttribute = attributes.get(position);
                        }
                    } else {
                        if (attributes.get(position).isRequired()) {
                            radioViewHolder.radioGroup.
                                    setError(context.getString(StringIds.label_is_required, attributes.get(position).getName()));
                        } else {
                            radioViewHolder.radioGroup.setError(null);
                        }
                    }

                    break;
                }

                case 7: {
                    final AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
                    // The address view is refilled and its error cleared before the click targets
                    // are wired up.
                    addressViewHolder.addressView.setData(attributes.get(position));
                    addressViewHolder.addressView.setError(null);
                    // The edit view, the title and the text all send the same callback, so a tap
                    // on any part of the row opens the caller's address editing.
                    addressViewHolder.addressView.getEditView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });
                    addressViewHolder.addressView.getTitleTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });
                    addressViewHolder.addressView.getTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });
                    // Set after the clear above, so only required rows end the bind with a
                    // message.
                    if (attributes.get(position).isRequired()) {
                        addressViewHolder.addressView.setError(context.getString(StringIds.label_is_required, attributes.get(position).getName()));

                    } else {
                        addressViewHolder.addressView.setError(null);
                    }

                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is only printed; the row stays as the steps before the failure left
            // it.
            e.printStackTrace();
        }

    }

    /**
     * This callback will used to create view holder that is views.
     *
     * @param parent   input value of type ViewGroup
     * @param viewType viewType holds the view type of the row
     * @see RecyclerView.ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Checking the view type and returning corresponding view holder.
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, so each number returned there needs a case here.
        // Anything else, including -1, uses the default case.
        switch (viewType) {
            case 0:
                // TEXT and TEXTAREA share one layout; only the holder class differs, and both make
                // the field multi-line.
                View textInputView = inflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new DefaultEditTextViewHolder(textInputView);
            case 1:
                View editTextView = inflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new EditTextViewHolder(editTextView);
            case 2:
            case 4:
                // CHOICE and DROPDOWN inflate the same layout. The dropdown holder also looks up
                // the supervisor switch and the visibility label in it.
                View view = inflater.inflate(LayoutIds.row_profile_text_layout, parent, false);
                if (viewType == 4) {
                    return new DropdownViewHolder(view);
                } else {
                    return new TextViewHolder(view);
                }
            case 3:
                View datePickerView = inflater.inflate(LayoutIds.row_profile_datepicker_edittext_layout, parent, false);
                return new DatePickerViewHolder(datePickerView);
            case 30:
                // 30 is the birthday date case: a DATE attribute whose key is "birthdate".
                View birthdayView = inflater.inflate(LayoutIds.row_profile_birthday_datepicker_edittext_layout, parent, false);
                return new BirthdayViewHolder(birthdayView);
            case 5:
                View phoneView = inflater.inflate(LayoutIds.row_phone_number_profile, parent, false);
                return new PhoneViewHolder(phoneView);
           case 6:
                View radioGroupView = inflater.inflate(LayoutIds.row_edit_profile_radiogroup_layout, parent, false);
                return new RadioViewHolder(radioGroupView);

            case 7:
                View addressView = inflater.inflate(LayoutIds.row_edit_profile_address, parent, false);

                return new AddressViewHolder(addressView);

            default:
                // Covers -1, which getItemViewType returns for an empty type. onBindViewHolder has
                // no case for -1, so such a row keeps its inflated layout and gets no data.
                View v = inflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new DefaultEditTextViewHolder(v);
        }
    }

    /**
     * Get the number of profile attributes.
     *
     * @return count of attributes.
     * @see RecyclerView.Adapter
     */
    @Override
    public int getItemCount() {
        // Read on every layout pass; the caller must not set the list to null, because size() is
        // called here with no check.
        return attributes.size();
    }

    /**
     * Gets the id of the item at the specified position.
     *
     * @param position The position of the item whose id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the row index, so an attribute that moves to another index gets a different
        // id.
        return position;
    }

    /**
     * Getting the view type from the type of the attribute.
     *
     * @param position to get the item value.
     * @return view type which is integer
     * @see RecyclerView.ViewHolder
     */
    @Override
    public int getItemViewType(int position) {

        // -1 is returned only when the list is null or empty, or the attribute's type is null or
        // empty.
        int viewType = -1;

        // The size check does not guard the index itself; callers pass positions below
        // getItemCount.
        if ((attributes != null) && (!attributes.isEmpty()) &&
                (!TextUtils.isEmpty(attributes.get(position).getType()))) {

            if ("TEXT".equals(attributes.get(position).getType())) {

                viewType = 0;

            } else if ("TEXTAREA".equals(attributes.get(position).getType())) {

                viewType = 1;

            } else if ("CHOICE".equals(attributes.get(position).getType())) {
                viewType = 2;
            } else if ("DATE".equals(attributes.get(position).getType()) &&
                    !"birthdate".equals(attributes.get(position).getKey())) {

                // DATE rows split on the key: "birthdate" gives 30 (spinner birthday row), any
                // other key gives 3 (date picker row).
                viewType = 3;
            } else if ("DATE".equals(attributes.get(position).getType()) &&
                    "birthdate".equals(attributes.get(position).getKey())) {
                viewType = 30;
            } else if ("DROPDOWN".equals(attributes.get(position).getType())) {
                viewType = 4;
            }else if ("PHONE".equals(attributes.get(position).getType())) {
                viewType = 5;
            }  else if ("RADIO".equals(attributes.get(position).getType())) {
                viewType = 6;
            }  else if ("ADDRESS".equals(attributes.get(position).getType())) {
                viewType = 7;
            }
            else {
                // Any other non-empty type string, for example "NUMBER", is shown as a plain TEXT
                // row.
                viewType = 0;
            }

        }

        return viewType;
    }

// Inner class

    /**
     * The EditTextViewHolder class which will hold the UI widgets views and
     * returning to the super class method to get the view objects.
     */
    public class DefaultEditTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for TEXT rows and for the default layout. textWatcher remembers the watcher from
         * the last bind so it can be removed before the holder is rebound.
         */
        public View rootView;
        public CustomProfileEditText profileText;
        public TextWatcher textWatcher;

        public DefaultEditTextViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            profileText = itemView.findViewById(IdRes.customProfileEditText);

            // The field is made multi-line once, when the holder is created, rather than on every
            // bind.
            if (profileText.getEditText() != null) {
                profileText.getEditText().setSingleLine(false);
            }
        }
    }
    /**
     * Holder for TEXTAREA rows; its fields and constructor are the same as
     * DefaultEditTextViewHolder.
     */
    public class EditTextViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CustomProfileEditText profileText;
        public TextWatcher textWatcher;

        public EditTextViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            profileText = itemView.findViewById(IdRes.customProfileEditText);

            if (profileText.getEditText() != null) {
                profileText.getEditText().setSingleLine(false);
            }
        }
    }

    // TextView view holder
    public class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for CHOICE rows: a title, a content line, an error line hidden at creation, and a
         * next arrow that is always visible.
         */
        public View rootView;
        public TextView errorText;
        public TextView titleText;
        public TextView contentText;
        public ImageView nextIcon;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(IdRes.tvTextTitle);
            errorText = itemView.findViewById(IdRes.tvErrorMessage);
            contentText = itemView.findViewById(IdRes.tvTextContent);
            nextIcon = itemView.findViewById(IdRes.ivNext);
            nextIcon.setVisibility(View.VISIBLE);
            // Hiding the error text
            errorText.setVisibility(View.GONE);
        }

        /**
         * Every call in this adapter passes the holder itself, so this sets the error on that
         * holder's own error line.
         */
        public void showError(TextViewHolder holder, String value) {
            holder.setErrorText(value);
        }


        /**
         * Set the error text
         *
         * @param error value which is string
         */
        public final void setErrorText(String error) {
            // A null or empty message hides the error line. Any other message shows it with that
            // text.
            if (TextUtils.isEmpty(error)) {
                errorText.setVisibility(View.GONE);
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
            }
        }
    }

    // Phone view holder

    public class PhoneViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public CustomPhoneNumber phoneNumber;
        /**
         * The adapter replaces and removes these two watchers on each bind; they start as null for
         * a new holder.
         */
        public TextWatcher numberWatcher;
        public TextWatcher codeWatcher;



        public PhoneViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            phoneNumber = itemView.findViewById(IdRes.customPhoneNumberEditText);

            // Only the number field is made multi-line; the code view is left unchanged.
            if (phoneNumber.getEditText() != null) {
                phoneNumber.getEditText().setSingleLine(false);
            }
        }
    }

    // Dropdownlist view holder
    public class DropdownViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView errorText;
        public TextView visibleToEveryoneText;
        public TextView titleText;
        public TextView contentText;
        public ImageView nextIcon;
        /**
         * Shown only by the dropdown bind for mandatory rows with a report-role key. It is hidden
         * here so new holders start without it.
         */
        public Switch supervisorSwitch;

        public DropdownViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(IdRes.tvTextTitle);
            errorText = itemView.findViewById(IdRes.tvErrorMessage);
            contentText = itemView.findViewById(IdRes.tvTextContent);
            nextIcon = itemView.findViewById(IdRes.ivNext);
            supervisorSwitch = itemView.findViewById(IdRes.supervisorSwitch);
            visibleToEveryoneText = itemView.findViewById(IdRes.tvVisibleToEveryone);

            // The arrow is always shown; the switch, the visibility label and the error line start
            // hidden until a bind turns them on.
            nextIcon.setVisibility(View.VISIBLE);

            supervisorSwitch.setVisibility(View.GONE);

            visibleToEveryoneText.setVisibility(View.GONE);

            // Hiding the error text
            errorText.setVisibility(View.GONE);
        }

        /**
         * Same pattern as TextViewHolder.showError; the adapter always passes the holder itself.
         */
        public void showError(DropdownViewHolder holder, String value) {
            holder.setErrorText(value);
        }

        /**
         * Set the error text
         *
         * @param error value which is string
         */
        private void setErrorText(String error) {
            if (TextUtils.isEmpty(error)) {
                errorText.setVisibility(View.GONE);
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
            }
        }
    }

    /**
     * Holder for ADDRESS rows; the adapter reaches the address's edit, title and text views
     * through the custom view's getters.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CustomProfileAddress addressView;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            addressView = itemView.findViewById(IdRes.customProfileAddress);

            // The address text is multi-line, so a long address wraps.
            if (addressView.getTextView() != null) {
                addressView.getTextView().setSingleLine(false);
            }
        }
    }



    /**
     * The DatePickerViewHolder class for displaying the date picker
     * edittext field
     */
    public class DatePickerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CustomDatePickerEditText datePicker;

        public DatePickerViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // Both lookups are checked for null before the watcher is added, so a layout without
            // these views leaves only the null field.
            datePicker = itemView.findViewById(IdRes.customDatePickerEditText);

            if (datePicker != null) {
                if (datePicker.getEditText() != null) {

                    datePicker.getEditText().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }
            }
        }
    }

    /**
     * Holder for birthday rows. It is looked up under the same id as the date picker, but inside
     * the birthday layout inflated for type 30.
     */
    public class BirthdayViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CustomBirthdayDatePickerEditText birthdayPicker;

        public BirthdayViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            birthdayPicker = itemView.findViewById(IdRes.customDatePickerEditText);
        }
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CustomEditProfileRadioGroup radioGroup;
        /**
         * Together with boundAttribute, lets onBindViewHolder skip setData when the holder is
         * rebound to the same attribute object.
         */
        public boolean bound;
        public UserProfileAttribute boundAttribute;

        public RadioViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            radioGroup = itemView.findViewById(IdRes.radioGroup);

            // The listener is attached once per holder and reads the current adapter position on
            // each change, so it always updates the row the holder shows at that moment.
            if (radioGroup.getRadioGroup() != null) {
                radioGroup.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                        // An attribute with null or empty options ignores check changes, and its
                        // value stays as it was.
                        if (attributes.get(getAdapterPosition()).getOptions() != null &&
                                !attributes.get(getAdapterPosition()).getOptions().isEmpty()) {
                            for (UserProfileAttribute attribute : attributes.get(getAdapterPosition()).getOptions()) {
                                if (attribute != null) {
                                    // An option matches when its id equals the checked button's
                                    // view id. For example, with options 11 and 12 and checkId 12,
                                    // option 12 is selected, option 11 is cleared, and the
                                    // attribute's value becomes 12.
                                    if (attribute.getId() == checkId) {
                                        attribute.setSelected(true);
                                        attributes.get(getAdapterPosition()).setValue(attribute.getId());
                                    } else {
                                        attribute.setSelected(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The interface AttributeClickListener
     * which will fire the callbacks for the corresponding
     * based on the user interaction
     */
    public interface AttributeClickListener {
        /**
         * The callback method invoked when attribute is clicked
         *
         * @param attribute        profile attribute value
         * @param attributePostion attribute position
         */
        void onAttributeClick(final UserProfileAttribute attribute, int attributePostion);
    }
}
