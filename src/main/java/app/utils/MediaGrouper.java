/*
 * Builds month groups in one pass over the list: an item whose month title differs from the
 * previous item's starts a new group. The list is not sorted first, so only neighbouring items
 * merge; months March, March, April, March give three groups.
 */
package app.utils;

import com.cybenex.hechat.new_models.ChatMediaData;
import com.cybenex.hechat.new_models.ChatMediaDataWithTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Groups a chat room's shared items, in the order given, into runs sent in the same month; each
 * item carries its group's title ("March 2024").
 */
public class MediaGrouper {

    public List<List<ChatMediaDataWithTime>> group(List<ChatMediaData> list, String type) {
        List<List<ChatMediaDataWithTime>> groups = new ArrayList<>();
        List<ChatMediaDataWithTime> current = null;
        String currentTitle = null;
        for (ChatMediaData item : list) {
            String title = title(item);
            // current == null covers the first item. Titles are compared with equals, so adjacent
            // items without a readable date share the empty title and end up in one group.
            if (current == null || !title.equals(currentTitle)) {
                current = new ArrayList<>();
                groups.add(current);
                currentTitle = title;
            }
            current.add(new ChatMediaDataWithTime(item, title));
        }
        return groups;
    }

    public List<List<ChatMediaDataWithTime>> groupMediaByTime(List<ChatMediaData> list, String type) {
        return group(list, type);
    }

    /**
     * The sent date is read as UTC and the title is written in the device's zone and language.
     * DateFormat.parse(String) ignores text after the seconds, so a trailing ".000Z" still parses.
     */
    private static String title(ChatMediaData item) {
        String sentDate = item.getDetail() != null ? item.getDetail().getSentDate() : null;
        if (sentDate != null) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = utc.parse(sentDate);
                return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
            } catch (ParseException ignored) {
            }
        }
        return "";
    }
}
