/*
 * Holds one chat search response that Gson fills from JSON: a permission, a ChatSearchResult
 * payload, pagination, a list of error strings and the search term. It offers getters for some
 * fields and a check that combines the error list with the presence of messages.
 */
package app.chat3;

import com.cybenex.dashboard.newmodels.unifiedfeed.Pagination;
import com.cybenex.hechat.new_models.ChatPermission;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

public class ChatResponse {

    @SerializedName("permission")
    private ChatPermission permission;
    @SerializedName("data")
    private ChatSearchResult data;
    @SerializedName("page")
    private Pagination page;
    @SerializedName("errors")
    private ArrayList<String> errors;
    @SerializedName("searchTerm")
    private String searchTerm;

    public ChatSearchResult getData() {
        return data;
    }

    public Pagination getPage() {
        return page;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    // True when there are no errors and either an error list is present or the data holds messages.
    public boolean hasErrorsOrData() {
        // If errors is an empty list, the result is true even when there is no data. If errors is
        // null, the result depends only on getMessages() being non-null and non-empty. Any error
        // string makes it false.
        return (errors == null || errors.size() <= 0)
                && (errors != null || (getData() != null && getData().getMessages() != null && !getData().getMessages().isEmpty()));
    }
}
