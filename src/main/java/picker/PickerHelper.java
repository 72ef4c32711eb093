package picker;

/**
 * The screen behind a form's phone number field: it hears which country the user picked for the
 * number, to check the number against it.
 */
public interface PickerHelper {

    void onCountryCodeChanged(String countryCode);
}
