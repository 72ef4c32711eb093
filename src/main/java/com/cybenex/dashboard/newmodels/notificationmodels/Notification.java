package com.cybenex.dashboard.newmodels.notificationmodels;

public class Notification {
}
