/*
 * Every 30 minutes on a connected network, checks whether severe alerts are enabled and, if so,
 * queues SevereAlertsService with an empty Intent.
 */
package com.studio.weather.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.utils.Logger;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.services.SevereAlertsService;

import java.util.concurrent.TimeUnit;

public class SevereAlertsJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        Logger.debug("");

        // Disabling the setting skips the service on each run and returns FAILURE, but the
        // periodic request is left in place.
        if(!WeatherSettings.isSevereAlertsEnabled(getContext()))
            return Result.FAILURE;

        SevereAlertsService.enqueueWork(getContext(), new Intent());

        return Result.SUCCESS;
    }

    public static void schedule() {
        int repeat = 30;     // in minutes

        // 30 / 6 gives a 5-minute flex window at the end of every period.
        new JobRequest.Builder("job_severe_alerts_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(repeat),
                        TimeUnit.MINUTES.toMillis(repeat / 6))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true).build().schedule();
    }

    public static void cancelJob(){
        JobManager.instance().cancelAllForTag("job_severe_alerts_tag");
    }
}
