/*
 * Declares storing a room's added-on record and reading its date text by room id.
 */
package app.dao;

import com.cybenex.hechat.models.ChatListGroupAddOnDate;

public interface ChatListGroupAddOnDateDao {

    String getCurrentUserAddedOn(String roomId);

    void insertAddedOnDate(ChatListGroupAddOnDate date);
}
