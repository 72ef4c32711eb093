/*
 * Hosts a SurveyWebFragment and picks its factory from the launching intent's extras, checked in
 * order: a weblink string first, then an interaction id, then a parcelable survey data result. The
 * first extra found wins. The origin, term id and test flag are passed to both the weblink and the
 * interaction fragment. If none of the extras is present, the container is left empty.
 */
package com.cybenex.common.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.IdRes;
import app.helpers.LayoutIds;


import survey.SurveyWebFragment;

public class SurveyWebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transactions below, since they replace the view with
        // id IdRes.container.
        setContentView(LayoutIds.activity_survey_web_view);
        // Like the data branch, the weblink and interaction branches check
        // savedInstanceState. They run only on first creation.
        if (savedInstanceState == null && getIntent().hasExtra("SELECTED_INTERACTION_WEBLINK")) {
            // commitNow runs the replace at once, so the fragment is attached before onCreate
            // returns.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            IdRes.container,
                            SurveyWebFragment.newInstanceForWeblink(
                                    getIntent().getStringExtra("SELECTED_INTERACTION_WEBLINK"),
                                    getIntent().getStringExtra("EXTRA_ACTIVITY_ORIGIN"),
                                    getIntent().getStringExtra("EXTRA_ORIGIN_TERM_ID"),
                                    getIntent().getBooleanExtra("EXTRA_IS_TEST_NOTI", false)))
                    .commitNow();
        } else if (savedInstanceState == null && getIntent().hasExtra("extra_interaction_id")) {
            // If the extra is present but holds no int, getIntExtra falls back to 0, which is
            // passed on as the interaction id.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(IdRes.container,
                    SurveyWebFragment.newInstanceForInteraction(
                            getIntent().getIntExtra("extra_interaction_id", 0),
                            getIntent().getStringExtra("EXTRA_ACTIVITY_ORIGIN"),
                            getIntent().getStringExtra("EXTRA_ORIGIN_TERM_ID"),
                            getIntent().getBooleanExtra("EXTRA_IS_TEST_NOTI", false)))
                    .commitNow();
        } else if (savedInstanceState == null && getIntent().hasExtra("SURVEY_DATA_RESULT")) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(IdRes.container, SurveyWebFragment.newInstanceWithData(
                            getIntent().getParcelableExtra("SURVEY_DATA_RESULT")))
                    .commitNow();
        }
    }
}
