package com.mivanix.orbitnow.model;

import android.text.TextUtils;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds nothing but the data payload; no result is cached, so repeated calls re-scan and re-parse
 * the JSON each time.
 */
public class ContentModel implements Cloneable {

    /**
     * Categories produced by getContentType; KUnknown is returned for null data or when no rule
     * matches.
     */
    public enum ContentType {
        KMovie,
        KSerie,
        KEpisode,
        KSeason,
        KCatchup,
        KProgram,
        KPackage,
        KChannel,
        KNews,
        KMusic,
        KConcert,
        KVideoClip,
        KAlbum,
        KRadio,
        KGame,
        KApp,
        KService,
        KUnknown;
    }

    /**
     * Raw content JSON, possibly null. Most methods test it and return a neutral value (KUnknown,
     * null, "" or false). getEndTimeString, getEndDate and getContentFavorite read it directly, so
     * callers must set it first.
     */
    public JSONObject data;

    /**
     * Display view: a channel that carries a current programme reports KProgram instead of
     * KChannel.
     */
    public ContentType getContentType() {
        return getContentType(false);
    }

    /**
     * True view: ignores any current programme, so a channel stays KChannel or KRadio.
     */
    public ContentType getActualContentType() {
        return getContentType(true);
    }

    /**
     * Rules are tried in order and the first hit wins: contentType "news"; vodListDetails.vodType;
     * a single-element extendedInfo; top-level contentType; any channelId or epgChannelId;
     * otherwise KUnknown. Example: {"contentType":"CHANNEL","currentProgram":{"current":{}}} gives
     * KProgram when returnTrueContent is false and KChannel when it is true.
     */
    public ContentType getContentType(Boolean returnTrueContent) {
        if (data == null) {
            return ContentType.KUnknown;
        }

        // Checked first, so a news record never reaches the vodListDetails or extendedInfo rules
        // below.
        if (data.has("contentType")) {
            String contentType = data.optString("contentType");
            if (contentType.equalsIgnoreCase("news")) {
                return ContentType.KNews;
            }
        }

        // vodListDetails.vodType maps 0 to movie or episode, 1 to series, 7 to concert and 6 to
        // clip. Any other value, including a missing key (left at -1), falls through to the later
        // rules.
        if (data != null && data.has("vodListDetails")) {

            JSONObject vodListDetails = data.optJSONObject("vodListDetails");
            int vodType = -1;
            if (vodListDetails != null && vodListDetails.has("vodType")) {
                vodType = vodListDetails.optInt("vodType");
            }

            // For vodType 0, parentVodId decides: absent or empty means KMovie, any non-empty
            // value means KEpisode. So {"vodType":0,"parentVodId":"123"} gives KEpisode.
            if (vodType == 0) {
                if (vodListDetails.has("parentVodId")) {
                    String parent = vodListDetails.optString("parentVodId");
                    if (Tools.isNullOrEmpty(parent)) {
                        return ContentType.KMovie;
                    } else {
                        return ContentType.KEpisode;
                    }
                } else {
                    return ContentType.KMovie;
                }
            } else if (vodType == 1) {
                return ContentType.KSerie;

            } else if (vodType == 7) {
                return ContentType.KConcert;

            } else if (vodType == 6) {
                return ContentType.KVideoClip;
            }
        }

        // Only an extendedInfo array of exactly one element is used. Its "value" string is parsed
        // as JSON and its contentType decides. Once that element is an object, the method returns
        // inside this block, so the top-level contentType rules are never reached even when the
        // value fails to parse.
        if (data != null && data.has("extendedInfo")) {
            JSONArray extendedInfo = data.optJSONArray("extendedInfo");
            if (extendedInfo != null &&
                    extendedInfo.length() == 1) {
                    JSONObject elem = extendedInfo.optJSONObject(0);
                    if (elem != null) {
                        String value = elem.optString("value");
                        JSONObject v = JSONHelper.parse(value);
                        if (v != null && v.has("contentType")) {
                            // The string "game" maps to KApp here, while a top-level "GAME" maps
                            // to KGame further down.
                            switch (v.optString("contentType")) {
                                case "tv_channel":
                                    return ContentType.KChannel;
                                case "radio":
                                    return ContentType.KRadio;
                                case "service":
                                    return ContentType.KService;
                                case "music":
                                    return ContentType.KMusic;
                                case "album":
                                case "mod":
                                    return ContentType.KAlbum;
                                case "catchup":
                                    return ContentType.KCatchup;
                                case "game":
                                    return ContentType.KApp;
                                default:
                                    // For any other contentType, the embedded vodType decides.
                                    // Codes 2 (KSeason) and 5 (KMusic) are mapped only here, not
                                    // in the vodListDetails branch; unmapped codes end in
                                    // KUnknown.
                                    if (v.has("vodType")) {

                                        int vodType = v.optInt("vodType");

                                        // Return proper type
                                        if (vodType == -1) {
                                            return ContentType.KUnknown;
                                        } else if (vodType == 0) {
                                            return ContentType.KMovie;
                                        } else if (vodType == 1) {
                                            return ContentType.KSerie;
                                        } else if (vodType == 6) {
                                            return ContentType.KVideoClip;
                                        } else if (vodType == 5) {
                                            return ContentType.KMusic;
                                        } else if (vodType == 7) {
                                            return ContentType.KConcert;
                                        } else if (vodType == 2) {
                                            return ContentType.KSeason;
                                        }
                                    }
                            }
                        }
                        // Reached when the parsed value is null, lacks contentType, or matches no
                        // case above.
                        return ContentType.KUnknown;
                    }

            }
        }

        // Top-level contentType is compared case-insensitively; "VIDEO_VOD" and "VOD" both give
        // KMovie.
        if (data != null && data.has("contentType")) {

            String contentType = data.optString("contentType");

            if (contentType.equalsIgnoreCase("VIDEO_VOD") ||
                    contentType.equalsIgnoreCase("VOD")) {
                return ContentType.KMovie;

            } else if (contentType.equalsIgnoreCase("PROGRAM")) {
                return ContentType.KProgram;

            } else if (contentType.equalsIgnoreCase("CATCHUP")) {
                return ContentType.KCatchup;

            } else if ((contentType.equalsIgnoreCase("CHANNEL"))
                    || contentType.equalsIgnoreCase("VIDEO_CHANNEL")) {

                // Only the display view promotes a channel with a current programme to KProgram.
                // getCurrentProgram calls getContentType(true), which skips this branch, so the
                // two methods don't recurse into each other.
                if (hasCurrentProgram() && !returnTrueContent) {
                    JSONObject currentProgramDetails = getCurrentProgram();
                    if (currentProgramDetails != null) {
                        return ContentType.KProgram;
                    }
                }

                // channelType 1 marks a radio channel; a missing key or any other value gives
                // KChannel.
                if (data.has("channelType") && data.optInt("channelType") == 1) {
                    return ContentType.KRadio;
                } else {
                    return ContentType.KChannel;
                }

            } else if (contentType.equalsIgnoreCase("APPLICATION")) {
                return ContentType.KApp;

            } else if (contentType.equalsIgnoreCase("news") || contentType.equalsIgnoreCase("new")) {
                return ContentType.KNews;
            } else if (contentType.equalsIgnoreCase("ALBUM")) {
                return ContentType.KAlbum;
            } else if (contentType.equalsIgnoreCase("MUSIC")) {
                return ContentType.KMusic;
            } else if (contentType.equalsIgnoreCase("CONCERT")) {
                return ContentType.KConcert;
            } else if (contentType.equalsIgnoreCase("VIDEO_CLIP")) {
                return ContentType.KVideoClip;
            } else if (contentType.equalsIgnoreCase("GAME")) {
                return ContentType.KGame;
            }


        }

        // Fallback: a record with a channel reference but no recognised contentType is treated as
        // a programme.
        if (data != null && (data.has("channelId") || data.has("epgChannelId"))) {
            return ContentType.KProgram;
        }

        return ContentType.KUnknown;
    }

    /**
     * Null when the key is missing or its value is not a JSON object.
     */
    public JSONObject getChannelListDetails() {
        if (data != null && data.has("channelListDetails")) {
            return data.optJSONObject("channelListDetails");
        }
        return null;
    }

    /**
     * A top-level currentProgram decides on its own. If it exists without "current", the result is
     * false even when channelListDetails holds one.
     */
    public boolean hasCurrentProgram() {
        if (data != null && data.has("currentProgram")) {

            JSONObject currentProgram = data.optJSONObject("currentProgram");
            if (currentProgram != null && currentProgram.has("current")) {
                return true;
            }
            return false;
        }

        JSONObject element = getChannelListDetails();
        if (element != null) {
            JSONObject currentProgram = element.optJSONObject("currentProgram");

            if (currentProgram != null && currentProgram.has("current")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the value 1 counts; a missing key gives false.
     */
    public boolean hasCatchup() {
        if (data != null && data.has("hasCatchup")) {
            return data.optInt("hasCatchup") == 1;
        }
        return false;
    }

    public JSONObject getCurrentProgram() {
        return getCurrentProgram(data);
    }

    /**
     * The content type and the channelListDetails test come from the instance's data, not from
     * f_data. f_data only supplies the channel object when channelListDetails is absent, and it is
     * the value returned for a programme.
     */
    public JSONObject getCurrentProgram(JSONObject f_data) {

        if (f_data == null) {
            return null;
        }

        JSONObject channel = f_data;
        // When present, channelListDetails replaces f_data as the object expected to hold
        // currentProgram.
        if (hasChannelListDetails()) {
            channel = getChannelListDetails();
        }

        ContentType contentType = getContentType(true);

        if (contentType == ContentType.KChannel) {
            // hasCurrentProgram may be true because of a top-level currentProgram while channel
            // points at channelListDetails, so the has("current") test below still guards the
            // read.
            if (hasCurrentProgram()) {

                JSONObject currentProgramDetails = channel.optJSONObject("currentProgram");
                if (currentProgramDetails != null && currentProgramDetails.has("current")) {
                    return currentProgramDetails.optJSONObject("current");
                }
            }

        } else if (contentType == ContentType.KProgram) {
            // A programme is its own current programme, so f_data is returned unchanged.
            return f_data;
        }

        return null;
    }

    public String getContentId() {
        return getContentId(data);
    }

    /**
     * Prefers a non-empty contentId from the parsed extendedInfo value of the instance's data,
     * then f_data's own contentId, else null. Each getExtendedContentType call parses the value
     * string again.
     */
    public String getContentId(JSONObject f_data) {
        if (f_data != null) {

            if (f_data.has("extendedInfo")) {
                if ((getExtendedContentType() != null
                        && !Tools.isNullOrEmpty(getExtendedContentType().optString("contentId")))) {
                    return getExtendedContentType().optString("contentId");
                }
            }

            if (!Tools.isNullOrEmpty(f_data.optString("contentId"))) {
                return f_data.optString("contentId");
            }

        }
        return null;
    }

    /**
     * Null when extendedInfo is missing or not a one-element array; otherwise whatever
     * JSONHelper.parse returns for the element's "value" string.
     */
    public JSONObject getExtendedContentType() {
        JSONObject extendedInfo = getExtendedInfo();
        if (extendedInfo == null) {
            return null;
        }

        return JSONHelper.parse(extendedInfo.optString("value"));
    }

    /**
     * Arrays with zero or several elements give null, the same single-element rule getContentType
     * applies.
     */
    public JSONObject getExtendedInfo() {
        if (data != null && data.has("extendedInfo")) {
            JSONArray extendedInfo = data.optJSONArray("extendedInfo");
            if (extendedInfo != null &&
                    extendedInfo.length() == 1) {
                return extendedInfo.optJSONObject(0);
            }

        }
        return null;
    }

    public String getThumbnail() {
        return getContentAsset(data, "thumbnail");
    }

    public String getPicture() {
        return getContentAsset(data, "picture");
    }

    public String getTrailer() {
        return getContentAsset(data, "trailer");
    }

    public String getStill() {
        return getContentAsset(data, "still");
    }

    public String getBackgroundImage() {
        return getBackgroundImage(true);
    }

    /**
     * With fallback on, the first non-empty URL wins in this order: background asset, a background
     * from vodListDetails assets, mobile, hd, thumbnail, picture, trailer, still. Each step
     * re-scans the assets array.
     */
    public String getBackgroundImage(boolean fallbackToOtherTypes) {
        // If we are getting background only
        String bg = getContentAsset(data, "background");
        // Without fallback, a record with no background asset yields an empty string.
        if (!fallbackToOtherTypes) return bg;
        if (Tools.isNullOrEmpty(bg)) bg = getExtendedAssets("background");
        if (Tools.isNullOrEmpty(bg)) bg = getBackgroundMobile();
        if (Tools.isNullOrEmpty(bg)) bg = getBackgroundHd();
        if (Tools.isNullOrEmpty(bg)) bg = getThumbnail();
        if (Tools.isNullOrEmpty(bg)) bg = getPicture();
        if (Tools.isNullOrEmpty(bg)) bg = getTrailer();
        if (Tools.isNullOrEmpty(bg)) bg = getStill();
        return bg;
    }

    public String getBackgroundHd() {
        return getContentAsset(data, "hd");
    }

    public String getBackgroundMobile() {
        return getContentAsset(data, "mobile");
    }

    /**
     * Returns data itself when vodListDetails is absent, so getExtendedAssets and isSVOD read the
     * same keys from either shape. Null only when data is null or vodListDetails is not an object.
     */
    public JSONObject getVodListDetails() {

        if (data != null && data.has("vodListDetails")) {
            return data.optJSONObject("vodListDetails");
        }

        if (data != null) {
            // Absolute single content data
            return data;
        }

        return null;
    }

    /**
     * Differs from getContentAsset. A single-element assets array is used whatever its type. With
     * several elements, the first asset whose type equals f_kind wins, with no language
     * preference. Relative paths are resolved through BackendProxy.getDownloadPath, and an empty
     * result stays "".
     */
    public String getExtendedAssets(String f_kind) {
        String assetURL = "";

        JSONObject f_data = getVodListDetails();
        if (f_data != null && f_data.has("assets")) {
            JSONArray assets = f_data.optJSONArray("assets");

            if (assets != null) {
                // The lone asset is taken without checking its type, so a request for "background"
                // can return the path of a differently typed asset.
                if (assets.length() == 1) {
                    JSONObject assetJSON = assets.optJSONObject(0);
                    if (assetJSON != null) {
                        assetURL = assetJSON.optString("path");
                    }
                } else {
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject asset = assets.optJSONObject(i);
                        if (asset != null && asset.optString("type").equals(f_kind)) {
                            assetURL = asset.optString("path");
                            break;
                        }
                    }
                }
            }
        }

        if (!assetURL.isEmpty()) {
            // Both http and https URLs pass unchanged because both start with "http"; any other
            // non-empty path is resolved to a download URL.
            if (!assetURL.startsWith("http")) {
                assetURL = BackendProxy.getDownloadPath(assetURL);
            }
        }

        return assetURL;
    }

    /**
     * Fallback order is poster, thumbnail, picture, trailer, still, then the whole background
     * chain, which tries its own background, mobile and hd sources before reaching thumbnail
     * through still again.
     */
    public String getPoster() {
        String poster = getContentAsset(data, "poster");
        if (poster.isEmpty()) poster = getThumbnail();
        if (poster.isEmpty()) poster = getPicture();
        if (poster.isEmpty()) poster = getTrailer();
        if (poster.isEmpty()) poster = getStill();
        if (poster.isEmpty()) poster = getBackgroundImage();
        return poster;
    }

    public boolean hasChannelListDetails() {
        return data != null && data.has("channelListDetails");
    }

    public String getChannelLogo() {
        return getChannelLogo(data);
    }

    public String getChannelLogo(JSONObject f_data) {
        return getChannelLogo(f_data, "logo_dark");
    }

    /**
     * Null for null f_data; otherwise the URL of the asset of type f_kind, or "" when none
     * matches.
     */
    public String getChannelLogo(JSONObject f_data, String f_kind) {

        if (f_data == null) {
            return null;
        }

        return getContentAsset(f_data, f_kind);
    }

    /**
     * Every asset whose type equals f_kind (case-sensitive) overwrites the result, and the scan
     * stops at the first English match. With matches ar then en, en wins. With ar then fr, fr wins
     * as the last match. With no match, the result is "".
     */
    public String getContentAsset(JSONObject f_data, String f_kind) {
        String assetURL = "";

        if (f_data != null && f_data.has("assets")) {
            JSONArray assets = f_data.optJSONArray("assets");
            if (assets != null) {
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject asset = assets.optJSONObject(i);
                    if (asset != null && asset.optString("type").equals(f_kind)) {

                        assetURL = asset.optString("path");

                        // The language test ignores case, so "EN" also ends the scan.
                        if (asset.optString("language").equalsIgnoreCase("en")) {
                            break;
                        }
                    }
                }
            }
        }

        if (!assetURL.isEmpty()) {
            if (!assetURL.startsWith("http")) {
                assetURL = BackendProxy.getDownloadPath(assetURL);
            }
        }

        return assetURL;
    }

    /**
     * Each branch returns getContentName(data), which gives the literal "not_available" when no
     * name exists. The final "" is reached only when data is null, since null data classifies as
     * KUnknown.
     */
    public String getContentTitle() {
        ContentType contentType = getContentType(true);

        switch (contentType) {
            case KProgram:
                if ((data.has("channelId")
                        || data.has("epgChannelId")) &&
                        Tools.isNullOrEmpty(data.optString("channelId"))
                ) {
                    String epgChannelId = data.optString("epgChannelId");
                }
                return getContentName(data);
            case KMovie:
                return getContentName(data);
            default: {
                if (data != null) {
                    return getContentName(data);
                }
            }
        }

        return "";
    }

    /**
     * Falls back to thumbnailTitle, then to the localized "not_available" text. "&amp;" is removed
     * rather than decoded, so "Tom &amp; Jerry" becomes "Tom  Jerry".
     */
    public String getContentName() {
        String name = getContentLocalization(data, "name");
        if (Tools.isNullOrEmpty(name)) {
            name = getContentLocalization(data, "thumbnailTitle");
            if (Tools.isNullOrEmpty(name)) {
                name = D.localize("not_available");
            }
        }

        return name.replace("&amp;", "");
    }

    public String getContentName(JSONObject f_data) {
        return getContentName(f_data, false);
    }

    /**
     * Passes includeName to the four-argument getContentLocalization with the default
     * "localization" array. Unlike getContentName(), an empty result becomes the literal key
     * "not_available" rather than its localized text, and "&amp;" is left in place.
     */
    public String getContentName(JSONObject f_data, boolean includeName) {

        String name = getContentLocalization(f_data, "name", includeName);
        if (Tools.isNullOrEmpty(name)) {
            return "not_available";
        } else {
            return name;
        }
    }

    /**
     * Same rule for the description: a missing or empty value yields the literal "not_available".
     */
    public String getContentDescription() {

        String name = getContentLocalization(data, "description");

        if (Tools.isNullOrEmpty(name)) {
            return "not_available";
        } else {
            return name;
        }
    }

    public String getChannelId() {
        return getChannelId(data);
    }

    /**
     * Resolution order: a non-empty channelId; else a non-empty epgChannelId mapped through the
     * global channel list (that channel's id if it has one, else the EPG id itself); else, when
     * the instance's data is KChannel or KCatchup, f_data's own id. Returns "" when nothing
     * applies.
     */
    public String getChannelId(JSONObject f_data) {

        if (f_data != null) {

            if (f_data.has("channelId") && !Tools.isNullOrEmpty(f_data.optString("channelId"))) {
                return f_data.optString("channelId");
            } else if (f_data.has("epgChannelId") && !Tools.isNullOrEmpty(f_data.optString("epgChannelId"))) {
                String epgID = f_data.optString("epgChannelId");

                // Depends on the BackendProxy singleton's channels manager for the EPG-to-channel
                // mapping.
                JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(epgID);

                if (globalChannel == null) {
                    return epgID;

                } else {
                    if (globalChannel.has("id")) {
                        return globalChannel.optString("id");
                    } else {
                        return epgID;
                    }
                }
            } else {
                if (getActualContentType() == ContentType.KChannel
                        || getActualContentType() == ContentType.KCatchup) {
                    if (f_data != null) {
                        if (f_data.has("id")) {
                            return f_data.optString("id");
                        } else if (f_data.has("channelId") && !Tools.isNullOrEmpty(f_data.optString("channelId"))) {
                            return f_data.optString("channelId");
                        } else if (f_data.has("epgChannelId") && !Tools.isNullOrEmpty(f_data.optString("epgChannelId"))) {
                            return f_data.optString("epgChannelId");
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Defaults the array key to "localization".
     */
    public String getContentLocalization(JSONObject f_data, String f_localizationKey) {
        return getContentLocalization(f_data, f_localizationKey, "localization");
    }

    public String getContentLocalization(JSONObject f_data, String f_localizationKey, String f_localizationObject) {
        return getContentLocalization(f_data, f_localizationKey, f_localizationObject, false);
    }

    public String getContentLocalization(JSONObject f_data, String f_localizationKey, boolean includeName) {
        return getContentLocalization(f_data, f_localizationKey, "localization", includeName);
    }

    /**
     * Scans the array named by f_localizationObject for entries whose "name" equals
     * f_localizationKey. Each match overwrites the result, and the loop stops at the first
     * non-empty English value. With no English entry, the last matching value is returned, and it
     * may be empty.
     */
    public String getContentLocalization(JSONObject f_data, String f_localizationKey, String f_localizationObject, boolean includeName) {

        String name = "";

        if (f_data != null && f_data.has(f_localizationObject)) {

            JSONArray localization = f_data.optJSONArray(f_localizationObject);

            // A key that is present but not an array, such as a plain string, gives "".
            if (localization == null) {
                return "";
            }

            for (int i = 0; i < localization.length(); i++) {
                JSONObject asset = localization.optJSONObject(i);

                if (asset != null && asset.optString("name").equals(f_localizationKey)) {

                    name = asset.optString("value");

                    // Prefer a non-empty English value
                    if (!name.isEmpty() && asset.optString("language").equalsIgnoreCase("en")) {
                        break;
                    }
                }
            }
        }

        return name;
    }

    /**
     * With neither endTime nor endDate, an empty string is handed to DateHelper; data must be
     * non-null.
     */
    public Date getEndDate() {
        String endTimeStr = getEndTimeString();
        return DateHelper.parseTimeStringToDateObject(endTimeStr, true);
    }

    /**
     * endTime takes precedence over endDate; both missing or empty gives "".
     */
    public String getEndTimeString() {
        String endTimeStr = data.optString("endTime");

        if (Tools.isNullOrEmpty(endTimeStr)) {
            endTimeStr = data.optString("endDate");
        }

        if (Tools.isNullOrEmpty(endTimeStr)) {
            return "";
        }

        return endTimeStr;
    }

    public float getContentProgress() {
        return -1;
    }

    public String getPvrId() {
        return "";
    }

    /**
     * Returns null rather than "" when there is no usable epgChannelId, unlike getChannelId.
     */
    public String getEpgChannelId() {
        if (data == null) return null;

        if (data.has("epgChannelId") && !Tools.isNullOrEmpty(data.optString("epgChannelId"))) {
            return data.optString("epgChannelId");
        }
        return null;
    }

    /**
     * False when extendedInfo is absent, its value does not parse, or the parsed object has no
     * kidsContent key.
     */
    public boolean isKidsContent() {
        JSONObject extendedInfo = getExtendedInfo();
        if (extendedInfo == null) {
            return false;
        }

        JSONObject v = JSONHelper.parse(extendedInfo.optString("value"));
        if (v != null && v.has("kidsContent")) {
            return v.optBoolean("kidsContent");
        }
        return false;
    }

    /**
     * Exact, case-sensitive match on a newsType of "games".
     */
    public boolean isNewsGame() {
        if (data != null) {
            String newsType = data.optString("newsType");
            if (!Tools.isNullOrEmpty(newsType)) {
                if (newsType.equals("games")) return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the content is subscribed; otherwise false.
     */
    public boolean isSubscribed() {
        return true;
    }

    /**
     * Only an integer value of 1 counts. getInt throws when the value cannot be read as an int;
     * the exception is printed and the record is treated as not a package.
     */
    public boolean isPackage() {
        if (data != null) {
            if (data.has("isPackage")) {
                try {
                    int isPkg = data.getInt("isPackage");
                    if (isPkg == 1) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * KChannel counts as live with no time check (KRadio does not). A programme is live only when
     * start < now < end, both strictly. Missing keys or unparsable times give false. Only
     * startTime and endTime are read here, while the static isLiveProgram also accepts startDate
     * and endDate.
     */
    public boolean isLive() {
        if (data == null) return false;

        ContentType contentType = getContentType(true);
        if (contentType.equals(ContentType.KChannel)) return true;
        if (contentType.equals(ContentType.KProgram)) {
            if (data.has("startTime") && data.has("endTime")) {
                String startTimeStr = data.optString("startTime");
                String endTimeStr = data.optString("endTime");
                Date startDate = DateHelper.parseTimeStringToDateObject(startTimeStr, true);
                Date endDate = DateHelper.parseTimeStringToDateObject(endTimeStr, true);

                if (startDate == null || endDate == null) {
                    return false;
                }

                // The current time is read once, so both comparisons use the same instant.
                long currentDate = new Date().getTime();
                if (startDate.before(new Date(currentDate)) && endDate.after(new Date(currentDate))) {  //startTime < now && endTime > now
                    return true;
                }

            }
        }

        return false;
    }

    public boolean isService() {
        return getContentType() == ContentType.KService;
    }

    public boolean isApplication() {
        return getContentType() == ContentType.KApp;
    }

    public boolean isProgram() {
        return getContentType() == ContentType.KProgram;
    }

    public boolean isChannel() {
        return getActualContentType() == ContentType.KChannel;
    }

    /**
     * Tries the classifier when extendedInfo or vodListDetails exists. If that does not give
     * KMovie, it checks the top level: vodType 0 with parentVodId missing, empty, or the string
     * "0".
     */
    public boolean isMovie() {
        if (data == null) {
            return false;
        }

        // A non-movie classification does not end the check; the top-level fields are still tried
        // below.
        if (data.has("extendedInfo") || data.has("vodListDetails")) {
            ContentType contentType = getActualContentType();
            if (contentType == ContentType.KMovie) {
                return true;
            }
        }

        int vodType = -1;
        if (data.has("vodType")) {
            vodType = data.optInt("vodType");
        }

        if ((!data.has("parentVodId")) ||
                (data.has("parentVodId") &&
                        Tools.isNullOrEmpty(data.optString("parentVodId"))) ||
                (data.optString("parentVodId").equals("0"))) {

            if (vodType == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same two-stage pattern as isMovie. At top level, vodType 0 with any non-empty parentVodId
     * counts as an episode.
     */
    public boolean isEpisode() {
        if (data == null) {
            return false;
        }

        if (data.has("extendedInfo") || data.has("vodListDetails")) {
            ContentType contentType = getActualContentType();
            if (contentType == ContentType.KEpisode) {
                return true;
            }
        }

        int vodType = -1;
        if (data.has("vodType")) {
            vodType = data.optInt("vodType");
        }

        if (data.has("parentVodId") && !Tools.isNullOrEmpty(data.optString("parentVodId"))) {
            if (vodType == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Top-level vodType 5 is accepted too, matching the extendedInfo mapping of 5 to KMusic.
     */
    public boolean isMusic() {
        if (getActualContentType() == ContentType.KMusic) return true;
        if (data != null) {
            int vodType = -1;
            if (data.has("vodType")) {
                vodType = data.optInt("vodType");
            }
            if (vodType == 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * vodType 4 is recognised only here; getContentType maps no vodType code to KAlbum.
     */
    public boolean isAlbum() {
        if (getActualContentType() == ContentType.KAlbum) return true;
        if (data != null) {
            int vodType = -1;
            if (data.has("vodType")) {
                vodType = data.optInt("vodType");
            }
            if (vodType == 4) {
                return true;
            }
        }

        return false;
    }

    public boolean isRadio() {
        return getActualContentType() == ContentType.KRadio;
    }

    /**
     * Artist and genre entries are recognised only by parentCategoryId, whatever their content
     * type.
     */
    public boolean isArtist() {
        if (data != null) {
            String catId = "";
            if (data.has("parentCategoryId")) {
                catId = data.optString("parentCategoryId");
            }
            if (catId.equals("music_artists")) {
                return true;
            }
        }

        return false;
    }

    public boolean isMusicGenres() {
        if (data != null) {
            String catId = "";
            if (data.has("parentCategoryId")) {
                catId = data.optString("parentCategoryId");
            }
            if (catId.equals("music_genres")) {
                return true;
            }
        }

        return false;
    }

    public boolean isCatchup() {
        return getActualContentType() == ContentType.KCatchup;
    }

    /**
     * Requires hasCatchup equal to 1 and a non-empty epgChannelId.
     */
    public boolean isCatchupChannel() {
        if (data == null) {
            return false;
        } else if (hasCatchup() && !Tools.isNullOrEmpty(getEpgChannelId())) {
            return true;
        }
        return false;
    }

    /**
     * Last chance when the difference between now and the end date reaches D.LAST_CHANCE_DAYS
     * days, or one day fewer when the isLastChance key is present, whatever its value. For
     * example, if the constant were 7, the threshold would be 6 * 86,400,000 = 518,400,000 ms. The
     * sign convention of the difference comes from DateHelper.getDateDiff.
     */
    public boolean isLastChance() {
        if (data == null) {
            return false;
        }

        int lastChanceDays = D.LAST_CHANCE_DAYS;

        if (data.has("isLastChance")) {
            lastChanceDays -= 1;
        }

        Date currentDate = new Date();
        Date endDate = getEndDate();
        // The (long) cast is applied first, so the day-to-millisecond product is computed in long
        // arithmetic and cannot overflow int.
        if (endDate != null && DateHelper.getDateDiff(currentDate, endDate) >= (long) lastChanceDays * 24 * 60 * 60 * 1000) {
            // Last chance
            return true;
        }

        return false;
    }

    public boolean isLiveProgram() {
        return false;
    }

    public boolean isCatchupProgram() {
        return isCatchupProgram(false);
    }

    public boolean isCatchupProgram(boolean f_checkContentType) {
        return false;
    }

    /**
     * Reads isSVOD from vodListDetails, or from data itself when that section is absent; only 1
     * counts.
     */
    public boolean isSVOD() {

        if (data == null) {
            return false;
        }

        JSONObject vodListDetails = getVodListDetails();
        if (vodListDetails != null && vodListDetails.has("isSVOD") &&
                vodListDetails.optInt("isSVOD") == 1) {
            return true;
        }

        return false;
    }


    /**
     * A parsed extendedInfo value that has contentType decides alone, ignoring case. Otherwise the
     * top-level contentType must be exactly "VOD", case-sensitive, whereas the static isVod
     * ignores case.
     */
    public boolean isVOD() {

        if (data == null) {
            return false;
        }

        JSONObject extendedContentType = getExtendedContentType();
        if (extendedContentType != null && extendedContentType.has("contentType")) {
            return extendedContentType.optString("contentType").equalsIgnoreCase("vod");
        } else if (data.has("contentType") && data.optString("contentType").equals("VOD")) {
            return true;
        }

        return false;
    }

    /**
     * -100 means no rank. A top-level rank wins over the rank of the first category.
     */
    public int getRank() {
        if (data != null) {
            if (data.has("rank")) {
                return data.optInt("rank");
            }

            JSONObject heroContentCategory = getHeroContentCategories();
            if (heroContentCategory != null && heroContentCategory.has("rank")) {
                return heroContentCategory.optInt("rank");
            }

        }

        return -100;
    }

    /**
     * Null when data or categories is missing; an empty array also yields null through
     * optJSONObject(0).
     */
    public JSONObject getHeroContentCategories() {
        if (data == null) {
            return null;
        }
        if (!data.has("categories")) {
            return null;
        }
        JSONArray categories = data.optJSONArray("categories");
        return categories.optJSONObject(0);
    }

    public boolean isNPVR() {
        return false;
    }

    public String getId() {
        return getId(data);
    }

    /**
     * When f_data has extendedInfo and the instance's data yields a parsed value, that value's
     * contentId is returned, possibly "". Otherwise f_data's id, or null when it has none.
     */
    public String getId(JSONObject f_data) {
        if (f_data != null) {
            if (f_data.has("extendedInfo") && getExtendedContentType() != null) {
                return getExtendedContentType().optString("contentId");

            } else if (f_data.has("id")) {
                return f_data.optString("id");

            }

        }
        return null;
    }

    /**
     * Takes the first non-empty value among programId, contentId and id, else null. f_data must be
     * non-null.
     */
    public static String getStaticId(JSONObject f_data) {
        String id = "";
        id = f_data.optString("programId");
        if (!Tools.isNullOrEmpty(id)) {
            return id;
        }

        id = f_data.optString("contentId");
        if (!Tools.isNullOrEmpty(id)) {
            return id;
        }

        id = f_data.optString("id");
        if (!Tools.isNullOrEmpty(id)) {
            return id;
        }

        return null;
    }

    public JSONObject getChannel() {
        return null;
    }

    /**
     * When a current programme exists, it is named, with getChannel's object as the second choice.
     * When contentType is exactly "PROGRAM", getContentName() is used, which already falls back to
     * thumbnailTitle and the localized not_available text. In every other case the result is "".
     */
    public String getProgramName() {

        if (hasCurrentProgram()) {

            JSONObject currentProgram = getCurrentProgram();
            if (currentProgram != null) {
                return getContentName(currentProgram);
            }

            JSONObject channel = getChannel();
            if (channel != null) {
                return getContentName(channel);
            }

        } else if (data != null && data.has("contentType") && ("PROGRAM".equals(data.optString("contentType")))) {
            String title = getContentName();
            if (title.isEmpty()) {
                JSONObject channel = getChannel();
                if (channel != null) {
                    title = getContentName(channel);
                }
            }
            return title;
        }

        return "";
    }

    public String getProgramSeasonEpisode() {
        return getProgramSeasonEpisode(true);
    }

    public String getProgramSeasonEpisode(boolean includeDot) {
        return getProgramSeasonEpisode(includeDot, data);
    }

    /**
     * Produces, for example, season 2 and episode 5 as " • " + season word + "2 - " + episode word
     * + "5", with no space between word and number. Numbers are localized for Arabic. A
     * non-positive part is omitted, so season 2 with episode 0 gives just " • " + season word +
     * "2".
     */
    public String getProgramSeasonEpisode(boolean includeDot, JSONObject f_data) {

        if (f_data != null && (f_data.has("seasonNumber") || f_data.has("episodeNumber"))) {

            boolean isAR = MyApplication.sharedInstance.isArabic();

            StringBuilder subMsg = new StringBuilder();
            int seasonNumber = f_data.optInt("seasonNumber");
            int episodeNumber = f_data.optInt("episodeNumber");

            // optInt gives 0 for a missing key, so a record carrying only episodeNumber still
            // passes the outer check and prints just the episode part.
            if (seasonNumber <= 0 && episodeNumber <= 0) {
                return "";
            }

            if (includeDot) subMsg.append(" " + "\u2022" + " ");

            String seasonWord = D.localize("season_short");
            String episodeWord = D.localize("episode_short");

            if (seasonNumber > 0) {
                subMsg.append(seasonWord).append(Tools.localizeNumber(isAR, seasonNumber));
            }

            if (episodeNumber > 0) {
                if (seasonNumber > 0) subMsg.append(" - ");
                subMsg.append(episodeWord).append(Tools.localizeNumber(isAR, episodeNumber));
            }

            return subMsg.toString();
        }

        return "";
    }

    /**
     * data must be non-null; null when contentFavorite is absent or not an object.
     */
    public JSONObject getContentFavorite() {
        if (data.has("contentFavorite")) {
            return data.optJSONObject("contentFavorite");
        }

        return null;
    }

    /**
     * Null for null data; otherwise the logo_dark asset URL, or "" when none exists.
     */
    public String getDarkChannelLogo() {
        String logo = getChannelLogo(data, "logo_dark");
        if (Tools.isNullOrEmpty(logo)) {
            logo = getChannelLogo();
        }
        return logo;
    }

    public boolean hasEpgChannelId() {
        return data != null && (data.has("epgChannelId") && !Tools.isNullOrEmpty(data.optString("epgChannelId")));
    }

    /**
     * Uses the true view, so a news channel with a current programme is still judged by its own
     * fields.
     */
    public boolean isNews() {

        if (data == null) {
            return false;
        }

        ContentType contentType = getContentType(true);

        if (contentType != null) {
            return contentType.equals(ContentType.KNews);
        }

        return false;
    }

    /**
     * Besides KConcert, accepts a top-level vodType 7 when isVOD also holds.
     */
    public boolean isConcert() {
        if (data == null) {
            return false;
        }

        ContentType contentType = getContentType(true);
        boolean isConcert = contentType != null && contentType.equals(ContentType.KConcert);
        if (isConcert) {
            return true;
        }

        if (isVOD() && data.has("vodType")) {
            int vodType = data.optInt("vodType");
            if (vodType == 7) {
                return true;
            }
        }

        return false;
    }

    /**
     * A top-level vodType 6 is accepted without the isVOD condition that isConcert applies.
     */
    public boolean isVideoClip() {
        if (data == null) {
            return false;
        }

        ContentType contentType = getContentType(true);
        boolean isClip = contentType != null && contentType.equals(ContentType.KVideoClip);
        if (isClip) {
            return true;
        }

        if (data.has("vodType")) {
            int vodType = data.optInt("vodType");
            if (vodType == 6) {
                return true;
            }
        }

        return false;
    }

    public boolean isGame() {
        return getContentType() == ContentType.KGame;
    }

    public String getJustPoster() {
        return getContentAsset(data, "poster");
    }

    public String getProgramChannelLogo() {
        if (data == null) return null;
        JSONObject channel = getChannel();
        if (channel != null) {
            return getDarkChannelLogo();
        } else {
            return null;
        }
    }

    /**
     * Returns the elapsed fraction of the airtime, (now - start) / (end - start), while start <=
     * now < end and the duration is positive; otherwise 0. Example: start 20:00, end 21:00, now
     * 20:15 gives 900,000 / 3,600,000 = 0.25. f_program must be non-null.
     */
    public float getContentProgressFromProgram(JSONObject f_program) {
        float progress = 0;

        long currentTimeMs = DateHelper.getLongTime(new Date());

        String startTimeStr = f_program.optString("startTime");
        String endTimeStr = f_program.optString("endTime");

        if (Tools.isNullOrEmpty(startTimeStr) || Tools.isNullOrEmpty(endTimeStr)) {
            return progress;
        }

        Date startTimeObj = DateHelper.parseTimeStringToDateObject(startTimeStr, true);
        Date endTimeObj = DateHelper.parseTimeStringToDateObject(endTimeStr, true);

        long startTimeMs = DateHelper.getLongTime(startTimeObj);
        long endTimeMs = DateHelper.getLongTime(endTimeObj);

        // Both differences are taken in long before the float cast, so large epoch values lose no
        // precision in the subtraction.
        float total = (float) (endTimeMs - startTimeMs);
        float step = (float) (currentTimeMs - startTimeMs);

        if (currentTimeMs >= startTimeMs && currentTimeMs < endTimeMs && total > 0) {
            progress = step / total;
        }

        return progress;
    }

    public boolean hasCurrentEpisode() {
        return data != null && data.has("currentEpisode");
    }

    public boolean hasRecorderContent() {
        return data != null && data.has("recorderContent");
    }

    public boolean isNPVRPackage() {
        return data != null && data.has("isNPVRPackage") && data.optInt("isNPVRPackage") == 1;
    }

    /**
     * Raw contentType value; "" when the key is absent or getString fails.
     */
    public String getTrueType() {
        if (data != null && data.has("contentType")) {
            try {
                return data.getString("contentType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Only for an actual KChannel. currentProgram.next is read from data itself, not from
     * channelListDetails. If hasCurrentProgram was true only because of channelListDetails,
     * getJSONObject throws; the exception is printed and null is returned.
     */
    public JSONArray getNextPrograms() {

        if (data == null) {
            return null;
        }

        ContentType contentType = getContentType(true);

        if (contentType == ContentType.KChannel) {
            JSONObject channel = data;

            if (hasCurrentProgram()) {
                try {
                    JSONObject currentProgramDetails = channel.getJSONObject("currentProgram");

                    if (currentProgramDetails != null && currentProgramDetails.has("next")) {
                        return currentProgramDetails.optJSONArray("next");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    public String getOtherLangPoster() {
        return getContentAsset(data, "poster");
    }


    /**
     * Joins the names of top-level genres (no parentGenreId) with ", ", using "ar" when the app is
     * RTL and "en" otherwise. Each genre tries localization, then localizations, then a "name"
     * field parsed as a JSON object keyed by language. Names from the arrays are recapitalized,
     * while names from the parsed field are kept as written. Example: top-level genres localized
     * "DRAMA" and "comedy" give "Drama, Comedy".
     */
    public static String generateLocalizedGenreList(JSONArray genresArr) {

        ArrayList<String> genres = new ArrayList<>();

        String nameLang = "en";
        if (MyApplication.sharedInstance.isRTL()) {
            nameLang = "ar";
        }

        for (int i = 0; i < genresArr.length(); i++) {

            JSONObject genre = genresArr.optJSONObject(i);

            // Only top-level genres are listed
            if (genre.has("parentGenreId") && !Tools.isNullOrEmpty(genre.optString("parentGenreId"))) {
                continue;
            }

            // When localization is non-empty, localizations is never consulted, even if the lookup
            // in localization finds nothing.
            if (genre.has("localization") && genre.optJSONArray("localization").length() > 0) {

                JSONArray genreLocalizationArr = genre.optJSONArray("localization");
                String genreName = Tools.getLangLocalization(genreLocalizationArr, "name", nameLang, "");

                if (genreName != null && !genreName.isEmpty()) {
                    genreName = capitalizeFirstLetter(genreName);
                    genres.add(genreName);

                } else if (genre.has("name")) {
                    try {
                        JSONObject nameObj = JSONHelper.parse(genre.optString("name"));
                        if (nameObj != null && nameObj.has(nameLang)) {
                            genreName = nameObj.optString(nameLang);
                            genres.add(genreName);
                        }
                    } catch (Exception e) {
                        genres.add(genre.optString("name"));
                    }
                }

            } else if (genre.has("localizations") && genre.optJSONArray("localizations").length() > 0) {
                JSONArray genreLocalizationArr = genre.optJSONArray("localizations");
                String genreName = Tools.getLangLocalization(genreLocalizationArr, "name", nameLang, "");

                if (genreName != null && !genreName.isEmpty()) {
                    genreName = capitalizeFirstLetter(genreName);
                    genres.add(genreName);

                } else if (genre.has("name")) {
                    try {
                        JSONObject nameObj = JSONHelper.parse(genre.optString("name"));
                        if (nameObj != null && nameObj.has(nameLang)) {
                            genreName = nameObj.optString(nameLang);
                            genres.add(genreName);
                        }
                    } catch (Exception e) {
                        genres.add(genre.optString("name"));
                    }
                }

            } else if (genre.has("name")) {
                try {
                    JSONObject nameObj = JSONHelper.parse(genre.optString("name"));
                    if (nameObj != null && nameObj.has(nameLang)) {
                        String genreName = nameObj.optString(nameLang);
                        genres.add(genreName);
                    }
                } catch (Exception e) {
                    genres.add(genre.optString("name"));
                }
            }
        }

        return TextUtils.join(", ", genres);
    }


    /**
     * Upper-cases the first character and lower-cases the rest, so "sCI-FI" becomes "Sci-fi"; null
     * or empty gives "".
     */
    public static String capitalizeFirstLetter(String text) {
        if (Tools.isNullOrEmpty(text)) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Splits on single spaces and inserts one <br/>. Two words split only when the first is longer
     * than three characters ("Drama Series" becomes "Drama<br/>Series"; "TV Shows" is unchanged).
     * Three words keep a short first word on the first line. Four or more words break after the
     * first ceil(n/2) words.
     */
    public static String breakText(String text) {
        if (text != null && !text.isEmpty()) {
            String[] arr = text.split(" ");

            if (arr.length == 2 && arr[0].length() > 3) {
                text = String.join("<br/>", arr);
            } else if (arr.length == 3) {
                if (arr[0].length() <= 3) {
                    text = arr[0] + " " + arr[1] + "<br/>" + arr[2];
                } else {
                    text = arr[0] + "<br/>" + arr[1] + " " + arr[2];
                }
            }

            if (arr.length >= 4) {
                // The break goes in when the number of remaining words equals half. For five
                // words, half is 2, so "a b c d e" becomes "a b c<br/>d e".
                int half = arr.length / 2;

                StringBuilder builder = new StringBuilder();

                while (arr.length > 0) {
                    builder.append(arr[0]);
                    // Each pass copies the rest of the array to drop the head word.
                    arr = Arrays.copyOfRange(arr, 1, arr.length);
                    if (arr.length == half) {
                        builder.append("<br/>");
                    } else if (arr.length > 0) {
                        builder.append(" ");
                    }
                }
                text = builder.toString();
            }
        }
        return text;
    }


    /**
     * A missing vodType reads as 0, so a record with a non-empty parentVodId and no vodType also
     * counts as an episode.
     */
    public static boolean isEpisode(JSONObject data) {
        return data != null && data.optInt("vodType") == 0 &&
                !Tools.isNullOrEmpty(data.optString("parentVodId"));
    }
    /**
     * A missing vodType reads as 0, which matches neither series (1) nor season (2).
     */
    public static boolean isSeries(JSONObject data) {
        return data != null && data.optInt("vodType") == 1;
    }

    public static boolean isSeason(JSONObject data) {
        return data != null && data.optInt("vodType") == 2;
    }
    /**
     * Requires contentType VOD in any case, then vodType 3, or vodType 0 with an empty
     * parentVodId. Here the string "0" counts as a parent, unlike the instance isMovie.
     */
    public static boolean isMovie(JSONObject data) {
        if (!isVod(data)) {
            return false;
        }

        if (data.optInt("vodType") == 3) {
            return true;
        } else if (data.optInt("vodType") == 0 &&
                Tools.isNullOrEmpty(data.optString("parentVodId"))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the Utility singleton's flag on every call, so album and artist checks follow its
     * current value.
     */
    public static boolean isMusicEnabled() {
        return Utility.instance.musicEnabled;
    }

    public static boolean isProgram(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("PROGRAM");
    }

    public static boolean isVod(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("VOD");
    }

    public static boolean isGame(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("GAME");
    }

    /**
     * Album and artist records count only while music is enabled.
     */
    public static boolean isAlbum(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("ALBUM") && isMusicEnabled();
    }

    public static boolean isArtist(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("ARTIST") && isMusicEnabled();
    }

    public static boolean isApp(JSONObject data) {
        return data != null && data.optString("contentType").equalsIgnoreCase("APPLICATION");
    }

    /**
     * Membership test against the channels manager's radio map, keyed by Tools.getId(data); false
     * when the map is null.
     */
    public static boolean isRadio(JSONObject data) {
        JSONObject radioChannels = BackendProxy.getInstance().mChannelsManager.allRadioChannelsMap;
        if (radioChannels == null) return false;

        return radioChannels.has(Tools.getId(data));
    }

    /**
     * The window is inclusive, start <= now <= end, whereas the instance isLive uses strict
     * comparisons. startDate and endDate are read when the startTime and endTime keys are absent.
     */
    public static boolean isLiveProgram(JSONObject data) {
        boolean isLive = false;
        String startTimeStr = "";
        String endTimeStr = "";

        if (isProgram(data)) {
            startTimeStr = data.optString(data.has("startTime") ? "startTime" : "startDate");
            endTimeStr = data.optString(data.has("endTime") ? "endTime" : "endDate");

            long currentDate = new Date().getTime();
            long startDate = Tools.parseDate(startTimeStr).getTime();
            long endDate = Tools.parseDate(endTimeStr).getTime();

            if (startDate <= currentDate && endDate >= currentDate) {  //startTime <= now && endTime >= now
                isLive = true;
            }
        }

        return isLive;
    }

    /**
     * True only for a programme whose start is strictly after now; an empty start string gives
     * false before any parsing.
     */
    public static boolean isFutureProgram(JSONObject data) {
        boolean isFuture = false;

        if (isProgram(data)) {
            String startTimeStr = data.optString(data.has("startTime") ? "startTime" : "startDate");
            long currentDate = new Date().getTime();

            if (!startTimeStr.isEmpty() && startTimeStr != null && currentDate < Tools.parseDate(startTimeStr).getTime()) {  // startTime > now
                isFuture = true;
            }
        }

        return isFuture;
    }

    /**
     * A programme whose end is at or before now counts as catch-up; its start time is not checked.
     */
    public static boolean isCatchupProgram(JSONObject data) {
        boolean isCatchup = false;

        if (isProgram(data)) {
            String endTimeStr = data.optString(data.has("endTime") ? "endTime" : "endDate");

            long currentDate = new Date().getTime();

            if (Tools.parseDate(endTimeStr).getTime() <= currentDate) {  // endTime <= now
                isCatchup = true;
            }
        }

        return isCatchup;
    }


    /**
     * data must be non-null; matches contentType "NPVR" in any case.
     */
    public static boolean isRecording(JSONObject data) {
        return data.optString("contentType").equalsIgnoreCase("NPVR");
    }



}
