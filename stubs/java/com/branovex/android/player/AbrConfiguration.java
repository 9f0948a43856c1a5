// Stand-in for the third-party player SDK (its runtime can't be had here): the adaptive bitrate
// settings passed to PlayerController.open.
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

import java.util.concurrent.TimeUnit;

/**
 * Adaptive bitrate configuration. Use {@link Builder} to create it.
 */
public class AbrConfiguration implements Parcelable {

    /**
     * Index of the video track to start with, -1 for none.
     */
    public final int initialTrackIndex;

    /**
     * Whether {@link #initialTrackIndex} is applied; otherwise ABR makes the initial pick.
     */
    public final boolean initialTrackSelectionEnabled;

    /**
     * Minimum buffered duration before switching to a higher quality, {@link C#TIME_UNSET} for the
     * player default.
     */
    public final long minDurationForQualityIncreaseMs;

    private AbrConfiguration(Builder builder) {
        initialTrackIndex = builder.initialTrackIndex;
        initialTrackSelectionEnabled = builder.initialTrackSelectionEnabled;
        minDurationForQualityIncreaseMs = builder.minDurationForQualityIncreaseMs;
    }

    AbrConfiguration(Parcel in) {
        initialTrackIndex = in.readInt();
        initialTrackSelectionEnabled = in.readInt() != 0;
        minDurationForQualityIncreaseMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(initialTrackIndex);
        dest.writeInt(initialTrackSelectionEnabled ? 1 : 0);
        dest.writeLong(minDurationForQualityIncreaseMs);
    }

    public static final Creator<AbrConfiguration> CREATOR = new Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel source) {
            return new AbrConfiguration(source);
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };

    public static class Builder {

        private int initialTrackIndex = -1;

        private boolean initialTrackSelectionEnabled;

        private long minDurationForQualityIncreaseMs = C.TIME_UNSET;

        /**
         * Sets the video track to start with and whether that choice is applied.
         */
        public Builder initialTrackSelection(int trackIndex, boolean enabled) {
            this.initialTrackIndex = trackIndex;
            this.initialTrackSelectionEnabled = enabled;
            return this;
        }

        public Builder minDurationForQualityIncrease(long duration, TimeUnit unit) {
            this.minDurationForQualityIncreaseMs = unit.toMillis(duration);
            return this;
        }

        public AbrConfiguration get() {
            return new AbrConfiguration(this);
        }
    }
}
