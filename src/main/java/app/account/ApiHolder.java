/*
 * Keeps one process-wide ApiClient in a static field; setApiService replaces it, and callers read
 * apiService directly.
 */
package app.account;

import app.upload.ApiClient;

import android.content.Context;

public class ApiHolder {
    public static ApiClient apiService;

    public  static void initialize(Context context) {
    }

    public static void setApiService(ApiClient service) {
        apiService = service;
    }
}
