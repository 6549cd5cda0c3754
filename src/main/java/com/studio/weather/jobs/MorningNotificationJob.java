/*
 * Schedules a once-a-day job for the morning time stored in WeatherSettings, with a two-minute run
 * window, and each run queues DailyNotificationService with an empty Intent. Because the time is
 * read only while scheduling, schedule has to be called again after that setting changes.
 */
package com.studio.weather.jobs;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.utils.Logger;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.services.notifications.daily.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class MorningNotificationJob extends DailyJob {

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Logger.debug("job_morning_notification");
        DailyNotificationService.enqueueWork(getContext(), new Intent());
        return DailyJobResult.SUCCESS;
    }

    public static void schedule(Context context) {
        DailyNotification dailyNotification = WeatherSettings.getDailyNotificationMorning(context);
        Logger.log("\njob_morning_notification" + "\ntime: " + dailyNotification.hours + ":" + dailyNotification.minutes);
        // Bounds are offsets from midnight in milliseconds, e.g. 7:30 gives 25,200,000 + 1,800,000
        // = 27,000,000 to 27,120,000. setUpdateCurrent replaces an earlier request with this tag.
        DailyJob.schedule(new JobRequest.Builder("job_morning_notification")
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true),
                TimeUnit.HOURS.toMillis(dailyNotification.hours) + TimeUnit.MINUTES.toMillis(dailyNotification.minutes),
                TimeUnit.HOURS.toMillis(dailyNotification.hours) + TimeUnit.MINUTES.toMillis(dailyNotification.minutes + 2));
    }

    public static void cancelJob() {
        // Exceptions are printed and dropped, so cancelJob never fails for its caller.
        try {
            JobManager.instance().cancelAllForTag("job_morning_notification");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
