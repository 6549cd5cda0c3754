// Stand-in for the ad service: shows no ads, the container stays empty.
package com.studio.weather.util.ads;

import android.view.ViewGroup;

public class AdsUtils {

    public static void showAds(ViewGroup container, AdsConfig config) {
    }
}
