/*
 * Two-row widget provider that picks its 5x2 layout by size and uses the base class update
 * unchanged.
 */
package com.studio.weather.appwidgets;

import android.content.Context;

import com.studio.weather.appwidgets.base.BaseWidgetProvider5x;

import mody.notepad.todolist.R;

public class WidgetProvider_5x2 extends BaseWidgetProvider5x {

    @Override
    public int getLayoutId(Context context) {
        // The size checks run from largest down, so the first one that passes picks the layout,
        // and the plain layout is the fallback.
        if (isXXLarge(context))
            return R.layout.view_widget_5x2_xxlarge;
        if (isXLarge(context))
            return R.layout.view_widget_5x2_xlarge;
        if (isLarge(context))
            return R.layout.view_widget_5x2_large;
        return R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

}
