/*
 * Holds a notification's message text, count and color in public fields and lets an instance be
 * written to, and rebuilt from, an Android Parcel. createList builds a list of blank entries.
 */
package com.cybenex.ahbottomnavigation.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AHNotification implements Parcelable {

  public String message;
  public int count;
  public int color;

  /**
   * Each entry has a null message, count 0 and color 0. Zero or a negative number gives an empty
   * list.
   */
  public static List<AHNotification> createList(int numberOfNotifications) {
    List<AHNotification> notifications = new ArrayList<>();
    for (int i = 0; i < numberOfNotifications; i++) {
      notifications.add(new AHNotification());
    }
    return notifications;
  }

  public AHNotification() {
  }

  public int getColor() {
    return color;
  }

  public String getMessage() {
    return message;
  }

  public int getCount() {
    return count;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * TextUtils.isEmpty treats both null and "" as empty, so a default-built entry counts as empty.
   */
  public boolean isMessageEmpty() {
    return TextUtils.isEmpty(message);
  }

  /**
   * Parcel values are read back by position, so this order (message, count, color) must match the
   * reads in the Parcel constructor below.
   */
  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.message);
    out.writeInt(this.count);
    out.writeInt(this.color);
  }

  public AHNotification(Parcel in) {
    this.message = in.readString();
    this.count = in.readInt();
    this.color = in.readInt();
  }

  /**
   * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
   */
  public static final Parcelable.Creator<AHNotification> CREATOR =
      new Parcelable.Creator<AHNotification>() {
        @Override public AHNotification createFromParcel(Parcel source) {
          return new AHNotification(source);
        }

        @Override public AHNotification[] newArray(int size) {
          return new AHNotification[size];
        }
      };
}
