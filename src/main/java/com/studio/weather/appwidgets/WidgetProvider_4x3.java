/*
 * Three-row widget provider that picks its 4x3 layout by size and, after the base update, fills
 * and pushes its views itself.
 */
package com.studio.weather.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.studio.weather.appwidgets.base.BaseWidgetProvider4x;
import com.studio.weather.appwidgets.base.WidgetRefresher;
import com.utils.Logger;

import mody.notepad.todolist.R;

public class WidgetProvider_4x3 extends BaseWidgetProvider4x {

    @Override
    public int getLayoutId(Context context) {
        // The size checks run from largest down, so the first one that passes picks the layout,
        // and the plain layout is the fallback.
        if (isXXLarge(context))
            return R.layout.view_widget_4x3_xxlarge;
        if (isXLarge(context))
            return R.layout.view_widget_4x3_xlarge;
        if (isLarge(context))
            return R.layout.view_widget_4x3_large;
        return R.layout.view_widget_4x3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The base update runs first, and the inherited remoteViews field is used only if it is
        // non-null afterwards.
        super.updateWidget(context, appWidgetManager, widgetId);
        try {
            if (remoteViews != null) {
                // The views are populated before being pushed so the widget shows current data,
                // and any exception is logged and swallowed so the update returns normally.
                populateViews(context, remoteViews, widgetId);

                // Force refresh
                WidgetRefresher.refresh(context, widgetId);

                // request update
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    @Override
    public int getRowCount() {
        return 3;
    }

}
