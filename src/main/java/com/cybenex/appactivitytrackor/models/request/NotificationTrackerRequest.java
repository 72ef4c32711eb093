package com.cybenex.appactivitytrackor.models.request;

public class NotificationTrackerRequest {
}
