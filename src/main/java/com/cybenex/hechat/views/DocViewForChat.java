package com.cybenex.hechat.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybenex.util.Utilities;

/** Opens a document shared in a chat in an app that can view it. */
public class DocViewForChat {

    private final Context context;

    public DocViewForChat(Context context) {
        this.context = context;
    }

    public void openDocument(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utilities.Log(e);
        }
    }
}
