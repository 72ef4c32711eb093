/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.cybenex.settings.models;

public class NotificationPermissionRequestModel {
}
