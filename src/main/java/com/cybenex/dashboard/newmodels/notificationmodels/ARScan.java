package com.cybenex.dashboard.newmodels.notificationmodels;

/**
 * A campaign's scan action; scanning itself needs no data from it.
 */
public class ARScan {
}
