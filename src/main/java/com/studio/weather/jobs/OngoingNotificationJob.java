/*
 * Runs a repeating job, only while a network connection is available, that passes an empty Intent
 * to OngoingNotificationService. schedule replaces any request under its tag and cancelJob removes
 * them all.
 */
package com.studio.weather.jobs;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.utils.Logger;
import com.studio.weather.services.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        Logger.debug("");

        OngoingNotificationService.enqueueNotificationService(getContext(), new Intent());

        return Result.SUCCESS;
    }

    public static void schedule(Context context) {
        try {
            int repeat = 15;         // in minutes

            // Flex is repeat / 3, so with 15 minutes the job may run anywhere in the last 5
            // minutes of each period. Scheduling errors are printed and swallowed.
            new JobRequest.Builder("job_ongoing_notification_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(repeat),
                            TimeUnit.MINUTES.toMillis(repeat / 3))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true).build().schedule();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelJob(){
        // Unlike schedule, this lets exceptions from the job manager reach the caller.
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
