package com.cybenex.dashboard.newmodels.notificationmodels;

public class NotificationDetails {
}
