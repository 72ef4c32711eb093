package com.cybenex.content.wish;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** G3-10 / G2-54: today's birthday wish opens on the wish screen with its recipient, message and wish count, plays through and replays. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBirthdayWishTest {

    @Test
    public void todaysWishShowsTheRecipientMessageAndCount() throws Exception {
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        Content wish = new Gson().fromJson("{\"id\":950,\"title\":\"Happy birthday\",\"celebrationType\":1,\"kind\":1,\"count\":1,"
                + "\"wishCount\":3,\"points\":20,\"wishMessage\":\"Have a great day, Bob!\",\"users\":[{\"id\":2,\"firstName\":\"Bob\",\"lastName\":\"Stone\"}]}", Content.class);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Utilities.showTodayWish(caller, List.of(wish), false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityBirthdayWish screen = Robolectric.buildActivity(ActivityBirthdayWish.class, intent).setup().get();
        TextView message = screen.findViewById(R.id.tvWish);
        until("the wish text", () -> message.getText().length() > 0);
        assertEquals("Have a great day, Bob!", message.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tvUsername)).getText().toString().startsWith("Bob"));
        assertTrue(((TextView) screen.findViewById(R.id.tvWishcount)).getText().toString().contains("3"));
        assertEquals(950, screen.viewModel.getCurrentContent().getId());

        // after the intro the gift view fades in; the replay plays the intro and the gift view again
        View gift = screen.findViewById(R.id.rlGift);
        until("the gift view", () -> gift.getVisibility() == View.VISIBLE && screen.findViewById(R.id.rlMedia).getAnimation() != null);
        screen.findViewById(R.id.llReplay).performClick();
        assertEquals(View.GONE, gift.getVisibility());
        until("the gift view after the replay", () -> gift.getVisibility() == View.VISIBLE);
        // the gift view's replay, points row and close show words or a picture; that close closes the wish
        assertEquals(screen.getString(R.string.replay), text((ViewGroup) screen.findViewById(R.id.llReplay)));
        assertEquals(screen.getString(R.string.only_received_points, 20), text((ViewGroup) screen.findViewById(R.id.llTvPoints)));
        View close = screen.findViewById(R.id.ivClose2);
        close.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(close.isShown() && close.getMeasuredHeight() > 0);
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    /** The words a row shows in its first child, laid out 1080 px wide; empty when it has no height. */
    private static String text(ViewGroup row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.isShown() && row.getMeasuredHeight() > 0 ? ((TextView) row.getChildAt(0)).getText().toString() : "";
    }
}
