/*
 * Maps each job tag string the app schedules to a new job of the matching class; the job library
 * calls create with the tag it is about to run.
 */
package com.studio.weather.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Gives each job tag scheduled by the app its job.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // Each call builds a fresh job object, so no job state carries over between runs.
        switch (tag) {
            case "job_frequency_update_data_tag":
                return new UpdateFrequencyJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "job_rain_snow_reminder_tag":
                return new RainSnowReminderJob();
            case "job_severe_alerts_tag":
                return new SevereAlertsJob();
            case "job_morning_notification":
                return new MorningNotificationJob();
            case "job_afternoon_notification":
                return new AfternoonNotificationJob();
            // Unknown tags get null, which the job library treats as no job for that tag.
            default:
                return null;
        }
    }
}
