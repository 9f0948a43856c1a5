// Stand-in for the Youbora analytics SDK (can't be had here): the options of a Youbora plugin,
// kept as named values.
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

/**
 * Youbora options. Each setter stores its value under the key named like the option (for example
 * "accountCode"); a null value removes it. {@link #toBundle()} gives all set values.
 */
public class Options {

    private final Bundle values = new Bundle();

    public void setAccountCode(String accountCode) {
        putString("accountCode", accountCode);
    }

    public void setContentPlaybackType(String contentPlaybackType) {
        putString("contentPlaybackType", contentPlaybackType);
    }

    public void setContentPackage(String contentPackage) {
        putString("contentPackage", contentPackage);
    }

    public void setContentType(String contentType) {
        putString("contentType", contentType);
    }

    public void setContentChannel(String contentChannel) {
        putString("contentChannel", contentChannel);
    }

    public void setProgram(String program) {
        putString("program", program);
    }

    public void setContentTitle(String contentTitle) {
        putString("contentTitle", contentTitle);
    }

    public void setContentId(String contentId) {
        putString("contentId", contentId);
    }

    public void setContentSeason(String contentSeason) {
        putString("contentSeason", contentSeason);
    }

    public void setContentEpisodeTitle(String contentEpisodeTitle) {
        putString("contentEpisodeTitle", contentEpisodeTitle);
    }

    public void setUsername(String username) {
        putString("username", username);
    }

    public void setContentResource(String contentResource) {
        putString("contentResource", contentResource);
    }

    public void setDeviceCode(String deviceCode) {
        putString("deviceCode", deviceCode);
    }

    public void setAdCustomDimension1(String adCustomDimension1) {
        putString("adCustomDimension1", adCustomDimension1);
    }

    public void setContentCustomDimension1(String contentCustomDimension1) {
        putString("contentCustomDimension1", contentCustomDimension1);
    }

    public void setAppName(String appName) {
        putString("appName", appName);
    }

    public void setOffline(boolean offline) {
        values.putBoolean("offline", offline);
    }

    public void setEnabled(boolean enabled) {
        values.putBoolean("enabled", enabled);
    }

    /**
     * The content duration in seconds.
     */
    public void setContentDuration(Double contentDuration) {
        if (contentDuration == null) {
            values.remove("contentDuration");
        } else {
            values.putDouble("contentDuration", contentDuration);
        }
    }

    /**
     * A copy of the values set.
     */
    public Bundle toBundle() {
        return new Bundle(values);
    }

    private void putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.putString(key, value);
        }
    }
}
