/*
 * Holds a deep link's url, type name, version and extra parameters, and lets it travel between
 * Android components as a Parcelable. The extras are kept only as a JSON string and are converted
 * to and from a string map with Gson on every get or set. getTypeId turns the type name into a
 * numeric content kind using the DeepLinkHelper enums.
 */
package com.cybenex.deeplinking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybenex.util.Utilities;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DeepLinkData implements Parcelable {

  public String url;
  public String type;
  public int version;
  public String extras;

  public String getExtras() {
    return extras;
  }

  /**
   * Parses the stored JSON on every call, so edits to the returned map are not written back; use
   * setExtrasMap to store changes.
   */
  public Map<String, String> getExtrasMap() {
    return parseJson(getExtras());
  }

  public String getType() {
    return type;
  }

  public DeepLinkData() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The fields go out as url, type, extras, version, and the Parcel constructor must read them
    // in exactly this order or values land in the wrong fields.
    parcel.writeString(url);
    parcel.writeString(type);
    parcel.writeString(extras);
    parcel.writeInt(version);
  }

  public DeepLinkData(Parcel in) {
    this.url = in.readString();
    this.type = in.readString();
    this.extras = in.readString();
    this.version = in.readInt();

  }

  public static final Creator<DeepLinkData> CREATOR = new Creator<DeepLinkData>() {
    @Override
    public DeepLinkData createFromParcel(Parcel in) {
      return new DeepLinkData(in);
    }

    @Override
    public DeepLinkData[] newArray(int size) {
      return new DeepLinkData[size];
    }
  };


  public String getUrl() {
    return url;
  }

  /**
   * Converts the specified object into its JSON representation
   *
   * @return JSON string representation of src
   */
  public final String toJson(HashMap<String, String> src) {
    // Stays empty if Gson throws, so callers get an empty string instead of an exception.
    String result = "";
    try {
      result = new Gson().toJson(src);
    } catch (Exception e) {
      Utilities.Log(e);
    }
    return result;
  }

  /**
   * Returns an empty map if parsing throws, and Gson gives null for null input, so a null extras
   * string returns null. For example, {"tt":"5","a":"b"} becomes {"t":"5","a":"b"}, and any
   * existing "t" value is overwritten.
   */
  public final HashMap<String, String> parseJson(String jsonExtras) {
    HashMap<String, String> map = new HashMap<>();
    try {
      Type type = new TypeToken<HashMap<String, String>>() {
      }.getType();

      map = new Gson().fromJson(jsonExtras, type);
      // the "tt" entry is exposed under the key "t"
      if (map != null && map.containsKey("tt")) {
        String val = map.get("tt");
        map.remove("tt");
        map.put("t", val);
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }
    return map;
  }

  public int getTypeId() {
    // type must be non-null; names match case-insensitively, and any other name falls back to 4.
    if (type.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Event.getValue())) {
      return DeepLinkHelper.ContentKind.Event.getValue();
    } else if (type.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Recognition.getValue())) {
      return DeepLinkHelper.ContentKind.RECOGNITION.getValue();
    } else if (type.equalsIgnoreCase(DeepLinkHelper.ContentTypeName.Product.getValue())) {
      return DeepLinkHelper.ContentKind.PRODUCT.getValue();
    } else {
      return 4;
    }
  }

  public void setExtras(String extras) {
    this.extras = extras;
  }

  public void setExtrasMap(HashMap<String, String> extras) {
    // A null map is stored as the JSON of an empty map, not as null.
    if (extras == null)
      extras = new HashMap<>();
    setExtras(toJson(extras));
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
