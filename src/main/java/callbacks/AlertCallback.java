package callbacks;

/**
 * Two-button callback of CommonAlertDialog and CommonAlertDialog2: the positive and the negative
 * button.
 */
public interface AlertCallback {

    void onPositiveClick();

    void onNegativeClick();
}
