package com.cybenex.hechat.models;

import com.cybenex.hechat.new_models.Message;

import java.util.ArrayList;

/** A page of chat-list rows. */
public class ChatListMessages extends ArrayList<Message> {
}
