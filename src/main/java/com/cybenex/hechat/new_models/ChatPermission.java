package com.cybenex.hechat.new_models;

/** The permission part of a chat search reply; the app reads none of it. */
public class ChatPermission {
}
