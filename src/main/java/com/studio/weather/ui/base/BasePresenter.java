/*
 * Holds the view a presenter talks to between attachView and detachView; getView returns null when
 * detached, and destroy only detaches.
 */
package com.studio.weather.ui.base;

public class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void destroy() {
        detachView();
    }
}
