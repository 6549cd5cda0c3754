/*
 * Checks under Robolectric that DateFormatter, given a fixed millisecond offset, and
 * ZonedDateFormatter, given a zone id, produce the same text for the same instant, with an
 * explicit pattern or with the date pattern stored in preferences.
 */
package com.studio.weather.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void formatsAnInstantAtAnOffsetOrInAZone() {
        // 3600000 ms is one hour, so epoch zero reads 01:00; Tokyo is nine hours ahead, hence
        // 09:00 on the next line.
        assertEquals("1970-01-01 01:00", DateFormatter.formatWithPattern(0L, 3600000, "yyyy-MM-dd HH:mm"));
        assertEquals("1970-01-01 09:00", ZonedDateFormatter.formatWithZone(0L, "Asia/Tokyo", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void storedDatePatternIsUsedByBothFormatDates() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.setValue(context, "date_format", "dd/MM/yyyy");

        assertEquals("02/01/1970", DateFormatter.formatDate(context, 86400000L, 0));
        assertEquals("02/01/1970", ZonedDateFormatter.formatDateInZone(context, 86400000L, "UTC"));
    }

    @Test
    public void deviceDateFormatKeepsTheAddressZone() {
        Context context = RuntimeEnvironment.getApplication();
        long instant = 1797533400000L; // 2026-12-17 18:50 UTC, 03:50 on the 18th in Tokyo

        assertEquals("Dec 18, 2026", ZonedDateFormatter.formatDateInZone(context, instant, "Asia/Tokyo"));
        // Nine hours in milliseconds equals Tokyo's offset, so the fixed-offset formatter must
        // land on the same local day as the zone formatter.
        assertEquals("Dec 18, 2026", DateFormatter.formatDate(context, instant, 9 * 3600000));
    }
}
