// Stand-in for the third-party player SDK (its runtime can't be had here): the DRMtoday license
// settings passed to PlayerController.open.
package com.branovex.android.drm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * License server settings for DRMtoday. Use {@link Builder} to create it.
 */
public class DrmTodayConfiguration implements Parcelable {

    public final String licenseServerUrl;
    public final String userId;
    public final String sessionId;
    public final String merchant;
    /**
     * The asset the license is for, null to leave it to the license server.
     */
    public final String assetId;
    public final Drm drm;

    private DrmTodayConfiguration(Builder builder) {
        licenseServerUrl = builder.licenseServerUrl;
        userId = builder.userId;
        sessionId = builder.sessionId;
        merchant = builder.merchant;
        assetId = builder.assetId;
        drm = builder.drm;
    }

    DrmTodayConfiguration(Parcel in) {
        licenseServerUrl = in.readString();
        userId = in.readString();
        sessionId = in.readString();
        merchant = in.readString();
        assetId = in.readString();
        String drmName = in.readString();
        drm = drmName != null ? Drm.valueOf(drmName) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(licenseServerUrl);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(assetId);
        dest.writeString(drm != null ? drm.name() : null);
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel source) {
            return new DrmTodayConfiguration(source);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    public static class Builder {

        private final String licenseServerUrl;
        private final String userId;
        private final String sessionId;
        private final String merchant;
        private final String assetId;
        private final Drm drm;

        public Builder(String licenseServerUrl, String userId, String sessionId, String merchant,
                       String assetId, Drm drm) {
            this.licenseServerUrl = licenseServerUrl;
            this.userId = userId;
            this.sessionId = sessionId;
            this.merchant = merchant;
            this.assetId = assetId;
            this.drm = drm;
        }

        public DrmTodayConfiguration get() {
            return new DrmTodayConfiguration(this);
        }
    }
}
