/*
 * Two ways to redraw widgets: refreshAll rebuilds every placed widget of the six provider classes,
 * and refresh only signals the host about one widget id.
 */
package com.studio.weather.appwidgets.base;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.studio.weather.appwidgets.WidgetProvider_4x2;
import com.studio.weather.appwidgets.WidgetProvider_4x3;
import com.studio.weather.appwidgets.WidgetProvider_4x4;
import com.studio.weather.appwidgets.WidgetProvider_5x2;
import com.studio.weather.appwidgets.WidgetProvider_5x3;
import com.studio.weather.appwidgets.WidgetProvider_5x4;

import mody.notepad.todolist.R;

/**
 * Redraws the home-screen widgets.
 */
public class WidgetRefresher {

    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Fresh instances are enough, because updateWidget reads only the context and the stored
        // data. A new provider class gets redrawn here only after it is added to this list.
        BaseWidgetProvider4x[] providers = {new WidgetProvider_4x2(), new WidgetProvider_4x3(), new WidgetProvider_4x4(),
                new WidgetProvider_5x2(), new WidgetProvider_5x3(), new WidgetProvider_5x4()};
        for (BaseWidgetProvider4x provider : providers) {
            // getAppWidgetIds returns the ids placed for that exact class; when it returns an
            // empty array, that provider is skipped.
            for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, provider.getClass()))) {
                provider.updateWidget(context, appWidgetManager, widgetId);
            }
        }
    }

    // Tells the host the widget's data changed; the provider pushes the views itself right after.
    public static void refresh(Context context, int widgetId) {
        // R.id.widget_root is passed as the view whose data changed.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.widget_root);
    }
}
