/*
 * Gives the job library a new PrayerAlarmJob for the tag TAG_ALARM_JOB, and null for any other
 * tag.
 */
package com.cyreria.athan_salaat.scheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AthanJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if ("TAG_ALARM_JOB".equals(tag)) {
            return new PrayerAlarmJob();
        } else {
            return null;
        }
    }

}
