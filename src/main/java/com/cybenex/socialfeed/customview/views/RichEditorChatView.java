package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.InputFilter;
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
 * The caption editor of the media and document caption screens: a {@link RichEditText} (id
 * etComment) under its mention suggestion list. The screen delivers the people found for the
 * query being typed; picking one puts the mention in and tells the MentionUserListener.
 */
public class RichEditorChatView extends LinearLayout implements SuggestionsResultListener, RichEditText.TokenListener {

    /** Told when a mention was put into the caption. */
    public interface MentionUserListener {
        void onMentionChanged();
    }

    private final ListView suggestionsList;
    private final RichEditText etComment;
    private final List<Person> suggestions = new ArrayList<>();
    private final SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter();
    private SuggestionsListBuilder suggestionsListBuilder = new SuggestionsListBuilder();
    private MentionUserListener mentionUserListener;

    public RichEditorChatView(Context context) {
        this(context, null);
    }

    public RichEditorChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        suggestionsList = new ListView(context);
        suggestionsList.setId(IdRes.suggestions_list);
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setVisibility(GONE);
        suggestionsList.setOnItemClickListener((parent, view, position, id) -> {
            getEtComment().insertMention(suggestions.get(position));
            if (mentionUserListener != null) {
                mentionUserListener.onMentionChanged();
            }
        });
        addView(suggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        etComment = new RichEditText(context);
        etComment.setId(IdRes.etComment);
        etComment.setTokenListener(this);
        addView(etComment, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public RichEditText getEtComment() {
        return etComment;
    }

    /** The same padding on all four sides of the text. */
    public void setPadding(int padding) {
        etComment.setPadding(padding, padding, padding, padding);
    }

    public void setTextColor(int color) {
        etComment.setTextColor(color);
    }

    public void setTextHintColor(int color) {
        etComment.setHintTextColor(color);
    }

    public void setMaxLines(int maxLines) {
        etComment.setMaxLines(maxLines);
    }

    public void setMaxLength(int maxLength) {
        etComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setImeOption(int imeOptions) {
        etComment.setImeOptions(imeOptions);
    }

    public void setHint(String hint) {
        etComment.setHint(hint);
    }

    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        etComment.setQueryTokenReceiver(receiver);
    }

    public void setMentionUserListener(MentionUserListener listener) {
        mentionUserListener = listener;
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder builder) {
        suggestionsListBuilder = builder;
    }

    /** Shows the people found for the query still being typed; results for an older query are dropped. */
    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        QueryToken current = etComment.currentQueryToken();
        if (result == null || current == null || result.getQueryToken() == null
                || !current.getTokenString().equals(result.getQueryToken().getTokenString())) {
            return;
        }
        suggestions.clear();
        suggestions.addAll(suggestionsListBuilder.buildSuggestions(result));
        suggestionsAdapter.notifyDataSetChanged();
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
            return suggestions.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return suggestionsListBuilder.getView(suggestions.get(position), convertView, parent);
        }
    }
}
