package com.studio.weather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.Logger;
import com.studio.weather.data.prefs.WeatherSettings;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ZonedDateFormatter {

    /**
     * Returns "" instead of throwing when the pattern or offset is rejected.
     */
    public static String formatWithOffset(long epoch, int timezoneOffset, String pattern) {
        try {
            org.a.a.d.b_2 formatter = org.a.a.d.a_2.a(pattern);
            org.a.a.f timeZone = org.a.a.f.a(timezoneOffset);

            return formatter.a(new org.a.a.b_2(epoch, timeZone));

        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateInZone(Context context, long epoch, String timezone) {
        try {
            // TimeZone.getTimeZone returns GMT for an unrecognised ID, so a bad zone name formats
            // as GMT instead of failing.
            org.a.a.f timeZone = org.a.a.f.a(TimeZone.getTimeZone(timezone));
            org.a.a.b_2 dateTime = new org.a.a.b_2(epoch, timeZone);

            String formatteddaysOfWeek = WeatherSettings.getDateFormat(context);

            // An empty value or "SYSTEM_DATE_FORMAT" (in any case) means follow the device
            // setting. Any other value is used as a pattern.
            if (!formatteddaysOfWeek.isEmpty() && !formatteddaysOfWeek.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return org.a.a.d.a_2.a(formatteddaysOfWeek).a(dateTime);

            } else {

                String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                // When the device has no date format set, the locale's medium date style is used.
                java.text.DateFormat sdf = TextUtils.isEmpty(systemDateFormat)
                        ? DateFormat.getMediumDateFormat(context) :
                        new SimpleDateFormat(systemDateFormat);

                return sdf.format(dateTime.a()).trim();
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        return "";
    }

    public static String formatWithZone(long epoch, String timezone, String pattern) {
        try {
            org.a.a.d.b_2 formatter = org.a.a.d.a_2.a(pattern);
            // An unrecognised zone ID resolves to GMT here, not to an error.
            org.a.a.f timeZone = org.a.a.f.a(TimeZone.getTimeZone(timezone));

            return formatter.a(new org.a.a.b_2(epoch, timeZone));
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    public static String formatDayAndDate(Context context, String timezone) {
        StringBuilder datetime = new StringBuilder();

        String day = formatWithZone(System.currentTimeMillis(), timezone, "EEE");
        String date = formatDateInZone(context, System.currentTimeMillis(), timezone);

        // The weekday is added only when the date doesn't already start with it. A "" day never
        // adds a prefix, and a "" date leaves just "Mon," after trim.
        if (!date.startsWith(day)) {
            datetime.append(day).append(", ");
        }
        datetime.append(date);

        return datetime.toString().trim();
    }
}
