/*
 * Lays out a hidden, 200 dp tall suggestion list and creates a RichEditText below it without
 * adding it, leaving its placement to the subclass. onReceiveSuggestionsResult fills the list only
 * when the result's query string equals the query now before the cursor, and onNoQueryToken
 * empties and hides it. Tapping a suggestion inserts that person into the editor as a mention,
 * then calls onMentionInserted, whose body here is empty. The adapter reads the shared suggestions
 * list, so each change to that list is followed by notifyDataSetChanged.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;

import app.helpers.IdRes;
import mention.SuggestionsResultListener;
import mentions.QueryTokenReceiver;
import suggestions.SuggestionsListBuilder;
import suggestions.SuggestionsResult;

/**
 * A vertical layout that starts with a mention suggestion list (id suggestions_list) over a
 * {@link RichEditText} (id etComment), which the subclass places. The screen delivers the people
 * found for the query being typed; picking one puts the mention in.
 */
public abstract class MentionEditorLayout extends LinearLayout implements SuggestionsResultListener, RichEditText.TokenListener {

    private final ListView suggestionsList;
    protected final RichEditText etComment;
    /**
     * Backing list of the adapter; it must be notified after every change.
     */
    private final List<Person> suggestions = new ArrayList<>();
    private final SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter();
    /**
     * Both builds the people list from a result and renders each row, so replacing it through the
     * setter changes both.
     */
    private SuggestionsListBuilder suggestionsListBuilder = new SuggestionsListBuilder();

    protected MentionEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        suggestionsList = new ListView(context);
        suggestionsList.setId(IdRes.suggestions_list);
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setVisibility(GONE);
        suggestionsList.setOnItemClickListener((parent, view, position, id) -> {
            // insertMention reports to its token listener, this layout, that no query is left,
            // which hides the list through onNoQueryToken.
            getEtComment().insertMention(suggestions.get(position));
            onMentionInserted();
        });
        addView(suggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        etComment = new RichEditText(context);
        etComment.setId(IdRes.etComment);
        // Registering this layout makes the editor call onQueryToken and onNoQueryToken as queries
        // start and end.
        etComment.setTokenListener(this);
    }

    /** A picked suggestion was put into the text. */
    protected void onMentionInserted() {
    }

    /**
     * Converts dp to pixels, rounded: 200 at density 2.0 gives 400.
     */
    protected int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public RichEditText getEtComment() {
        return etComment;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        etComment.setQueryTokenReceiver(receiver);
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder builder) {
        suggestionsListBuilder = builder;
    }

    /** Shows the people found for the query still being typed; results for an older query are dropped. */
    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        // Drops stale results: if "@an" became "@ann" before the answer for "@an" arrived, that
        // answer is ignored.
        QueryToken current = etComment.currentQueryToken();
        if (result == null || current == null || result.getQueryToken() == null
                || !current.getTokenString().equals(result.getQueryToken().getTokenString())) {
            return;
        }
        suggestions.clear();
        suggestions.addAll(suggestionsListBuilder.buildSuggestions(result));
        suggestionsAdapter.notifyDataSetChanged();
        // Shown only when there is at least one person to pick.
        suggestionsList.setVisibility(suggestions.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void onQueryToken(QueryToken token) {
    }

    @Override
    public void onNoQueryToken() {
        suggestions.clear();
        suggestionsAdapter.notifyDataSetChanged();
        suggestionsList.setVisibility(GONE);
    }

    private class SuggestionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the person's id.
            return suggestions.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views come from the builder, which may reuse convertView.
            return suggestionsListBuilder.getView(suggestions.get(position), convertView, parent);
        }
    }
}
