package mention;

import suggestions.SuggestionsResult;

/** Takes the suggestions found for a mention query, under the bucket the receiver named. */
public interface SuggestionsResultListener {

    void onReceiveSuggestionsResult(SuggestionsResult result, String bucket);
}
