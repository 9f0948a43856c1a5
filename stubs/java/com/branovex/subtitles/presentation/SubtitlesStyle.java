// Stand-in for the third-party player SDK (its subtitles plug-in can't be had here): how subtitles
// are drawn.
package com.branovex.subtitles.presentation;

import android.content.Context;
import android.graphics.Color;
import android.view.accessibility.CaptioningManager;

/**
 * Subtitle style. Use {@link Builder#create(Context, boolean)} to build it. A value set with
 * override true wins over the style carried by the subtitle track.
 */
public class SubtitlesStyle {

    /**
     * The user's caption font scale when the device style is used, else 1.
     */
    public final float fontScale;

    /**
     * The font size, 0 for the track's own.
     */
    public final int fontSize;

    public final boolean overrideFontSize;

    public final int backgroundColor;

    public final boolean overrideBackgroundColor;

    private SubtitlesStyle(Builder builder) {
        fontScale = builder.fontScale;
        fontSize = builder.fontSize;
        overrideFontSize = builder.overrideFontSize;
        backgroundColor = builder.backgroundColor;
        overrideBackgroundColor = builder.overrideBackgroundColor;
    }

    public static class Builder {

        private float fontScale = 1f;
        private int fontSize;
        private boolean overrideFontSize;
        private int backgroundColor = Color.TRANSPARENT;
        private boolean overrideBackgroundColor;

        private Builder() {
        }

        /**
         * Creates a builder, starting from the device caption settings when useDeviceStyle is
         * true.
         */
        public static Builder create(Context context, boolean useDeviceStyle) {
            Builder builder = new Builder();
            if (useDeviceStyle) {
                CaptioningManager captioningManager = context.getSystemService(CaptioningManager.class);
                if (captioningManager != null) {
                    builder.fontScale = captioningManager.getFontScale();
                    builder.backgroundColor = captioningManager.getUserStyle().backgroundColor;
                }
            }
            return builder;
        }

        public Builder fontSize(int fontSize, boolean override) {
            this.fontSize = fontSize;
            this.overrideFontSize = override;
            return this;
        }

        public Builder backgroundColor(int backgroundColor, boolean override) {
            this.backgroundColor = backgroundColor;
            this.overrideBackgroundColor = override;
            return this;
        }

        public SubtitlesStyle get() {
            return new SubtitlesStyle(this);
        }
    }
}
