package mentions;

import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.List;

/**
 * Receives the mention query typed in a rich editor (for example "@ann") and names the buckets
 * under which it will deliver suggestions for it.
 */
public interface QueryTokenReceiver {

    List<String> onQueryTokenReceived(QueryToken queryToken);
}
