/*
 * Progress display calls and a context that every view provides.
 */
package com.studio.weather.ui.base;

import android.content.Context;

public interface BaseView {

    void showProgress();

    void showProgressMessage(String message);

    void hideProgress();

    Context getContext();
}
