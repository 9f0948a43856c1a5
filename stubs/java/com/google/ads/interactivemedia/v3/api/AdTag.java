// Stand-in for the IMA ad SDK (can't be had here): reads the ads of an ad tag's response. Each VAST
// <Ad> gives an ad (id, AdTitle, Linear Duration and skipoffset); inside VMAP ad breaks an ad's pod
// sits at its break's timeOffset ("start" 0, "end" -1, else HH:MM:SS), outside any at 0.
package com.google.ads.interactivemedia.v3.api;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds ads from VAST or VMAP text in one pass; unlike the IMA SDK, it never fetches the tag a
 * VAST wrapper points to.
 */
final class AdTag {

    private AdTag() {
    }

    static List<Ad> read(String response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(response));
        List<Ad> ads = new ArrayList<>();
        double podOffset = 0;
        TagAd ad = null;
        String skipOffset = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName() != null ? parser.getName().substring(parser.getName().indexOf(':') + 1) : "";
            if (event == XmlPullParser.START_TAG && name.equals("AdBreak")) {
                String offset = parser.getAttributeValue(null, "timeOffset");
                podOffset = "start".equals(offset) ? 0 : "end".equals(offset) ? -1 : seconds(offset);
            } else if (event == XmlPullParser.START_TAG && name.equals("Ad")) {
                ad = new TagAd(parser.getAttributeValue(null, "id"), podOffset);
                ads.add(ad);
            } else if (event == XmlPullParser.START_TAG && name.equals("Linear")) {
                skipOffset = parser.getAttributeValue(null, "skipoffset");
            } else if (event == XmlPullParser.START_TAG && ad != null && name.equals("AdTitle")) {
                ad.title = parser.nextText().trim();
            } else if (event == XmlPullParser.START_TAG && ad != null && name.equals("Duration")) {
                ad.duration = seconds(parser.nextText());
            } else if (event == XmlPullParser.END_TAG && ad != null && name.equals("Linear") && skipOffset != null) {
                // A skip offset is a time or a percentage of the duration.
                ad.skipTimeOffset = skipOffset.endsWith("%")
                        ? ad.duration * Double.parseDouble(skipOffset.substring(0, skipOffset.length() - 1)) / 100
                        : seconds(skipOffset);
                skipOffset = null;
            }
        }
        return ads;
    }

    /**
     * HH:MM:SS(.mmm) in seconds.
     */
    private static double seconds(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
    }

    private static final class TagAd implements Ad, AdPodInfo {

        private final String id;
        private final double podOffset;
        private String title;
        private double duration;
        private double skipTimeOffset = -1;

        TagAd(String id, double podOffset) {
            this.id = id;
            this.podOffset = podOffset;
        }

        @Override
        public String getAdId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public double getDuration() {
            return duration;
        }

        @Override
        public double getSkipTimeOffset() {
            return skipTimeOffset;
        }

        @Override
        public boolean isSkippable() {
            return skipTimeOffset >= 0;
        }

        /**
         * Always false here, while the IMA SDK reports the setting given for the ad.
         */
        @Override
        public boolean isUiDisabled() {
            return false;
        }

        @Override
        public AdPodInfo getAdPodInfo() {
            return this;
        }

        @Override
        public double getTimeOffset() {
            return podOffset;
        }
    }
}
