package suggestions;

import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.List;

/** The people suggested for one mention query. */
public class SuggestionsResult {

    private final QueryToken queryToken;
    private final List<Person> suggestions;

    public SuggestionsResult(QueryToken queryToken, List<Person> suggestions) {
        this.queryToken = queryToken;
        this.suggestions = suggestions;
    }

    public QueryToken getQueryToken() {
        return queryToken;
    }

    public List<Person> getSuggestions() {
        return suggestions;
    }
}
