/*
 * Turns epoch milliseconds into display text in a fixed UTC offset given in milliseconds, using a
 * Joda pattern or the date format chosen in WeatherSettings, with the device date setting as
 * fallback. formatDateTime combines the other helpers into a weekday-plus-date line for the
 * current moment. The formatting methods catch failures such as a bad pattern, log them and return
 * an empty string.
 */
package com.studio.weather.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utils.Logger;
import com.studio.weather.data.prefs.WeatherSettings;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    public static String formatWithPattern(long epoch, int timezoneOffset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            // The offset is in milliseconds, e.g. 19,800,000 gives +05:30, and a fixed offset
            // never shifts for daylight saving.
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);

            return formatter.print(new DateTime(epoch, timeZone));
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    public static String formatDate(Context context, long epoch, int timezoneOffset) {
        try {
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);
            DateTime dateTime = new DateTime(epoch, timeZone);

            String dateFormat = WeatherSettings.getDateFormat(context);

            // A blank setting or the SYSTEM_DATE_FORMAT marker falls through to the device date
            // setting; any other value is used as a Joda pattern.
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(dateFormat).print(dateTime);

            } else {

                String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                // With no device date format set, the locale's medium date format is used.
                java.text.DateFormat sdf = TextUtils.isEmpty(systemDateFormat)
                        ? DateFormat.getMediumDateFormat(context.getApplicationContext()) :
                        new SimpleDateFormat(systemDateFormat);

                // java.text formatters default to the device zone, so the offset zone is applied
                // to keep this branch consistent with the Joda branch.
                sdf.setTimeZone(timeZone.toTimeZone());
                return sdf.format(dateTime.toDate()).trim();
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        return "";
    }

    public static String formatNowWithPattern(int timezoneOffset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);

            return formatter.print(new DateTime(System.currentTimeMillis(), timeZone));
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    public static String formatDateTime(Context context, int timezoneOffset) {
        StringBuilder datetime = new StringBuilder();

        String day = formatWithPattern(System.currentTimeMillis(), timezoneOffset, "EEE");
        String date = formatDate(context, System.currentTimeMillis(), timezoneOffset);

        // Prepends the short weekday only if the date does not already start with it. If
        // formatWithPattern failed, day is empty, startsWith succeeds and nothing is prepended. If
        // formatDate failed, the result trims to something like "Mon,".
        if (!date.startsWith(day)) {
            datetime.append(day).append(", ");
        }
        datetime.append(date);

        return datetime.toString().trim();
    }
}
