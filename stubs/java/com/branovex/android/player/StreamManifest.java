// Stand-in for the third-party player SDK (its player can't be had here): what the player learns of
// a stream before decoding it. It fetches the stream's manifest (an HLS master or media playlist, or
// a DASH MPD) and reads its qualities, audio and subtitle tracks, duration and whether it is live;
// any other reachable address is taken as a plain media file. Nothing is decoded. Requests carry the
// SDK's User-Agent and take their timeouts from the default NetworkConfiguration.
package com.branovex.android.player;

import android.util.Xml;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamManifest {

    /**
     * Error type of a stream that can't be had; the error code is the HTTP status, 0 without one.
     */
    static final int ERROR_TYPE_SOURCE = 0;

    private static final NetworkConfiguration NETWORK = new NetworkConfiguration();
    private static final int MAX_BYTES = 1 << 20;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final String[][] CODEC_MIME_TYPES = {
            {"avc", "video/avc"}, {"hvc1", "video/hevc"}, {"hev1", "video/hevc"}, {"mp4a", "audio/mp4a-latm"},
            {"ac-3", "audio/ac3"}, {"ec-3", "audio/eac3"}, {"wvtt", "text/vtt"}, {"stpp", "application/ttml+xml"}};

    final List<VideoTrackQuality> videoQualities = new ArrayList<>();
    final List<AudioTrack> audioTracks = new ArrayList<>();
    final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    /**
     * The tracks the manifest marks as default, or null.
     */
    AudioTrack defaultAudioTrack;
    SubtitleTrack defaultSubtitleTrack;
    long durationMs = C.TIME_UNSET;
    boolean live;
    private int httpStatus;

    private StreamManifest() {
    }

    /**
     * Fetches the manifest at url (requests changed by the modifiers) and reads it.
     *
     * @throws BranovexPlayerException when the stream can't be had or its manifest can't be read.
     */
    static StreamManifest load(String url, List<PlayerController.RequestModifier> modifiers) throws BranovexPlayerException {
        StreamManifest manifest = new StreamManifest();
        try {
            String text = manifest.fetch(url, modifiers);
            if (text.startsWith("#EXTM3U")) {
                manifest.readHls(url, text, modifiers);
            } else if (text.contains("<MPD")) {
                manifest.readDash(text);
            }
            return manifest;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            BranovexPlayerException error = new BranovexPlayerException(ERROR_TYPE_SOURCE, manifest.httpStatus, "Can't play " + url);
            error.initCause(e);
            throw error;
        }
    }

    private String fetch(String url, List<PlayerController.RequestModifier> modifiers) throws IOException {
        PlayerController.Request request = new PlayerController.Request(url, 0);
        for (PlayerController.RequestModifier modifier : modifiers) {
            request = modifier.modify(request);
        }
        URLConnection connection = new URL(request.url).openConnection();
        connection.setConnectTimeout(NETWORK.connectionTimeoutMs(request.type));
        connection.setReadTimeout(NETWORK.readTimeoutMs(request.type));
        connection.setRequestProperty("User-Agent", new UserAgent().toString());
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (connection instanceof HttpURLConnection) {
                httpStatus = ((HttpURLConnection) connection).getResponseCode();
                if (httpStatus / 100 != 2) {
                    throw new IOException("HTTP " + httpStatus + " for " + request.url);
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; body.size() < MAX_BYTES && (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString(StandardCharsets.UTF_8.name()).trim();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * A master playlist gives renditions and variants, and the first variant's media playlist the
     * duration; a media playlist only gives the duration. Without #EXT-X-ENDLIST the stream is live
     * and the duration is its window.
     */
    private void readHls(String url, String text, List<PlayerController.RequestModifier> modifiers) throws IOException {
        String mediaPlaylist = null;
        Map<String, String> audioCodecs = new HashMap<>();
        Map<String, String> streamInf = null;
        List<Map<String, String>> media = new ArrayList<>();
        for (String line : text.split("\\R")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MEDIA:")) {
                media.add(attributes(line));
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = attributes(line);
            } else if (streamInf != null && !line.isEmpty() && !line.startsWith("#")) {
                String codecs = streamInf.getOrDefault("CODECS", "");
                String[] resolution = streamInf.getOrDefault("RESOLUTION", "0x0").split("x");
                int index = videoQualities.size();
                videoQualities.add(new VideoTrackQuality(index, String.valueOf(index), Integer.parseInt(resolution[0]),
                        Integer.parseInt(resolution[1]), mimeType(codecs, "video/", "application/x-mpegURL"),
                        Integer.parseInt(streamInf.getOrDefault("BANDWIDTH", "0"))));
                if (streamInf.containsKey("AUDIO")) {
                    audioCodecs.putIfAbsent(streamInf.get("AUDIO"), mimeType(codecs, "audio/", null));
                }
                if (mediaPlaylist == null) {
                    mediaPlaylist = URI.create(url).resolve(line).toString();
                }
                streamInf = null;
            }
        }
        for (Map<String, String> rendition : media) {
            String language = rendition.get("LANGUAGE");
            String id = rendition.containsKey("NAME") ? rendition.get("NAME") : language;
            boolean isDefault = "YES".equals(rendition.get("DEFAULT"));
            if ("AUDIO".equals(rendition.get("TYPE"))) {
                AudioTrack track = new AudioTrack(id, language, audioCodecs.get(rendition.get("GROUP-ID")));
                audioTracks.add(track);
                if (isDefault) {
                    defaultAudioTrack = track;
                }
            } else if ("SUBTITLES".equals(rendition.get("TYPE"))) {
                SubtitleTrack track = new SubtitleTrack(id, language, "text/vtt");
                subtitleTracks.add(track);
                if (isDefault) {
                    defaultSubtitleTrack = track;
                }
            }
        }
        String playlist = mediaPlaylist != null ? fetch(mediaPlaylist, modifiers) : text;
        double seconds = 0;
        for (String line : playlist.split("\\R")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        live = !playlist.contains("#EXT-X-ENDLIST");
        durationMs = Math.round(seconds * 1000);
    }

    /**
     * Adaptation sets by content type (or MIME type) give the qualities and tracks; a dynamic MPD is
     * live and its duration is the time-shift window.
     */
    private void readDash(String text) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        String setId = null, setType = null, setMime = null, setCodecs = null, language = null;
        int setTracks = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("MPD".equals(parser.getName())) {
                live = "dynamic".equals(parser.getAttributeValue(null, "type"));
                String duration = parser.getAttributeValue(null, live ? "timeShiftBufferDepth" : "mediaPresentationDuration");
                durationMs = duration != null ? Duration.parse(duration).toMillis() : C.TIME_UNSET;
            } else if ("AdaptationSet".equals(parser.getName())) {
                setId = parser.getAttributeValue(null, "id");
                setMime = parser.getAttributeValue(null, "mimeType");
                setCodecs = parser.getAttributeValue(null, "codecs");
                language = parser.getAttributeValue(null, "lang");
                setType = parser.getAttributeValue(null, "contentType");
                if (setType == null && setMime != null) {
                    setType = setMime.startsWith("application/") ? "text" : setMime.substring(0, setMime.indexOf('/'));
                }
                setTracks = 0;
            } else if ("Representation".equals(parser.getName())) {
                String id = parser.getAttributeValue(null, "id");
                String mime = parser.getAttributeValue(null, "mimeType");
                String codecs = parser.getAttributeValue(null, "codecs");
                mime = mimeType(codecs != null ? codecs : setCodecs, "", mime != null ? mime : setMime);
                if ("video".equals(setType)) {
                    int index = videoQualities.size();
                    videoQualities.add(new VideoTrackQuality(index, id != null ? id : String.valueOf(index),
                            intAttribute(parser, "width"), intAttribute(parser, "height"), mime, intAttribute(parser, "bandwidth")));
                } else if (setTracks++ == 0) {
                    // One track per audio or text adaptation set, named by the set.
                    String trackId = setId != null ? setId : language;
                    if ("audio".equals(setType)) {
                        audioTracks.add(new AudioTrack(trackId, language, mime));
                    } else if ("text".equals(setType)) {
                        subtitleTracks.add(new SubtitleTrack(trackId, language, mime));
                    }
                }
            }
        }
        if (!audioTracks.isEmpty()) {
            defaultAudioTrack = audioTracks.get(0);
        }
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    /**
     * The MIME type of the first codec of the list whose MIME type starts with prefix, else
     * fallback.
     */
    private static String mimeType(String codecs, String prefix, String fallback) {
        for (String codec : codecs != null ? codecs.split(",") : new String[0]) {
            for (String[] codecMimeType : CODEC_MIME_TYPES) {
                if (codec.trim().startsWith(codecMimeType[0]) && codecMimeType[1].startsWith(prefix)) {
                    return codecMimeType[1];
                }
            }
        }
        return fallback;
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? Integer.parseInt(value) : 0;
    }
}
