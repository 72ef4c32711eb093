/*
 * Captures the full generic type BaseModel<ArrayList<TimeZoneContent>> so Gson can rebuild nested
 * lists.
 */
package com.cybenex.content.adminOption;

import com.google.gson.reflect.TypeToken;
import com.cybenex.base.BaseModel;

import java.util.ArrayList;

class TimeZoneContentViewModel$2 extends TypeToken<BaseModel<ArrayList<TimeZoneContent>>> {
}
