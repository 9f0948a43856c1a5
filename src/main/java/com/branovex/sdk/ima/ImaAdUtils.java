/*
 * Turns an IMA SDK ad into the player's own Ad model, and builds the full-size frame layout that
 * hosts ad views. fromIma copies IMA's fields, derives the position code through getSdkAdPosition,
 * and fills in the URIs, stream type and playback position that the caller supplies.
 */
package com.branovex.sdk.ima;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.utils.TimeUtils;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;

final class ImaAdUtils {

    /**
     * Uses the SDK-wide context and MATCH_PARENT in both directions, so the layout fills whatever
     * parent it is added to.
     */
    static FrameLayout createAdFrameLayout() {
        FrameLayout frameLayout = new FrameLayout(PlayerSDK.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    static Ad fromIma(com.google.ads.interactivemedia.v3.api.Ad ad, Uri adTagUri, Uri adAssetUri, int streamType, long pos) {
        // A null IMA ad yields a null Ad, so callers must check the result before using it.
        if (ad == null) {
            return null;
        }
        Ad sdkAd = new Ad();
        sdkAd.position = getSdkAdPosition(ad);
        // IMA reports the duration in seconds; it is stored in milliseconds.
        sdkAd.durationMs = TimeUtils.s2ms(ad.getDuration());
        sdkAd.positionMs = pos;
        sdkAd.id = ad.getAdId();
        sdkAd.title = ad.getTitle();
        sdkAd.skipTimeOffset = ad.getSkipTimeOffset();
        sdkAd.streamType = streamType;
        sdkAd.playerType = 1;

        sdkAd.adTagUri = adTagUri;
        sdkAd.adAssetUri = adAssetUri;

        sdkAd.isSkippable = ad.isSkippable();
        sdkAd.isUiDisabled = ad.isUiDisabled();
        return sdkAd;
    }

    /**
     * Returns sdk ad position: 0 for a pre-roll, 2 for a post-roll, 1 otherwise.
     */
    private static int getSdkAdPosition(com.google.ads.interactivemedia.v3.api.Ad ad) {
        // Starts at the mid-roll value, so a null ad, a null pod info, or any other offset (for
        // example 30) gives 1.
        int adPosition = 1;
        if (ad != null) {
            AdPodInfo adPodInfo = ad.getAdPodInfo();
            if (adPodInfo != null) {
                if (adPodInfo.getTimeOffset() == 0) {
                    adPosition = 0;
                } else if (adPodInfo.getTimeOffset() == -1) {
                    adPosition = 2;
                }
            }
        }
        return adPosition;
    }
}
