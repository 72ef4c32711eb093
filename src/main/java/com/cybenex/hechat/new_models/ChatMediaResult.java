package com.cybenex.hechat.new_models;

/**
 * The answer to a chat media upload; a refused upload carries the server's message.
 */
public class ChatMediaResult {

    private String message;

    public String getMessage() {
        return message;
    }
}
