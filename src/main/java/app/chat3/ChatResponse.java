package app.chat3;

import com.cybenex.dashboard.newmodels.unifiedfeed.Pagination;
import com.cybenex.hechat.new_models.ChatPermission;

import java.util.ArrayList;

/**
 * Envelope of a chat search reply: data, paging, errors and the echoed search term. permission and
 * errors have no getters; errors is read only by hasErrorsOrData.
 */
public class ChatResponse {

    @td.c_2("permission")
    private ChatPermission permission;
    @td.c_2("data")
    private ChatSearchResult data;
    @td.c_2("page")
    private Pagination page;
    @td.c_2("errors")
    private ArrayList<String> errors;
    @td.c_2("searchTerm")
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
        return (errors == null || errors.size() <= 0)
                && (errors != null || (getData() != null && (getData() == null || !getData().getMessages().isEmpty())));
    }
}
