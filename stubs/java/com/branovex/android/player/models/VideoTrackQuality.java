// Stand-in for the third-party player SDK (its runtime can't be had here): one video quality of
// the opened content.
package com.branovex.android.player.models;

public class VideoTrackQuality {

    private final int trackIndex;
    private final String id;
    private final int width;
    private final int height;
    private final String mimeType;
    private final int bitrate;

    public VideoTrackQuality(int trackIndex, String id, int width, int height, String mimeType, int bitrate) {
        this.trackIndex = trackIndex;
        this.id = id;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }

    /**
     * The index of this quality among the video tracks.
     */
    public int getTrackIndex() {
        return trackIndex;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The bitrate in bits per second.
     */
    public int getBitrate() {
        return bitrate;
    }
}
