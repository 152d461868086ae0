// Local stand-in for Firebase JobDispatcher, not vendor code: written from the project's callers.
package com.firebase.jobdispatcher;

/**
 * Builds jobs and hands them to the driver, which runs them.
 */
public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
