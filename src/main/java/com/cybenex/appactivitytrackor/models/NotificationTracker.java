/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.cybenex.appactivitytrackor.models;

public class NotificationTracker {
}
