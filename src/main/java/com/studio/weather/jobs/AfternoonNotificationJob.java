/*
 * Schedules a once-a-day job whose two-minute run window opens at the afternoon time stored in
 * WeatherSettings, and when it runs it queues DailyNotificationService with an empty Intent. The
 * window is fixed at scheduling time, so schedule must run again after that setting changes.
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

public class AfternoonNotificationJob extends DailyJob {

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Logger.debug("job_afternoon_notification");
        DailyNotificationService.enqueueWork(getContext(), new Intent());
        return DailyJobResult.SUCCESS;
    }

    public static void schedule(Context context) {
        DailyNotification dailyNotification = WeatherSettings.getDailyNotificationAfternoon(context);
        Logger.log("\njob_afternoon_notification" + "\ntime: " + dailyNotification.hours + ":" + dailyNotification.minutes);
        // Window bounds are milliseconds after midnight: for 15:45 the start is 54,000,000 +
        // 2,700,000 = 56,700,000 and the end is 56,820,000. setUpdateCurrent replaces any request
        // already under this tag.
        DailyJob.schedule(new JobRequest.Builder("job_afternoon_notification")
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true),
                TimeUnit.HOURS.toMillis(dailyNotification.hours) + TimeUnit.MINUTES.toMillis(dailyNotification.minutes),
                TimeUnit.HOURS.toMillis(dailyNotification.hours) + TimeUnit.MINUTES.toMillis(dailyNotification.minutes + 2));
    }

    public static void cancelJob() {
        // Any exception from the job manager is printed and swallowed, so callers never see a
        // cancel failure.
        try {
            JobManager.instance().cancelAllForTag("job_afternoon_notification");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
