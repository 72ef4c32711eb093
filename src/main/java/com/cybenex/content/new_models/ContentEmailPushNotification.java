package com.cybenex.content.new_models;

/** The same settings for the emails of a post (each language's text carries a subject). */
public class ContentEmailPushNotification extends ContentPushNotification {
}
