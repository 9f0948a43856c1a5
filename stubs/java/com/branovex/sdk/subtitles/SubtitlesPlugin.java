// Stand-in for the third-party player SDK (its subtitles plug-in can't be had here): the plugin
// that enables subtitle rendering.
package com.branovex.sdk.subtitles;

import com.branovex.android.Plugin;

public class SubtitlesPlugin extends Plugin {

    @Override
    public String getId() {
        return "subtitles";
    }
}
