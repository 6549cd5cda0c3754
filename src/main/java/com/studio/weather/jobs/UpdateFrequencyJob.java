/*
 * Queues UpdateFrequencyService with an empty Intent every 30 minutes while connected, with a
 * 5-minute flex (30 / 6). scheduleIfNeeded only calls schedule when nothing exists under the tag,
 * whereas schedule always replaces any existing request.
 */
package com.studio.weather.jobs;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.utils.Logger;
import com.studio.weather.services.UpdateFrequencyService;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UpdateFrequencyJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        Logger.debug("");

        UpdateFrequencyService.enqueueWork(getContext(), new Intent());

        return Result.SUCCESS;
    }

    public static void schedule(Context context) {
        int repeat = 30;     // in minutes

        new JobRequest.Builder("job_frequency_update_data_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(repeat),
                        TimeUnit.MINUTES.toMillis(repeat / 6))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true).build().schedule();
    }

    public static void scheduleIfNeeded(Context context) {
        // Checking first leaves an existing periodic request untouched, since schedule's
        // setUpdateCurrent would replace it; a null or empty set means nothing is scheduled.
        Set<JobRequest> jobRequests = JobManager.instance()
                .getAllJobRequestsForTag("job_frequency_update_data_tag");

        if (jobRequests == null || jobRequests.isEmpty())
            schedule(context);
    }
}
