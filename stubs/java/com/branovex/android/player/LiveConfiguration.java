// Stand-in for the third-party player SDK (its runtime can't be had here): the live playback
// settings passed to PlayerController.open.
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

/**
 * Live playback configuration. Use {@link Builder} to create it.
 */
public class LiveConfiguration implements Parcelable {

    /**
     * How far behind the live edge playback is held, {@link C#TIME_UNSET} for the player default.
     */
    public final long liveEdgeLatencyMs;

    private LiveConfiguration(Builder builder) {
        liveEdgeLatencyMs = builder.liveEdgeLatencyMs;
    }

    LiveConfiguration(Parcel in) {
        liveEdgeLatencyMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(liveEdgeLatencyMs);
    }

    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel source) {
            return new LiveConfiguration(source);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };

    public static class Builder {

        private long liveEdgeLatencyMs = C.TIME_UNSET;

        public Builder liveEdgeLatencyMs(long liveEdgeLatencyMs) {
            this.liveEdgeLatencyMs = liveEdgeLatencyMs;
            return this;
        }

        public LiveConfiguration get() {
            return new LiveConfiguration(this);
        }
    }
}
