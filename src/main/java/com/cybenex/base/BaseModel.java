package com.cybenex.base;

import com.cybenex.dashboard.newmodels.unifiedfeed.Pagination;

/**
 * The envelope of every server reply: whether it succeeded, its message, its data and, for
 * lists, the paging.
 */
public class BaseModel<T> {

    private boolean success;

    private String message;

    private T data;

    private Pagination pagination;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /** Whether the reply holds data: not null, and not an empty list. */
    public boolean hasData() {
        return data != null && !(data instanceof java.util.Collection && ((java.util.Collection<?>) data).isEmpty());
    }

    /** What a reply carries besides its data and paging; kept as the server sends it. */
    private Object meta;

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    private Permissions permissions;

    public Permissions getPermissions() {
        return permissions;
    }

    /** What the caller may do with the listed items. */
    public static class Permissions {
        private boolean canManage;

        public boolean getCanManage() {
            return canManage;
        }
    }

    /** Whether the reply carries a message for the user. */
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    /** The list asked for has no item at all (not just an empty page), and the sorts it offers. */
    private boolean isEmpty;
    private java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> sorts;

    public boolean isEmpty() {
        return isEmpty;
    }

    public java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getSorts() {
        return sorts;
    }
}
