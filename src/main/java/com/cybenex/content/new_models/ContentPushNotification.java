/*
 * Holds a post's push notification settings as plain fields, each with a getter and setter and no
 * checks, and ContentPostRequest carries an instance of it for the post. Because it is
 * Serializable and PushNotificationLang is too, a whole settings object with its language list can
 * go through Java serialization. The email settings subclass adds nothing and reuses every field.
 */
package com.cybenex.content.new_models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a post's admin settings send as push notifications: a message on publish (per language)
 * and a reminder, daily (0), weekly (1) or monthly (2) from a UTC date.
 */
public class ContentPushNotification implements Serializable {

    /**
     * One entry per language, each holding its own message; it stays null until setLangList is
     * called.
     */
    private ArrayList<PushNotificationLang> langList;
    private boolean sendOnPublish;
    private boolean sendReminder;
    /**
     * A plain int: nothing here checks it against the three reminder kinds, so any value set is
     * kept.
     */
    private int reminderType;
    /**
     * A string that this class never parses or checks.
     */
    private String reminderDate;

    public ArrayList<PushNotificationLang> getLangList() {
        return langList;
    }

    public void setLangList(ArrayList<PushNotificationLang> langList) {
        this.langList = langList;
    }

    public boolean isSendOnPublish() {
        return sendOnPublish;
    }

    public void setSendOnPublish(boolean sendOnPublish) {
        this.sendOnPublish = sendOnPublish;
    }

    public boolean isSendReminder() {
        return sendReminder;
    }

    public void setSendReminder(boolean sendReminder) {
        this.sendReminder = sendReminder;
    }

    public int getReminderType() {
        return reminderType;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }
}
