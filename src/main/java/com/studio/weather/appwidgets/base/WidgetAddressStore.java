package com.studio.weather.appwidgets.base;

import android.content.Context;

import com.utils.PreferenceUtils;

/**
 * Keeps, per widget id, the address the widget shows and its index in the address list.
 */
public class WidgetAddressStore {

    public static int getIndex(Context context, int widgetId) {
        return PreferenceUtils.getValue(context, "widget_address_index_" + widgetId, 0);
    }

    public static long getAddressId(Context context, int widgetId) {
        return PreferenceUtils.getValue(context, "widget_address_id_" + widgetId, -1L);
    }

    public static void setAddress(Context context, int widgetId, long addressId, int index) {
        PreferenceUtils.setValue(context, "widget_address_id_" + widgetId, addressId);
        PreferenceUtils.setValue(context, "widget_address_index_" + widgetId, index);
    }
}
