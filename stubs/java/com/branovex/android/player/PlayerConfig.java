// Stand-in for the third-party player SDK (its runtime can't be had here): the configuration of
// one opened content, read from the Bundle given to PlayerController.open.
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Parcelable;

import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.google.android.exoplayer2.C;

import java.util.List;

/**
 * What to play and how. {@link #fromBundle(Bundle)} reads the PlayerController.INTENT_* keys.
 */
public class PlayerConfig {

    public String url;

    public boolean startPlaying;

    /**
     * Where to start, or {@link C#TIME_UNSET} to leave it to the player.
     */
    public long positionToPlayMs = C.TIME_UNSET;

    public boolean enableLooping;

    /**
     * The content type, -1 to let the player detect it.
     */
    public int contentType = -1;

    public DrmTodayConfiguration drmConfiguration;

    public AbrConfiguration abrConfiguration;

    public LiveConfiguration liveConfiguration;

    /**
     * The ads to schedule, or null when there is no ad schedule.
     */
    public List<AdRequest> adSchedule;

    /**
     * Reads the configuration from the given bundle. Missing keys keep the defaults above.
     */
    public static PlayerConfig fromBundle(Bundle bundle) {
        PlayerConfig config = new PlayerConfig();
        if (bundle == null) {
            return config;
        }
        config.url = bundle.getString(PlayerController.INTENT_URL);
        config.startPlaying = bundle.getBoolean(PlayerController.INTENT_START_PLAYING, false);
        // INTENT_POSITION_TO_PLAY is in microseconds.
        long positionToPlayUs = bundle.getLong(PlayerController.INTENT_POSITION_TO_PLAY, C.TIME_UNSET);
        config.positionToPlayMs = positionToPlayUs != C.TIME_UNSET ? positionToPlayUs / 1000 : C.TIME_UNSET;
        config.enableLooping = bundle.getBoolean(PlayerController.INTENT_ENABLE_LOOPING, false);
        config.contentType = bundle.getInt(PlayerController.INTENT_CONTENT_TYPE, -1);

        Parcelable drm = bundle.getParcelable(PlayerController.INTENT_DRM_CONFIGURATION);
        if (drm instanceof DrmTodayConfiguration) {
            config.drmConfiguration = (DrmTodayConfiguration) drm;
        }
        Parcelable abr = bundle.getParcelable(PlayerController.INTENT_ABR_CONFIGURATION);
        if (abr instanceof AbrConfiguration) {
            config.abrConfiguration = (AbrConfiguration) abr;
        }
        Parcelable live = bundle.getParcelable(PlayerController.INTENT_LIVE_CONFIGURATION);
        if (live instanceof LiveConfiguration) {
            config.liveConfiguration = (LiveConfiguration) live;
        }
        return config;
    }
}
