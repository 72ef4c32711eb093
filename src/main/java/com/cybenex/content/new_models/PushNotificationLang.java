package com.cybenex.content.new_models;

import java.io.Serializable;

/** A notification's text in one language: the message, and for an email its subject. */
public class PushNotificationLang implements Serializable {

    private String language;
    private String message;
    private String subject;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
