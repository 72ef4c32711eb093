package com.cybenex.dashboard.newmodels.menumodels;

public class AppMenuBadgeCount {
}
