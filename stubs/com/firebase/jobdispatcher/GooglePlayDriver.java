// Local stand-in for Firebase JobDispatcher, not vendor code: written from the project's callers.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Runs jobs through the host itself (there are no Play services here): scheduling a job starts
 * its JobService with the job's tag and extras. The JobService must be declared in the manifest.
 */
public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        intent.putExtra(JobService.EXTRA_EXTRAS, job.extras);
        context.startService(intent);
    }
}
