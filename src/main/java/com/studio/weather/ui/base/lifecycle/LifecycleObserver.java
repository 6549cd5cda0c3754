/*
 * Receives each lifecycle event a dispatcher sends to it.
 */
package com.studio.weather.ui.base.lifecycle;

public interface LifecycleObserver {

    void onLifecycleEvent(LifecycleEvent event);
}
