package com.cybenex.hemediapicker.album.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Shares the app's own files (camera shots, the downloaded update, picked attachments) with other
 * apps through content URIs.
 */
public class CameraFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
