package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.mentions.MentionSpan;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.helpers.ColorRes;
import mentions.QueryTokenReceiver;

/**
 * Text input that recognises "@" mention queries and holds the mentions inserted into it. The
 * word being typed after an "@" (at the start or after a space) is the query: it goes to the
 * {@link QueryTokenReceiver}, and the {@link TokenListener} is told when a query starts or ends so
 * that suggestions can be shown or hidden. A mention inserted from a suggestion is the person's
 * name, marked with a {@link MentionSpan}; deleting any part of it drops the mention.
 */
public class RichEditText extends AppCompatEditText {

    public static final char MENTION_CHAR = '@';

    /** Told when a mention query is typed and when there is none any more. */
    public interface TokenListener {
        void onQueryToken(QueryToken token);

        void onNoQueryToken();
    }

    private final ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();
    private QueryTokenReceiver queryTokenReceiver;
    private TokenListener tokenListener;
    private boolean inserting;

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inserting) {
                    return;
                }
                dropBrokenMentions(s);
                QueryToken token = currentQueryToken();
                if (token == null) {
                    if (tokenListener != null) {
                        tokenListener.onNoQueryToken();
                    }
                } else {
                    if (queryTokenReceiver != null) {
                        queryTokenReceiver.onQueryTokenReceived(token);
                    }
                    if (tokenListener != null) {
                        tokenListener.onQueryToken(token);
                    }
                }
            }
        });
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /** The mentions now in the text; the list is live, so clearing it forgets them. */
    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    /** The text as shown, mentions as the names they show. */
    public String getRawText() {
        return getText() == null ? "" : getText().toString();
    }

    /** Replaces the query being typed (or inserts at the cursor) with the person's name. */
    public void insertMention(Person person) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        int end = Math.max(getSelectionEnd(), 0);
        int start = queryStart(text, end);
        if (start < 0) {
            start = end;
        }
        String name = person.getFullName();
        inserting = true;
        text.replace(start, end, name + " ");
        text.setSpan(new PersonSpan(ContextCompat.getColor(getContext(), ColorRes.blue), person.getId(), name),
                start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inserting = false;
        MentionedUser user = new MentionedUser();
        user.setUserId(person.getId());
        user.setName(name);
        user.setFirstName(person.getFirstName());
        user.setLastName(person.getLastName());
        user.setPosition(start);
        mentionedUsers.add(user);
        setSelection(Math.min(start + name.length() + 1, text.length()));
        if (tokenListener != null) {
            tokenListener.onNoQueryToken();
        }
    }

    /**
     * Shows a saved text with its mentions marked again: each mention is looked for by its name,
     * at its recorded position first, else at the name's first occurrence not yet marked.
     */
    public void setTextWithMentions(String text, ArrayList<MentionedUser> mentions) {
        inserting = true;
        setText(text == null ? "" : text);
        mentionedUsers.clear();
        Editable editable = getText();
        if (editable != null && mentions != null) {
            for (MentionedUser mention : mentions) {
                String name = mention.getName();
                if (name == null || name.isEmpty()) {
                    continue;
                }
                int start = mention.getPosition();
                if (start < 0 || start + name.length() > editable.length()
                        || !editable.subSequence(start, start + name.length()).toString().equals(name)
                        || editable.getSpans(start, start + name.length(), PersonSpan.class).length > 0) {
                    start = editable.toString().indexOf(name);
                    while (start >= 0 && editable.getSpans(start, start + name.length(), PersonSpan.class).length > 0) {
                        start = editable.toString().indexOf(name, start + 1);
                    }
                }
                if (start < 0) {
                    continue;
                }
                editable.setSpan(new PersonSpan(ContextCompat.getColor(getContext(), ColorRes.blue), mention.getUserId(), name),
                        start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentionedUsers.add(mention);
            }
        }
        inserting = false;
        setSelection(editable == null ? 0 : editable.length());
    }

    /** The query before the cursor, or null when the cursor is not in one. */
    public QueryToken currentQueryToken() {
        Editable text = getText();
        if (text == null || getSelectionStart() != getSelectionEnd()) {
            return null;
        }
        int end = getSelectionEnd();
        int start = queryStart(text, end);
        if (start < 0) {
            return null;
        }
        return new QueryToken(text.subSequence(start, end).toString());
    }

    /** Where the "@" word that ends at end starts, or -1. Text inside a mention is no query. */
    private int queryStart(Editable text, int end) {
        for (int i = end - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                return -1;
            }
            if (c == MENTION_CHAR && (i == 0 || Character.isWhitespace(text.charAt(i - 1)))) {
                return text.getSpans(i, end, PersonSpan.class).length == 0 ? i : -1;
            }
        }
        return -1;
    }

    /** Removes the spans and mentions whose name no longer stands whole in the text. */
    private void dropBrokenMentions(Editable text) {
        List<Integer> kept = new ArrayList<>();
        for (PersonSpan span : text.getSpans(0, text.length(), PersonSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            String shown = text.subSequence(start, end).toString();
            if (end <= start || !shown.equals(span.name)) {
                text.removeSpan(span);
            } else {
                kept.add(span.userId);
            }
        }
        Iterator<MentionedUser> users = mentionedUsers.iterator();
        while (users.hasNext()) {
            MentionedUser user = users.next();
            if (!kept.remove((Integer) user.getUserId())) {
                users.remove();
            }
        }
    }

    private static class PersonSpan extends MentionSpan {
        final int userId;
        final String name;

        PersonSpan(int color, int userId, String name) {
            super(color);
            this.userId = userId;
            this.name = name;
        }
    }

    /** The text as typed, mentions as the names they show (what a post shows and counts). */
    public String getPostText() {
        return getText() == null ? "" : getText().toString();
    }

    /** Fills the box with a post's text, to edit it; its mentions stay plain names. */
    public void setRawText(com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel feed) {
        mentionedUsers.clear();
        setText(feed == null || feed.getRawText() == null ? "" : feed.getRawText());
    }

    /** One user (its id set) for each mention now in the text. */
    public ArrayList<com.cybenex.base.model.UserData> getMentionedUsersFromPostText_UserData() {
        ArrayList<com.cybenex.base.model.UserData> users = new ArrayList<>();
        for (MentionedUser mentioned : mentionedUsers) {
            com.cybenex.base.model.UserData user = new com.cybenex.base.model.UserData();
            user.setId(mentioned.getUserId());
            users.add(user);
        }
        return users;
    }

    /** Whether the text is being set by code (a mention or a saved text put in), not typed. */
    public boolean isInserting() {
        return inserting;
    }
}
