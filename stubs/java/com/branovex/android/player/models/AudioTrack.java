// Stand-in for the third-party player SDK (its runtime can't be had here): an audio track of the
// opened content.
package com.branovex.android.player.models;

public class AudioTrack {

    private final String id;
    private final String language;
    private final String mimeType;

    public AudioTrack(String id, String language, String mimeType) {
        this.id = id;
        this.language = language;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getMimeType() {
        return mimeType;
    }
}
