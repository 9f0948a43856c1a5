package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.Util;

/**
 * Configuration of the network handling.
 * Use {@link Builder} to create the instance of this class.
 */
public class NetworkConfiguration implements Parcelable {

    /**
     * Default connection timeout in ms.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;

    /**
     * Read timeout in ms.
     */
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    /**
     * The default timeout to that we should wait for draining the current
     * connection to the segments server when a new request is issued for the
     * smooth switching.
     */
    public static int DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS = 100;

    /**
     * Global DRM connect timeout (-1 to leave the default one)
     */
    public static final int DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS = -1;

    /**
     * Global DRM read timeout (-1 to leave the default one)
     */
    public static final int DEFAULT_DRM_READ_TIMEOUT_MILLIS = -1;

    /**
     * Global DRM acquisition timeout (-1 to leave the default one).
     */
    public static final int DEFAULT_DRM_ACQUISITION_TIMEOUT_MILLIS = -1;

    /**
     * The default global call timeout of the calls.
     * Notice that this timeout should be big enough to download the largest segment at lowest quality despite
     * how bad the connection can be.
     */
    public static final int DEFAULT_CALL_TIMEOUT_MILLIS = -1;

    public final RetryConfiguration manifestRetryConfiguration;

    public final RetryConfiguration segmentsRetryConfiguration;

    public final RetryConfiguration drmRetryConfiguration;

    public final RetryConfiguration provisioningRetryConfiguration;

    public final int segmentsConnectionTimeoutMs;

    public final int manifestConnectionTimeoutMs;

    public final int drmConnectionTimeoutMs;

    public final int dashCallbackConnectionTimeoutMs;

    /**
     * drmAcquisitionTimeoutMs is not returned by any of the type lookups below and must be read
     * directly. -1 means leave the default.
     */
    public final int drmAcquisitionTimeoutMs;

    public final int segmentsReadTimeoutMs;

    public final int manifestReadTimeoutMs;

    public final int drmReadTimeoutMs;

    public final int iptvReadTimeoutMs;

    public final int dashCallbackReadTimeoutMs;

    public final int drainConnectionTimeoutMs;

    /**
     * The only call timeout stored. The default of -1 means leave the default, and callTimeoutMs
     * hands it out only for types not listed there.
     */
    public final int segmentsCallTimeoutMs;

    /**
     * Copies every builder field. The builder can keep being changed and reused after get()
     * without affecting this instance, although the RetryConfiguration references are shared
     * rather than copied.
     */
    private NetworkConfiguration(Builder builder) {
        manifestRetryConfiguration = builder.manifestRetryConfiguration;
        segmentsRetryConfiguration = builder.segmentsRetryConfiguration;
        drmRetryConfiguration = builder.drmRetryConfiguration;
        provisioningRetryConfiguration = builder.provisioningRetryConfiguration;
        manifestReadTimeoutMs = builder.manifestReadTimeoutMs;
        segmentsReadTimeoutMs = builder.segmentsReadTimeoutMs;
        manifestConnectionTimeoutMs = builder.manifestConnectionTimeoutMs;
        segmentsConnectionTimeoutMs = builder.segmentsConnectionTimeoutMs;
        drainConnectionTimeoutMs = builder.drainConnectionTimeoutMs;
        drmConnectionTimeoutMs = builder.drmConnectionTimeoutMs;
        drmReadTimeoutMs = builder.drmReadTimeoutMs;
        drmAcquisitionTimeoutMs = builder.drmAcquisitionTimeoutMs;
        dashCallbackConnectionTimeoutMs = builder.dashCallbackConnectionTimeoutMs;
        dashCallbackReadTimeoutMs = builder.dashCallbackReadTimeoutMs;
        iptvReadTimeoutMs = builder.iptvReadTimeoutMs;
        segmentsCallTimeoutMs = builder.segmentsCallTimeoutMs;
    }

    /**
     * Creates the default instance of this class with default values defined in SDK.
     */
    public NetworkConfiguration() {
        // These values must stay in step with the Builder field initializers so that new
        // NetworkConfiguration() equals new Builder().get(). The dash callback and IPTV fields
        // take the general connect and read defaults, while the drm timeouts and the call timeout
        // default to -1.
        manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        drmRetryConfiguration = RetryConfiguration.DEFAULT_NO_RETRIES_CONFIGURATION;
        provisioningRetryConfiguration = RetryConfiguration.DEFAULT_NO_RETRIES_CONFIGURATION;
        // DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS is a non-final static, so its value is read at
        // construction time. Changing it only affects instances and builders created afterwards.
        drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;
        drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;
        drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;
        drmAcquisitionTimeoutMs = DEFAULT_DRM_ACQUISITION_TIMEOUT_MILLIS;
        dashCallbackConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        dashCallbackReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        iptvReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        segmentsCallTimeoutMs = DEFAULT_CALL_TIMEOUT_MILLIS;
    }

    /**
     * Gets the appropriate read timeout based on the given type.
     * @param type The network request type.
     * @return the read timeout based on the given type.
     */
    public int readTimeoutMs(final int type) {
        // Type 0 is manifest, 3 and 4 share the drm timeout, 5 is the dash callback and 6 is IPTV.
        // Every other value, including negatives and unlisted numbers, falls through to the
        // segments read timeout.
        switch (type) {
            case 0:
                return manifestReadTimeoutMs;
            case 3:
            case 4:
                return drmReadTimeoutMs;
            case 5:
                return dashCallbackReadTimeoutMs;
            case 6:
                return iptvReadTimeoutMs;
            default:
                return segmentsReadTimeoutMs;
        }
    }

    /**
     * Gets the appropriate call timeout based on the given type.
     * @param type The network request type.
     * @return the call timeout based on the given type.
     */
    public int callTimeoutMs(final int type) {
        // Only types outside 0, 3, 4, 5 and 6 get a configured call timeout. The listed types
        // always return -1, the same value the defaults use for leaving a timeout at its default.
        switch (type) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                return -1;
            default:
                return segmentsCallTimeoutMs;
        }
    }

    /**
     * Gets the appropriate connection timeout based on the given type.
     * @param type The network request type.
     * @return the connection timeout based on the given type.
     */
    public int connectionTimeoutMs(final int type) {
        // Unlike readTimeoutMs there is no case 6, so type 6 gets the segments connection timeout.
        // Types 3 and 4 return drmConnectionTimeoutMs, which is -1 by default.
        switch (type) {
            case 0:
                return manifestConnectionTimeoutMs;
            case 3:
            case 4:
                return drmConnectionTimeoutMs;
            case 5:
                return dashCallbackConnectionTimeoutMs;
            default:
                return segmentsConnectionTimeoutMs;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order. Any field added, removed or reordered on one side must be mirrored on the other, or
     * every later value is read into the wrong field.
     */
    NetworkConfiguration(Parcel in) {
        //Connection timeouts
        segmentsConnectionTimeoutMs = in.readInt();
        segmentsReadTimeoutMs = in.readInt();
        manifestConnectionTimeoutMs = in.readInt();
        manifestReadTimeoutMs = in.readInt();
        // The four retry configurations are read back with the class loader of RetryCounter. The
        // order is segments, drm, provisioning, then manifest, matching writeToParcel.
        segmentsRetryConfiguration = in.readParcelable(RetryCounter.class.getClassLoader());
        drmRetryConfiguration = in.readParcelable(RetryCounter.class.getClassLoader());
        provisioningRetryConfiguration = in.readParcelable(RetryCounter.class.getClassLoader());
        manifestRetryConfiguration = in.readParcelable(RetryCounter.class.getClassLoader());
        drainConnectionTimeoutMs = in.readInt();
        drmConnectionTimeoutMs = in.readInt();
        drmReadTimeoutMs = in.readInt();
        drmAcquisitionTimeoutMs = in.readInt();
        dashCallbackConnectionTimeoutMs = in.readInt();
        dashCallbackReadTimeoutMs = in.readInt();
        iptvReadTimeoutMs = in.readInt();
        segmentsCallTimeoutMs = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //Connection timeouts
        dest.writeInt(segmentsConnectionTimeoutMs);
        dest.writeInt(segmentsReadTimeoutMs);
        dest.writeInt(manifestConnectionTimeoutMs);
        dest.writeInt(manifestReadTimeoutMs);
        // The retry configurations are written with flags 0 rather than the flags passed to this
        // method.
        dest.writeParcelable(segmentsRetryConfiguration, 0);
        dest.writeParcelable(drmRetryConfiguration, 0);
        dest.writeParcelable(provisioningRetryConfiguration, 0);
        dest.writeParcelable(manifestRetryConfiguration, 0);
        dest.writeInt(drainConnectionTimeoutMs);
        dest.writeInt(drmConnectionTimeoutMs);
        dest.writeInt(drmReadTimeoutMs);
        dest.writeInt(drmAcquisitionTimeoutMs);
        dest.writeInt(dashCallbackConnectionTimeoutMs);
        dest.writeInt(dashCallbackReadTimeoutMs);
        dest.writeInt(iptvReadTimeoutMs);
        dest.writeInt(segmentsCallTimeoutMs);
    }

    @Override
    public int hashCode() {
        // Built from the fields only, as equals compares them.
        int result = 0;
        result = 31 * result + (Integer.valueOf(this.segmentsConnectionTimeoutMs).hashCode());
        result = 31 * result + (Integer.valueOf(this.segmentsReadTimeoutMs).hashCode());
        result = 31 * result + (Integer.valueOf(this.manifestConnectionTimeoutMs).hashCode());
        result = 31 * result + (Integer.valueOf(this.manifestReadTimeoutMs).hashCode());
        result = 31 * result + (this.segmentsRetryConfiguration != null ? this.segmentsRetryConfiguration.hashCode() : 0);
        result = 31 * result + (this.drmRetryConfiguration != null ? this.drmRetryConfiguration.hashCode() : 0);
        result = 31 * result + (this.provisioningRetryConfiguration != null ? this.provisioningRetryConfiguration.hashCode() : 0);
        result = 31 * result + (this.manifestRetryConfiguration != null ? this.manifestRetryConfiguration.hashCode() : 0);
        result = 31 * result + (this.drainConnectionTimeoutMs != 0 ? Integer.valueOf(this.drainConnectionTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.drmConnectionTimeoutMs != 0 ? Integer.valueOf(this.drmConnectionTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.drmReadTimeoutMs != 0 ? Integer.valueOf(this.drmReadTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.drmAcquisitionTimeoutMs != 0 ? Integer.valueOf(this.drmAcquisitionTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.dashCallbackConnectionTimeoutMs != 0 ? Integer.valueOf(this.dashCallbackConnectionTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.dashCallbackReadTimeoutMs != 0 ? Integer.valueOf(this.dashCallbackReadTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.iptvReadTimeoutMs != 0 ? Integer.valueOf(this.iptvReadTimeoutMs).hashCode() : 0);
        result = 31 * result + (this.segmentsCallTimeoutMs != 0 ? Integer.valueOf(this.segmentsCallTimeoutMs).hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain
        // NetworkConfiguration, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        NetworkConfiguration that = (NetworkConfiguration) o;

        // All sixteen fields take part. Retry configurations are compared with Util.areEqual, so
        // two null references count as equal.
        return this.segmentsConnectionTimeoutMs == that.segmentsConnectionTimeoutMs
                && this.segmentsReadTimeoutMs == that.segmentsReadTimeoutMs
                && this.manifestConnectionTimeoutMs == that.manifestConnectionTimeoutMs
                && this.manifestReadTimeoutMs == that.manifestReadTimeoutMs
                && Util.areEqual(this.segmentsRetryConfiguration, that.segmentsRetryConfiguration)
                && Util.areEqual(this.drmRetryConfiguration, that.drmRetryConfiguration)
                && Util.areEqual(this.provisioningRetryConfiguration, that.provisioningRetryConfiguration)
                && Util.areEqual(this.manifestRetryConfiguration, that.manifestRetryConfiguration)
                && this.drainConnectionTimeoutMs == that.drainConnectionTimeoutMs
                && this.drmConnectionTimeoutMs == that.drmConnectionTimeoutMs
                && this.drmReadTimeoutMs == that.drmReadTimeoutMs
                && this.drmAcquisitionTimeoutMs == that.drmAcquisitionTimeoutMs
                && this.dashCallbackConnectionTimeoutMs == that.dashCallbackConnectionTimeoutMs
                && this.dashCallbackReadTimeoutMs == that.dashCallbackReadTimeoutMs
                && this.iptvReadTimeoutMs == that.iptvReadTimeoutMs
                && this.segmentsCallTimeoutMs == that.segmentsCallTimeoutMs;
    }

    @Override
    public String toString() {
        return "NetworkConfiguration{" +
                "manifestConnectionTimeoutMs=" + manifestConnectionTimeoutMs +
                ", segmentsConnectionTimeoutMs=" + segmentsConnectionTimeoutMs +
                ", manifestReadTimeoutMs=" + manifestReadTimeoutMs +
                ", segmentsReadTimeoutMs=" + segmentsReadTimeoutMs +
                ", drainConnectionTimeoutMs=" + drainConnectionTimeoutMs +
                ", manifestRetryConfiguration=" + manifestRetryConfiguration +
                ", segmentsRetryConfiguration=" + segmentsRetryConfiguration +
                ", drmRetryConfiguration=" + drmRetryConfiguration +
                ", provisioningRetryConfiguration=" + provisioningRetryConfiguration +
                ", drmConnectionTimeoutMs=" + drmConnectionTimeoutMs +
                ", drmReadTimeoutMs=" + drmReadTimeoutMs +
                ", drmAcquisitionTimeoutMs=" + drmAcquisitionTimeoutMs +
                ", dashCallbackConnectionTimeoutMs=" + dashCallbackConnectionTimeoutMs +
                ", dashCallbackReadTimeoutMs=" + dashCallbackReadTimeoutMs +
                ", iptvReadTimeoutMs=" + iptvReadTimeoutMs +
                ", segmentsCallTimeoutMs=" + segmentsCallTimeoutMs +
                '}';
    }

    /**
     * Builder utility class used to simply build up the instance of {@link NetworkConfiguration}
     */
    public static class Builder {

        private int segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;

        private int manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;

        private int dashCallbackConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;

        private int segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;

        private int manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;

        private int dashCallbackReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;

        private int iptvReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;

        private RetryConfiguration segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;

        private RetryConfiguration drmRetryConfiguration = RetryConfiguration.DEFAULT_NO_RETRIES_CONFIGURATION;

        private RetryConfiguration provisioningRetryConfiguration = RetryConfiguration.DEFAULT_NO_RETRIES_CONFIGURATION;

        private RetryConfiguration manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;

        /**
         * This initializer reads the mutable static when the Builder is created, not when get() is
         * called.
         */
        private int drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;

        private int drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;

        private int drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;

        private int drmAcquisitionTimeoutMs = DEFAULT_DRM_ACQUISITION_TIMEOUT_MILLIS;

        private int segmentsCallTimeoutMs = DEFAULT_CALL_TIMEOUT_MILLIS;

        /**
         * Creates the builder
         */
        public Builder() {
            //left empty intentionally
        }

        /**
         * Creates the builder using the given configuration.
         * @param config The configuration (used as a base for the new instance of this builder).
         */
        public Builder(NetworkConfiguration config) {
            //Connection timeouts
            segmentsConnectionTimeoutMs = config.segmentsConnectionTimeoutMs;
            manifestConnectionTimeoutMs = config.manifestConnectionTimeoutMs;
            //Read timeouts
            segmentsReadTimeoutMs = config.segmentsReadTimeoutMs;
            manifestReadTimeoutMs = config.manifestReadTimeoutMs;
            //Retries
            segmentsRetryConfiguration = config.segmentsRetryConfiguration;
            drmRetryConfiguration = config.drmRetryConfiguration;
            provisioningRetryConfiguration = config.provisioningRetryConfiguration;
            manifestRetryConfiguration = config.manifestRetryConfiguration;
            //Timeouts
            drainConnectionTimeoutMs = config.drainConnectionTimeoutMs;
            drmConnectionTimeoutMs = config.drmConnectionTimeoutMs;
            drmReadTimeoutMs = config.drmReadTimeoutMs;
            drmAcquisitionTimeoutMs = config.drmAcquisitionTimeoutMs;
            dashCallbackConnectionTimeoutMs = config.dashCallbackConnectionTimeoutMs;
            dashCallbackReadTimeoutMs = config.dashCallbackReadTimeoutMs;
            iptvReadTimeoutMs = config.iptvReadTimeoutMs;
            segmentsCallTimeoutMs = config.segmentsCallTimeoutMs;
        }

        /**
         * Sets the {@link RetryConfiguration} to be used for the retries. Notice that
         * this will be applied to both segments and manifest requests.
         * @param retryConfiguration The retry configuration ({@link RetryConfiguration}).
         * @return the reference to this builder.
         */
        public Builder retryConfiguration(final RetryConfiguration retryConfiguration) {
            // Null is rejected by every retry setter, so builder-built instances never hold a null
            // retry configuration. Only the Parcel path could produce one, which is why equals and
            // hashCode guard for null.
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }

            // Sets segments and manifest only. The drm and provisioning retry configurations keep
            // their previous values.
            this.segmentsRetryConfiguration = retryConfiguration;
            this.manifestRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Sets the segments {@link RetryConfiguration} to be used for the retries.
         * @param retryConfiguration The retry configuration ({@link RetryConfiguration}).
         * @return the reference to this builder.
         */
        public Builder segmentsRetryConfiguration(final RetryConfiguration retryConfiguration) {
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }

            this.segmentsRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Sets the drm {@link RetryConfiguration} to be used for the retries.
         * @param retryConfiguration The retry configuration ({@link RetryConfiguration}).
         * @return the reference to this builder.
         */
        public Builder drmRetryConfiguration(final RetryConfiguration retryConfiguration) {
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }

            this.drmRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Sets the provisioning {@link RetryConfiguration} to be used for the retries.
         * @param retryConfiguration The retry configuration ({@link RetryConfiguration}).
         * @return the reference to this builder.
         */
        public Builder provisioningRetryConfiguration(final RetryConfiguration retryConfiguration) {
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }

            this.provisioningRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Sets the manifest {@link RetryConfiguration} to be used for the retries
         * @param retryConfiguration The retry configuration ({@link RetryConfiguration}).
         * @return the reference to this builder.
         */
        public Builder manifestRetryConfiguration(final RetryConfiguration retryConfiguration) {
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }

            this.manifestRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Sets the connection timeout to be applied to both segments and manifest requests.
         * @param connectionTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder connectionTimeoutMs(final int connectionTimeoutMs) {
            // Sets segments and manifest only. The drm and dash callback connection timeouts are
            // left untouched.
            this.segmentsConnectionTimeoutMs = connectionTimeoutMs;
            this.manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Sets the segments connection timeout.
         * @param connectionTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder segmentsConnectionTimeoutMs(final int connectionTimeoutMs) {
            // None of the timeout setters validate their argument, so zero, negative values and -1
            // are stored exactly as given.
            this.segmentsConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Sets the manifest connection timeout.
         * @param connectionTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder manifestConnectionTimeoutMs(final int connectionTimeoutMs) {
            this.manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Sets the drm connection timeout.
         * @param connectionTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder drmConnectionTimeoutMs(final int connectionTimeoutMs) {
            this.drmConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Sets the Adaptive API callback connection timeout.
         * @param connectionTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder dashCallbackConnectionTimeoutMs(final int connectionTimeoutMs) {
            this.dashCallbackConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Sets the read timeout to be applied to segments, manifest and IPTV requests.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder readTimeoutMs(final int readTimeoutMs) {
            // Covers segments, manifest and IPTV, but not the drm or dash callback read timeouts.
            this.segmentsReadTimeoutMs = readTimeoutMs;
            this.manifestReadTimeoutMs = readTimeoutMs;
            this.iptvReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the segments only read timeout.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder segmentsReadTimeoutMs(final int readTimeoutMs) {
            this.segmentsReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the segments only call timeout.
         * @param callTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder segmentsCallTimeoutMs(final int callTimeoutMs) {
            this.segmentsCallTimeoutMs = callTimeoutMs;
            return this;
        }

        /**
         * Sets the manifest only read timeout.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder manifestReadTimeoutMs(final int readTimeoutMs) {
            this.manifestReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the drm only read timeout.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder drmReadTimeoutMs(final int readTimeoutMs) {
            this.drmReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the IPTV read timeout.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder iptvReadTimeoutMs(final int readTimeoutMs) {
            this.iptvReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the Adaptive API callback read timeout.
         * @param readTimeoutMs The timeout in milliseconds.
         * @return the builder.
         */
        public Builder dashCallbackReadTimeoutMs(final int readTimeoutMs) {
            this.dashCallbackReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Sets the drm only acquisition timeout.
         * @param acquisitionTimeoutMs The acquisition timeout in milliseconds.
         * @return the builder.
         */
        public Builder drmAcquisitionTimeoutMs(final int acquisitionTimeoutMs) {
            this.drmAcquisitionTimeoutMs = acquisitionTimeoutMs;
            return this;
        }

        /**
         * Sets the drain connection timeout.
         * @param drainConnectionTimeoutMs The timeout in milliseconds (specifies the timeout to wait
         *                                 for connection draining when
         *                                 performing the smooth switching of the segments).
         * @return the builder.
         */
        public Builder drainConnectionTimeoutMs(int drainConnectionTimeoutMs) {
            this.drainConnectionTimeoutMs = drainConnectionTimeoutMs;
            return this;
        }

        /**
         * Builds the {@link NetworkConfiguration} that can be used
         * to hold the configuration of the network requests.
         * @return the newly created configuration.
         */
        public NetworkConfiguration get() {
            // Each call builds a new instance from the builder's current state.
            return new NetworkConfiguration(this);
        }
    }

    /**
     * Required by Parcelable. Instances are rebuilt through the Parcel constructor, so its read
     * order is the contract.
     */
    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        @Override
        public NetworkConfiguration createFromParcel(Parcel source) {
            return new NetworkConfiguration(source);
        }

        @Override
        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };
}
