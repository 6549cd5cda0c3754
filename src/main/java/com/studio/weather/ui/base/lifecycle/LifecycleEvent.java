/*
 * Lifecycle events a dispatcher sends, from start to destroy.
 */
package com.studio.weather.ui.base.lifecycle;

public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
