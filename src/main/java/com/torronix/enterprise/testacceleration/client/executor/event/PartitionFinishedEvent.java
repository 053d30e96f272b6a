package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

import javax.annotation.Nullable;

/**
 * A session finished the run of a partition.
 */
public final class PartitionFinishedEvent implements ExecutionEvent, TestCompletedEvent {

    private final Instant instant;
    private final Result result;

    private PartitionFinishedEvent(Instant instant, Result result) {
        this.instant = instant;
        this.result = result;
    }

    /**
     * retries counts the rounds of failed tests run again within this run; failure is null when no
     * failure ended it.
     */
    public static PartitionFinishedEvent create(Instant instant, Result.Status status, int retries, @Nullable Throwable failure) {
        return new PartitionFinishedEvent(instant, new Result(status, retries, failure));
    }

    public Instant getInstant() {
        return instant;
    }

    @Override
    public Result getResult() {
        return result;
    }

    /**
     * How the run ended, how often its failed tests ran again, and the failure that ended a failed
     * one.
     */
    public static final class Result {

        private final Status status;
        private final int retries;
        @Nullable
        private final Throwable failure;

        private Result(Status status, int retries, @Nullable Throwable failure) {
            this.status = status;
            this.retries = retries;
            this.failure = failure;
        }

        public Status getStatus() {
            return status;
        }

        public int getRetries() {
            return retries;
        }

        @Nullable
        public Throwable getFailure() {
            return failure;
        }

        /**
         * PASSED and NOT_PASSED runs ended with every test reported; the others did not.
         */
        public enum Status {
            PASSED, NOT_PASSED, INCOMPLETE, CANCELLED, FAILURE, ERROR;

            public boolean isAborted() {
                // NOT_PASSED is not aborted: some tests failed, but every test was reported.
                return this != PASSED && this != NOT_PASSED;
            }
        }
    }
}
