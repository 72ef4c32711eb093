/*
 * Hosts the reply fragment in a bare container created in code and passes the launch extras on as
 * the fragment's arguments; start() packs those arguments into the intent.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.comment.reply.CommentReplyFragment;

/** Shows one comment with its replies (CommentReplyFragment), given the fragment's arguments. */
public class NestedCommentsActivity extends AppCompatActivity {

    public static void start(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, NestedCommentsActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id for the fragment transaction to target.
        container.setId(View.generateViewId());
        setContentView(container);
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores the one it had, and adding again would stack a second one.
        if (savedInstanceState == null) {
            CommentReplyFragment fragment = new CommentReplyFragment();
            // Missing extras become an empty bundle, so the fragment always has arguments.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
