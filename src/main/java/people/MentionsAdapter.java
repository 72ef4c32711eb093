package people;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.List;

import suggestions.SuggestionsListBuilder;

/**
 * The people suggested for a mention query, as rows of a rich editor's suggestion list. The rows
 * come from the editor's SuggestionsListBuilder.
 */
public class MentionsAdapter extends BaseAdapter {

    private final List<Person> people;
    private SuggestionsListBuilder suggestionsListBuilder = new SuggestionsListBuilder();

    /** The people found for queryToken. */
    public MentionsAdapter(QueryToken queryToken, List<Person> people) {
        this.people = people;
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder suggestionsListBuilder) {
        if (suggestionsListBuilder != null) {
            this.suggestionsListBuilder = suggestionsListBuilder;
        }
    }

    @Override
    public int getCount() {
        return people == null ? 0 : people.size();
    }

    @Override
    public Person getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return suggestionsListBuilder.getView(getItem(position), convertView, parent);
    }
}
