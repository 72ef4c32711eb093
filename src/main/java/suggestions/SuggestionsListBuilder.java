package suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.models.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of a rich editor's mention suggestion list: which people a result offers, and
 * one row (picture and name) for each.
 */
public class SuggestionsListBuilder {

    /** The people of the result, in its order, without repeats of the same user. */
    public List<Person> buildSuggestions(SuggestionsResult result) {
        List<Person> people = new ArrayList<>();
        if (result == null || result.getSuggestions() == null) {
            return people;
        }
        List<Integer> ids = new ArrayList<>();
        for (Person person : result.getSuggestions()) {
            if (!ids.contains(person.getId())) {
                ids.add(person.getId());
                people.add(person);
            }
        }
        return people;
    }

    /** The row showing one person; convertView is reused when it is such a row. */
    public View getView(Person person, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout row;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView) {
            row = (LinearLayout) convertView;
        } else {
            int padding = dp(context, 8);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            UserProfileImageView image = new UserProfileImageView(context, (AttributeSet) null);
            row.addView(image, new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setPadding(padding, 0, padding, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(name);
        }
        ((UserProfileImageView) row.getChildAt(0)).setUserImage(person.getFullName(), person.getImageUrl());
        ((TextView) row.getTag()).setText(person.getFullName());
        return row;
    }

    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
