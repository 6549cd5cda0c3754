package com.studio.weather.appwidgets.base;

/**
 * The 5-column widgets behave as the 4-column ones; only their layouts differ.
 */
public abstract class BaseWidgetProvider5x extends BaseWidgetProvider4x {
}
