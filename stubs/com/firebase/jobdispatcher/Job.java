// Local stand-in for Firebase JobDispatcher, not vendor code: written from the project's callers.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A job description: the JobService to run, its tag and extras, and the scheduling wishes, which
 * are recorded but not enforced here.
 */
public final class Job {

    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    int lifetime;
    Trigger trigger;
    boolean replaceCurrent;
    RetryStrategy retryStrategy;
    Bundle extras;

    private Job() {
    }

    public static final class Builder {

        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            job.extras = extras;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
