/*
 * Schedules a recurring job through Firebase JobDispatcher on Android O and later, with this
 * service as its handler. While an instance of the service exists, it also keeps a receiver
 * registered for the "WHITELABEL_ID" broadcast. The job callbacks only log.
 */
package com.dalvevo.android;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import core.ConfigProvider;
import core.Logger;

import com.dalvevo.android.actionreceiver.ESDKESDKidReceiver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class ESDKJobSchedulerService extends JobService {

    public final static String TAG = ESDKJobSchedulerService.class.getSimpleName();

    private ESDKESDKidReceiver actionReceiver = new ESDKESDKidReceiver();

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.d(TAG, "OnCreate called");
        // Registered in onCreate and unregistered in onDestroy, so the receiver only gets
        // broadcasts while this service instance exists.
        registerReceiver(actionReceiver, new IntentFilter("WHITELABEL_ID"));
        Logger.d(TAG, "Action Receiver registered");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.d(TAG, "OnStartJob called");
        // Returning true reports the job's work as still in progress, so the dispatcher keeps the
        // job active until jobFinished is called for it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.d(TAG, "OnStopJob called");
        // Returning false asks the dispatcher not to retry this run after it has been stopped.
        return false;
    }

    @Override
    public void onDestroy()
    {
        Logger.d(TAG, "OnDestroy called");
        Logger.d(TAG, "Action Receiver unregistered");
        unregisterReceiver(actionReceiver);
    }

    public static void scheduleJob(Context context, int triggerSource)
    {
        // Below API level 26 the method does nothing, so no job is scheduled there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Logger.d(TAG, "Starting JobScheduler");
            FirebaseJobDispatcher jobDispatcher = ConfigProvider.getInstance(context).getJobDispatcher();
            Bundle myExtras = new Bundle();
            myExtras.putInt("job_scheduler_source", triggerSource);
            // The fixed tag with setReplaceCurrent(true) makes each call replace the earlier job
            // instead of adding another. An execution window of 0 to 0 seconds asks for each run
            // as soon as possible, and the trigger source rides along in the extras.
            Job myJob = jobDispatcher.newJobBuilder()
            .setService(ESDKJobSchedulerService.class) // the JobService that will be called
            .setTag("esdk_tag") // uniquely identifies the job
            .setRecurring(true)
            .setLifetime(Lifetime.FOREVER)
            .setTrigger(Trigger.executionWindow(0, 0))
            .setReplaceCurrent(true)
            .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
            .setExtras(myExtras)
            .build();

            // mustSchedule raises an exception instead of returning an error code when the
            // dispatcher cannot schedule the job.
            jobDispatcher.mustSchedule(myJob);
        }
    }
}
