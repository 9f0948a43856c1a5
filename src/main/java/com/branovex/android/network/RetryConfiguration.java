package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How often and after what delay a failed network request is retried. Instances are immutable, so
 * the shared defaults below can be handed to any number of {@link NetworkConfiguration}s.
 */
public class RetryConfiguration implements Parcelable {

    /**
     * Retries of the default VOD configuration.
     */
    public static final int DEFAULT_MAX_RETRIES = 3;

    /**
     * Delay between retries of the default VOD configuration, in ms.
     */
    public static final long DEFAULT_RETRY_DELAY_MS = 1000;

    /**
     * The default for manifest and segment requests: {@link #DEFAULT_MAX_RETRIES} retries,
     * {@link #DEFAULT_RETRY_DELAY_MS} apart.
     */
    public static final RetryConfiguration DEFAULT_VOD_CONFIGURATION =
            new RetryConfiguration(DEFAULT_MAX_RETRIES, DEFAULT_RETRY_DELAY_MS);

    /**
     * The default for drm and provisioning requests: a failed request is not retried.
     */
    public static final RetryConfiguration DEFAULT_NO_RETRIES_CONFIGURATION = new RetryConfiguration(0, 0);

    /**
     * How many times a failed request is retried, 0 for never.
     */
    public final int maxRetries;

    /**
     * The delay before each retry, in ms.
     */
    public final long retryDelayMs;

    /**
     * @param maxRetries How many times a failed request is retried (0 or more).
     * @param retryDelayMs The delay before each retry in ms (0 or more).
     */
    public RetryConfiguration(int maxRetries, long retryDelayMs) {
        if (maxRetries < 0) {
            throw new IllegalArgumentException("maxRetries must not be negative: " + maxRetries);
        }
        if (retryDelayMs < 0) {
            throw new IllegalArgumentException("retryDelayMs must not be negative: " + retryDelayMs);
        }
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    RetryConfiguration(Parcel in) {
        maxRetries = in.readInt();
        retryDelayMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxRetries);
        dest.writeLong(retryDelayMs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RetryConfiguration that = (RetryConfiguration) o;
        return this.maxRetries == that.maxRetries
                && this.retryDelayMs == that.retryDelayMs;
    }

    @Override
    public int hashCode() {
        // Built from the fields only, so equal configurations have equal hash codes.
        int result = Integer.hashCode(maxRetries);
        result = 31 * result + Long.hashCode(retryDelayMs);
        return result;
    }

    @Override
    public String toString() {
        return "RetryConfiguration{" +
                "maxRetries=" + maxRetries +
                ", retryDelayMs=" + retryDelayMs +
                '}';
    }

    public static final Creator<RetryConfiguration> CREATOR = new Creator<RetryConfiguration>() {
        @Override
        public RetryConfiguration createFromParcel(Parcel source) {
            return new RetryConfiguration(source);
        }

        @Override
        public RetryConfiguration[] newArray(int size) {
            return new RetryConfiguration[size];
        }
    };
}
