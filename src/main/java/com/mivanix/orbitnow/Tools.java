/*
 * Static helpers shared across the app, with no state of their own. They wrap CryptLib encryption,
 * pick localized strings from backend JSON in the language chosen by getLanguage, parse UTC
 * timestamps and format durations, convert dp to pixels, localize digits, and look up assets,
 * visuals and theme colours. They read app-wide singletons (App.sharedInstance,
 * MyApplication.sharedInstance, BackendProxy's profile and theme managers, Utility.instance), so
 * most calls assume the application and backend are already set up. Several date helpers also
 * write parsed Date values back into the JSON object they receive, under "startDate" and
 * "endDate".
 */
package com.mivanix.orbitnow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.Model;
import com.mivanix.orbitnow.utils.CryptLib;
import com.mivanix.orbitnow.utils.Logger;
import com.lanbevio.core.components.UIImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
    /**
     * Encrypts with CryptLib, using a key built by CryptLib.SHA256 from the stored value
     * App.sharedInstance.getStk() with length argument 32, plus a fixed string literal. decrypt
     * must use the same key and literal to reverse it. If anything throws, the input is returned
     * unencrypted, so callers cannot tell success from failure by the result alone.
     */
    public static String encrypt(String input) {
        String result;
        try {
            CryptLib _crypt = new CryptLib();
            result = _crypt.encrypt(input, CryptLib.SHA256(App.sharedInstance.getStk(), 32), "ddc0f15cc2c90fca");
        } catch (Exception e) {
            result = input;
        }

        return result;
    }

    /**
     * Mirror of encrypt with the same key derivation and literal. Any failure, including bad input
     * or a missing stored value, yields an empty string rather than null or the input.
     */
    public static String decrypt(String input) {
        String decryptedString; //decrypted string
        try {
            CryptLib _crypt = new CryptLib();
            decryptedString = _crypt.decrypt(input, CryptLib.SHA256(App.sharedInstance.getStk(), 32), "ddc0f15cc2c90fca");

        } catch (Exception e) {
            return "";
        }

        return decryptedString;
    }


    /**
     * The literal text "null" counts as empty because JSON optString calls turn a JSON null into
     * that text.
     */
    public static boolean isNullOrEmpty(String txt) {
        if (txt == null || txt.isEmpty() || txt.equals("null"))
            return true;
        else
            return false;
    }

    /**
     * Only a present "retcode" equal to 0 is success. optInt yields 0 when the value can't be read
     * as a number, so such a value also passes.
     */
    public static boolean isResponseOk(JSONObject retObj) {
        if (retObj == null)
            return false;

        if (!retObj.has("retcode"))
            return false;

        if (retObj.optInt("retcode") == 0)
            return true;
        else
            return false;
    }

    /**
     * Scales a base of 50 by the system caption font scale, for example 1.5 gives 75. The base of
     * 50 stays when there is no context, no captioning service, or a scale that isn't positive.
     */
    public static int getFontSizeFromDeviceSettings() {
        Context context = MyApplication.sharedInstance.getApplicationContext();
        int fontSize = 50; // Default font size

        if (context != null) {
            // Get the font scale from the system settings
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            if (captioningManager != null) {
                float fontScale = captioningManager.getFontScale();
                if (fontScale > 0) {
                    fontSize = (int) (fontScale * 50);
                }
            }
        }

        return fontSize;
    }

    /**
     * Snaps a size to 25 or 50. Values above 50 clamp to 50 and values below 25 clamp to 25, so
     * only the 25–50 pair of the table is ever reached. Inside it the closer end wins and an exact
     * tie goes to the upper value: 37 is 12 from 25 and 13 from 50, so it gives 25, while 38 gives
     * 50.
     */
    public static int getNearestFontSize(int deviceFontSize) {
        if(deviceFontSize > 50)
            return 50;

        if(deviceFontSize < 25)
            return 25;

        int[] predefinedSizes = {10, 25, 50, 75, 100};

        for (int i = 0; i < predefinedSizes.length - 1; i++) {
            if (deviceFontSize >= predefinedSizes[i] && deviceFontSize <= predefinedSizes[i + 1]) {
                if (deviceFontSize - predefinedSizes[i] < predefinedSizes[i + 1] - deviceFontSize) {
                    return predefinedSizes[i];
                } else {
                    return predefinedSizes[i + 1];
                }
            }
        }

        // If deviceFontSize is not within the predefined range, return the default value (50)
        return 50;
    }


    /***********************/
    public static String getAsset(JSONObject entity, String type) {
        return getAsset(entity, type, "");
    }

    /**
     * Returns the "path" of the first asset whose "type" matches, ignoring case. Failing that, it
     * returns the path of the last asset matching the alternative type, but only when that
     * alternative is non-empty. The two-argument form passes "", so it never falls back. A null
     * entity or missing "assets" array gives null.
     */
    public static String getAsset(JSONObject entity, String type, String alternative) {
        if (entity == null)
            return null;

        String alternativeValue = null;

        JSONArray assets = entity.optJSONArray("assets");
        if (assets != null) {
            for (int ii = 0; ii < assets.length(); ii++) {
                JSONObject asset = assets.optJSONObject(ii);
                if (asset.optString("type").equalsIgnoreCase(type))
                    return asset.optString("path");
                else if (asset.optString("type").equalsIgnoreCase(alternative))
                    alternativeValue = asset.optString("path");
            }

            if (alternativeValue != null && !alternative.isEmpty()) {
                return alternativeValue;
            }
        }

        return null;
    }

    /***********************/

    public static String getLangLocalization(JSONArray list, String key) {
        return getLangLocalization(list, key, "en", null);
    }

    /**
     * Scans entries shaped like {name, language, value}. It returns the value of the first entry
     * matching both key and language, otherwise the first entry matching the key in any language,
     * otherwise defaultValue. Matching ignores case. A null lang means the current app language
     * from getLanguage. The two-argument overload fixes lang to "en" and the default to null.
     */
    public static String getLangLocalization(final JSONArray names, final String key, final String lang, final String defaultValue) {
        String language = lang;
        if (language == null)
            language = getLanguage();

        JSONObject firstFound = null;

        if (names != null) {
            JSONObject matchWithKey = null;

            for (int x = 0; x < names.length(); x++) {
                JSONObject nameObj = names.optJSONObject(x);
                String nameObjKey = nameObj.optString("name");
                if (matchWithKey == null && nameObjKey.equalsIgnoreCase(key)) {
                    matchWithKey = nameObj;
                }

                if (nameObjKey.equalsIgnoreCase(key) && nameObj.optString("language").equalsIgnoreCase(language)) {
                    firstFound = nameObj;
                    break;
                }
            }

            if (firstFound != null)
                return firstFound.optString("value");
            else if (matchWithKey != null) {
                return matchWithKey.optString("value");
            }
        }

        return defaultValue;
    }

    public static String get(final JSONObject entity, final String key) {
        return get(entity, key, null);
    }

    /**
     * Resolves a display string in a fixed order: the "localization" array first, then the key's
     * own value. That value is tried as a JSON string parsed into a language map, then as a nested
     * object, each in the current language and then in "en". If the key exists but nothing
     * matches, the result is "". If the key is absent, the result is defaultValue.
     */
    public static String get(final JSONObject entity, final String key, final String defaultValue) {
        if (entity == null)
            return defaultValue;

        String language = getLanguage();

        if (entity.optJSONArray("localization") != null) {
            // A non-null defaultValue comes back here whenever the localization array has no
            // match. In that case it is returned at once, and the key's own value below is never
            // consulted.
            String localizedResult = getLangLocalization(entity.optJSONArray("localization"), key, language, defaultValue);
            if (localizedResult != null)
                return localizedResult;
        }

        // find in names object
        if (entity != null && entity.opt(key) != null) {
            JSONObject nameObject = null;

            if (key.getClass().equals(String.class)) {
                String name = entity.optString(key);
                nameObject = JSONHelper.parse(name);
            }

            if (nameObject != null && getValue(nameObject, language) != null)
                return getValue(nameObject, language);

            // fall back #1

            JSONObject convertedNameObj = entity.optJSONObject(key);

            if (getValue(convertedNameObj, language) != null)
                return getValue(convertedNameObj, language);

            // fall back #2 (if no arabic)

            if (nameObject != null && getValue(nameObject, "en") != null)
                return getValue(nameObject, "en");

            if (getValue(convertedNameObj, "en") != null)
                return getValue(convertedNameObj, "en");

            return "";

        }

        return defaultValue;
    }

    /**
     * Tries the language code as given, then upper case, then lower case; "en" is looked up as
     * "en", "EN", "en". A key that is absent in all three gives null.
     */
    public static String getValue(JSONObject json, String lng) {
        if (json == null)
            return null;

        String result = json.optString(lng, null);
        if (result != null)
            return result;

        result = json.optString(lng.toUpperCase(), null);
        if (result != null)
            return result;

        result = json.optString(lng.toUpperCase().toLowerCase(), null);
        return result;
    }

    /**
     * Reads the device's system-wide first locale, not the app's own resources configuration.
     */
    public static String getSystemLang() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Resolves the content language in three stages: a logged-in, non-guest profile's "language",
     * then the app language, then the system language. The result is always reduced to "en" or
     * "ar". A profile language of "fr" becomes "en".
     */
    public static String getLanguage() {
        String language = null;
        JSONObject selectedProfile = BackendProxy.getInstance().mProfilesManager.selectedProfile;
        if (selectedProfile != null && selectedProfile.has("language") && !Utility.instance.isGuest()) {
            language = selectedProfile.optString("language").toLowerCase();
        }

        // The app and system fallback applies only with no profile or a guest user. A signed-in
        // profile with a long value such as "en-us" keeps it here and is then reduced to "en" by
        // the final check.
        if (((language == null || language.length() > 2) && (selectedProfile == null || Utility.instance.isGuest()))) {
            if (MyApplication.sharedInstance.appLang != null)
                language = MyApplication.sharedInstance.appLang;
            else
                language = getSystemLang();
            if (language != null)
                language = language.toLowerCase();
        }

        if (language == null || !(language.equalsIgnoreCase("en") || language.equalsIgnoreCase("ar"))) {
            language = "en";
        }
        return language;
    }

    /**
     * Upper-cases only the first character. Null, empty, "null" and single-character strings come
     * back unchanged, so "a" is not capitalised.
     */
    public static String toTitle(String txt) {
        if (isNullOrEmpty(txt) || txt.length() == 1)
            return txt;
        return txt.substring(0, 1).toUpperCase() + txt.substring(1);
    }

    /**
     * Appends every element of each array in argument order into a new array, keeping duplicates.
     * A null argument would throw on length().
     */
    public static JSONArray concatArray(JSONArray... args) {
        JSONArray result = new JSONArray();

        for (JSONArray arr : args) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.opt(i));
            }
        }

        return result;
    }

    /**
     * The density check uses dpToPxNow(1), which is truncated to an int, so a density of 1.5 reads
     * as 1. Any reading below 2, including 0 when there is no App instance, returns dp * 2 instead
     * of a real conversion. At density 2.75, dp 10 gives (int)27.5 = 27.
     */
    public static int dpToPx(int dp) {
        float density = dpToPxNow(1);
        if (density < 2)
            return dp * 2;

        return Math.round(dpToPxNow(dp));
    }

    /**
     * Although declared float, the result is truncated to a whole pixel count before being
     * returned.
     */
    public static float dpToPxNow(float dp) {
        if (App.sharedInstance == null)
            return 0;

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.sharedInstance.getResources().getDisplayMetrics());
    }

    public static String localizeNumber(boolean isArabic, int num) {
        return localizeNumber(isArabic, String.valueOf(num));
    }

    public static String localizeNumber(boolean isArabic, String s) {
        if (isArabic) {
            return localizeNumbersToArabic(s);
        }
        return s;

    }

    /**
     * Replaces each ASCII digit with the Arabic-Indic digit at the same index, so "2024" becomes
     * "٢٠٢٤". A single digit has no regex meaning, so replaceAll acts as a literal replace here.
     */
    public static String localizeNumbersToArabic(String s) {
        if (isNullOrEmpty(s))
            return s;

        char[] arabicNums = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

        for (int i = 0; i < 10; i++) {
            if (s.contains("" + i)) {

                s = s.replaceAll("" + i, "" + arabicNums[i]);
            }
        }

        return s;
    }

    /**
     * Offsets the current time by a possibly fractional or negative number of hours: 1.5 hours
     * adds 5,400,000 ms.
     */
    public static Date newDate(double hours) {
        long timeDifference = (long) (hours * 60 * 60 * 1000);
        long currentTimeMillis = System.currentTimeMillis();
        long newTimeMillis = currentTimeMillis + timeDifference;
        return new Date(newTimeMillis);
    }

    /**
     * Expects millisecond ISO timestamps with a literal trailing Z and parses them as UTC. Input
     * of "null" or unparseable text gives null, but a null reference throws on the first check.
     */
    public static Date parseDate(String dateStr) {
        if (dateStr.equalsIgnoreCase("null"))
            return null;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //Z to indicate TimeZone
        f.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return f.parse(dateStr);
        } catch (ParseException e) {
            Logger.e("Tools", "error parse date: " + dateStr);
            return null;
        }
    }

    public static Date now() {
        return new Date();
    }

    /************************/

    public static Date getStartTime(JSONObject model) {
        if (model != null && model.has("startTime")) {
            String dateStr = model.optString("startTime");
            if (!dateStr.equalsIgnoreCase("null")) {
                Date dateTime = Tools.parseDate(dateStr);
                if (!model.has("startDate"))
                    JSONHelper.put(model, "startDate", dateTime);
                return dateTime;
            }
        }

        return null;
    }


    /**
     * Unlike getStartTime, this rejects empty values as well as "null", and always overwrites
     * "endDate" with the fresh parse.
     */
    public static Date getEndTime(JSONObject model) {
        if (model != null && model.has("endTime"))
        {
            String dateStr = model.optString("endTime");
            if (!isNullOrEmpty(dateStr)) {
                Date dateTime = Tools.parseDate(dateStr);
                JSONHelper.put(model, "endDate", dateTime);
                return dateTime;
            }
        }

        return null;
    }

    /***********************/

    public static int getRandomColor() {
        Random rand = new Random();

        int r = rand.nextInt(256);
        int g = rand.nextInt(256);
        int b = rand.nextInt(256);

        return Color.argb(255, r, g, b); // Alpha, Red, Green, Blue values
    }

    /**************************/
    public static String getId(JSONObject obj) {
        if (obj == null)
            return null;

        if (obj.has("newsId"))
            return obj.optString("newsId");

        if (obj.has("programId"))
            return obj.optString("programId");

        if (obj.has("contentId"))
            return obj.optString("contentId");

        if (obj.has("id"))
            return obj.optString("id");

        return null;
    }

    /**
     * Builds "name·S<season> - E<episode>" from localized prefixes and Model.centeredDot. An
     * episode without a season is labelled as season 1. optString gives "" for a missing key, so
     * only a value reading "null" is skipped. A missing season still adds the bare season prefix.
     */
    public static String getSeriesName(JSONObject vodObj) {
        String season = vodObj.optString("seasonNumber");
        String episode = vodObj.optString("episodeNumber");
        String seasonName = "";
        if (!season.equalsIgnoreCase("null"))
            seasonName = D.localize("s") + season;

        if (!episode.equalsIgnoreCase("null")) {
            if (seasonName.isEmpty())
                seasonName = D.localize("s") + 1;

            seasonName += " - " + D.localize("e") + episode;
        }

        String name = Tools.get(vodObj, "name", "");
        if (!seasonName.isEmpty())
            name += Model.centeredDot + seasonName;
        return name;
    }

    /**
     * Chooses the kids or the regular themed landscape loader by profile type, reading the theme
     * asset as JSON with the image under "value". If that is absent or empty, the bundled drawable
     * is used.
     */
    public static void setDefaultLoadingLandscapeImage(UIImageView mLoading) {
        JSONObject loadingLandscapeImage = JSONHelper.parse(
                BackendProxy.getInstance().mProfilesManager.isKidsProfile()
                        ? BackendProxy.getInstance().mThemeManager.getAsset("kids_loading_image_landscape")
                        : BackendProxy.getInstance().mThemeManager.getAsset("loading_image_landscape")
        );

        String loading_image_path = "";
        if (loadingLandscapeImage != null)
            loading_image_path = loadingLandscapeImage.optString("value");

        if (!loading_image_path.isEmpty()) {
            mLoading.setImageResource(loading_image_path);
        } else
            mLoading.setImageResource(R.drawable.ic_loading_landscape);
    }

    /**
     * Portrait counterpart of setDefaultLoadingLandscapeImage, with the same kids and regular
     * choice and the same drawable fallback.
     */
    public static void setDefaultLoadingPortraitImage(UIImageView mLoading) {
        JSONObject loading_portrait_image = JSONHelper.parse(
                BackendProxy.getInstance().mProfilesManager.isKidsProfile()
                        ? BackendProxy.getInstance().mThemeManager.getAsset("kids_loading_image_portrait")
                        : BackendProxy.getInstance().mThemeManager.getAsset("loading_image_portrait")
        );

        String loadingImagePortrait = "";
        if (loading_portrait_image != null)
            loadingImagePortrait = loading_portrait_image.optString("value");

        if (!loadingImagePortrait.isEmpty()) {
            mLoading.setImageResource(loadingImagePortrait);
        } else {
            mLoading.setImageResource(R.drawable.ic_loading);
        }
    }

    /**
     * Works only in RTL layouts. Each ASCII digit is replaced by the entry at that index in the
     * comma-separated "arabic_numbers" string, so that list needs at least ten entries.
     * appendReplacement reads the replacements as patterns, so '$' or '\' in them would be
     * interpreted.
     */
    public static String convertArabicDigits(String original) {
        String updated = original;
        if (!MyApplication.sharedInstance.isRTL())
            return updated;

        String[] arabicNumbers = D.localize("arabic_numbers").split(",");

        if (updated != null) {
            String tmpCenteredDot = Model.centeredDot;
            StringBuffer result = new StringBuffer();

            Matcher matcher = Pattern.compile("[0-9]").matcher(updated);
            while (matcher.find())
                matcher.appendReplacement(result, arabicNumbers[Integer.parseInt(matcher.group())]);

            matcher.appendTail(result);
            updated = result.toString();

            updated = updated.replace("&#8226", "$bigDot");

            updated = updated.replace(tmpCenteredDot, "$centeredDot");
            updated = updated.replace("$centeredDot", Model.centeredDot);
            updated = updated.replace("$bigDot", "&#8226");
        }
        return updated;
    }

    /**
     * The pattern removes everything from each '<' to the next '>', so "a <b>x</b>" becomes "a x".
     * A lone '<' with no closing '>' is left in place.
     */
    public static String removeHtmlTags(String hnText) {
        if(hnText == null)
            return null;

// Define the regular expression pattern to match HTML tags
        String htmlTagPattern = "<[^>]*>";

// Create a Pattern object with the specified pattern
        Pattern pattern = Pattern.compile(htmlTagPattern);

// Create a Matcher object to apply the pattern to the input string
        Matcher matcher = pattern.matcher(hnText);

// Use the replaceAll() method to remove all matches of the HTML tag pattern
        return matcher.replaceAll("");
    }

    /**
     * Returns the "path" of the first entry in Utility.instance.defaultVisuals whose type matches,
     * ignoring case. It returns null if the list is unset or nothing matches.
     */
    public static String getDefaultVisual(String type) {
        JSONArray defaultVisuals = Utility.instance.defaultVisuals;
        if(defaultVisuals == null)
            return null;

        for(int x=0;x< defaultVisuals.length();x++){
            JSONObject visualObj = defaultVisuals.optJSONObject(x);
            if(visualObj.optString("type").equalsIgnoreCase(type))
                return visualObj.optString("path");
        }

        return null;
    }

    /**
     * Side effect: fills "startDate" and "endDate" in the program when they are missing. It
     * returns null if either time is missing, "N/A" for a null program or a zero duration, and
     * otherwise a condensed text. For example, 90 minutes is 5400 s, shown as 1, the hours label,
     * then "30" and the minutes label.
     */
    public static String getProgramDuration(final JSONObject program) {
        if (program != null) {
            String start = program.optString("startTime");
            String startDate = program.optString("startDate");

            String end = program.optString("endTime");
            String endDate = program.optString("endDate");

            if (!isNullOrEmpty(start) && isNullOrEmpty(startDate))
                JSONHelper.put(program, "startDate", Tools.parseDate(start));

            if (!isNullOrEmpty(end) && isNullOrEmpty(endDate))
                JSONHelper.put(program, "endDate", Tools.parseDate(end));

            if (isNullOrEmpty(start) || isNullOrEmpty(end))
                return null;

            program.optString("endDate");
            Date endDt = Tools.parseDate(end);
            long dur = endDt.getTime() - Tools.parseDate(start).getTime();
            if (dur != 0) {
                return secondsToString(dur / 1000, true);
            }
        }

        return "N/A";
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives 1 h, 2 min, 5 s. Condensed
     * output drops the seconds, giving "1<hrs> 02 <min>". Otherwise it is "01:02:05", or "02:05"
     * for 125 s. Hours are not wrapped at 24.
     */
    public static String secondsToString(long pTime, boolean condensed) {
        String hms;

        long hour = pTime / 3600;
        pTime = pTime - 3600 * hour;

        long minute = pTime / 60;
        pTime = pTime - 60 * minute;

        long second = pTime;

        if (condensed) {
            if (hour > 0)
                hms = hour + D.localize("hrs_duration") + " " + doubleDigits(minute) + " " + D.localize("min_duration");
            else
                hms = doubleDigits(minute) + " " + D.localize("min_duration");
        } else {
            if (hour > 0)
                hms = doubleDigits(hour) + ":" + doubleDigits(minute) + ":" + doubleDigits(second);
            else
                hms = doubleDigits(minute) + ":" + doubleDigits(second);
        }

        return hms;
    }

    /**
     * Left-pads values below 10 with one zero, so 7 becomes "07" and 42 stays "42".
     */
    public static String doubleDigits(long num) {
        if (num < 10)
            return "0" + num;
        return String.valueOf(num);
    }

    public static Integer parseColor(String color) {
        return parseColor(color, false);
    }

    /**
     * Requires "#RRGGBB" with a leading character at index 0: "#FF8000" gives r 255, g 128, b 0.
     * Shorter strings throw.
     */
    public static JSONObject getRGB(String color) {
        JSONObject json = new JSONObject();

        JSONHelper.put(json, "r", Integer.valueOf(color.substring(1, 3), 16));
        JSONHelper.put(json, "g", Integer.valueOf(color.substring(3, 5), 16));
        JSONHelper.put(json, "b", Integer.valueOf(color.substring(5, 7), 16));

        return json;
    }

    /**
     * The colour text first passes through the theme manager's applyTheme. Null or empty input
     * gives null, while a string Color.parseColor rejects gives -1, so callers must tell the two
     * apart.
     */
    public static Integer parseColor(String color, boolean overrideTheme) {
        if (isNullOrEmpty(color))
            return null;

        String str_color = BackendProxy.getInstance().mThemeManager.applyTheme(color, overrideTheme);
        try {
            return Color.parseColor(str_color);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Checks only the extension of the last path segment, ignoring case, so a URL ending in
     * "Song.MP3?x=1" counts because the query is not part of the path. ".mp4" is accepted as well.
     */
    public static boolean isAudioUrl(String url) {
        if (Tools.isNullOrEmpty(url))
            return false;

        Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();

        if (lastSegment != null) {
            lastSegment = lastSegment.toLowerCase();
            if (lastSegment.endsWith(".mp3") || lastSegment.endsWith(".mp4") || lastSegment.endsWith(".m4a"))
                return true;
        }

        return false;
    }

    /**
     * True as soon as any character lies in the Arabic Unicode block. An empty string gives false.
     */
    public static boolean isArabicText(String text) {
        for (char c : text.toCharArray()) {
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKids() {
        return false;
    }
}
