// Stand-in for the ad service's placement configuration: one plain default, nothing configured.
package com.studio.weather.util.ads;

public enum AdsConfig {
    DEFAULT
}
