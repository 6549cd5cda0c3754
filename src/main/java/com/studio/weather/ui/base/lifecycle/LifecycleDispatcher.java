/*
 * Passes each event to every added observer in the order they were added; an observer added twice
 * is called twice.
 */
package com.studio.weather.ui.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {

    private final List<LifecycleObserver> observers = new ArrayList<>();

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void dispatch(LifecycleEvent event) {
        for (LifecycleObserver observer : observers) {
            observer.onLifecycleEvent(event);
        }
    }
}
