/*
 * Carries the ids of the notifications that one delete request asks to remove.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import java.util.List;

public class NotificationDeleteRequestModel {
    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
