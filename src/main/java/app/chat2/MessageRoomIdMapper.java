/*
 * Maps a chat Message to its room id, for use wherever a Function from message to key is expected.
 */
package app.chat2;

import com.cybenex.hechat.new_models.Message;

import java.util.function.Function;

/** A chat-list row's room id. */
public final class MessageRoomIdMapper implements Function<Message, String> {

    @Override
    public String apply(Message message) {
        return message.getRoomId();
    }
}
