/*
 * Links an inflated RichEditText to a suggestion list once the layout has finished inflating. The
 * text box reports query tokens to this view. The view shows the list only while a query is active
 * and the current adapter has rows, and a tapped row is inserted as a mention. The host supplies
 * the query receiver, the adapter of results and the row builder, and it is told of every text
 * change.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybenex.socialfeed.tokenization.QueryToken;

import app.helpers.IdRes;
import editor.UserInsertListener;
import mentions.QueryTokenReceiver;
import people.MentionsAdapter;
import suggestions.SuggestionsListBuilder;

/**
 * The post composer's text box with its mention suggestions: it holds a RichEditText and the
 * suggestion list (id suggestions_list). While an "@" query is typed the list shows the people the
 * screen found for it; tapping one puts the mention in place of the query. Each change of the text
 * goes to the UserInsertListener.
 */
public class RichEditorView extends LinearLayout implements RichEditText.TokenListener {

    /**
     * Both children are looked up in onFinishInflate. They stay null if the layout lacks them, and
     * every method checks for that before using them.
     */
    private RichEditText editText;
    private ListView suggestionsList;
    private MentionsAdapter adapter;
    private SuggestionsListBuilder suggestionsListBuilder;
    private UserInsertListener userInsertListener;
    /**
     * True between onQueryToken and onNoQueryToken; it is one of the three conditions for showing
     * the list.
     */
    private boolean querying;

    public RichEditorView(Context context) {
        super(context);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        // Only direct children are searched, and a later RichEditText replaces an earlier one, so
        // the last match wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RichEditText) {
                editText = (RichEditText) getChildAt(i);
            }
        }
        // Unlike the text box, the list is found at any depth, by its id.
        suggestionsList = findViewById(IdRes.suggestions_list);
        if (editText != null) {
            editText.setTokenListener(this);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (userInsertListener != null) {
                        userInsertListener.onTextChanged();
                    }
                }
            });
        }
        // The list starts hidden; showSuggestions decides its visibility from then on.
        if (suggestionsList != null) {
            suggestionsList.setVisibility(GONE);
            suggestionsList.setOnItemClickListener((parent, view, position, id) -> {
                // The tapped row is read from whichever adapter is current at the moment of the
                // tap.
                if (adapter != null && editText != null) {
                    editText.insertMention(adapter.getItem(position));
                }
            });
        }
    }

    /**
     * Has no effect if called before inflation finishes or when there is no RichEditText child,
     * because the receiver is passed on, not stored.
     */
    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        if (editText != null) {
            editText.setQueryTokenReceiver(receiver);
        }
    }

    public void setUserInsertListener(UserInsertListener listener) {
        this.userInsertListener = listener;
    }

    /**
     * Kept so that an adapter set later also gets it; passed on at once if an adapter already
     * exists.
     */
    public void setSuggestionsListBuilder(SuggestionsListBuilder builder) {
        this.suggestionsListBuilder = builder;
        if (adapter != null) {
            adapter.setSuggestionsListBuilder(builder);
        }
    }

    /** The people found for the current query, delivered under the bucket the receiver named. */
    public void setAdapter(MentionsAdapter adapter, String bucket) {
        // The adapter must not be null, because the builder is set on it before any check. A new
        // adapter re-evaluates visibility at once; for example, an empty result hides the list
        // even while a query is active.
        this.adapter = adapter;
        adapter.setSuggestionsListBuilder(suggestionsListBuilder);
        if (suggestionsList != null) {
            suggestionsList.setAdapter(adapter);
            showSuggestions();
        }
    }

    @Override
    public void onQueryToken(QueryToken token) {
        querying = true;
        showSuggestions();
    }

    @Override
    public void onNoQueryToken() {
        querying = false;
        showSuggestions();
    }

    private void showSuggestions() {
        if (suggestionsList != null) {
            // For example, an active query with 3 results shows the list. An active query with 0
            // results, or no query with any number of results, hides it.
            boolean show = querying && adapter != null && adapter.getCount() > 0;
            suggestionsList.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
