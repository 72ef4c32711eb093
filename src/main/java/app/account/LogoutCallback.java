package app.account;

/**
 * Told how the server-side logout ended.
 */
public interface LogoutCallback {

    void onSuccess();

    void onFailure();
}
