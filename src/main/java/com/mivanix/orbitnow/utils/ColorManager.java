/*
 * Holds the app's theme palette as hex color strings in one shared instance, reached through
 * getInstance. Colors start at built-in defaults and are overwritten piecewise through setters,
 * all at once from a JSON theme via setTheme, or by one of the fixed setXxxTheme presets. The int
 * getters convert the stored string with Tools.parseColor on every call, so a changed value shows
 * up on the next read. The getHex getters return the string as stored. Later writes win, and any
 * field a call does not assign keeps whatever an earlier call stored, so the order of setTheme and
 * preset calls decides the final palette.
 */
package com.mivanix.orbitnow.utils;

import com.mivanix.orbitnow.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class per la gestione dei colori (dinamica col theme)
 */
public class ColorManager {

    /**
     * Created eagerly when the class loads. Every caller shares it, so a change made anywhere is
     * seen by all later readers.
     */
    private static final ColorManager instance = new ColorManager();
    // Primary colors
    private String mPrimaryDefault = "#6AB6FF";
    /**
     * Starts with the same value as mPrimaryDefault. setTheme fills it from index 1 of the primary
     * array, and among the presets only setPinkTheme assigns it.
     */
    private String mPrimaryDark = "#6AB6FF";
    // Secondary colors
    private String mSecondaryDefault = "#3379D9";
    /**
     * setTheme fills this from secondary index 1, together with mKidsSecondaryLight, and every
     * preset overwrites it.
     */
    private String mSecondaryDark = "#174276";
    // Background Colors
    private String mBackgroundDefault = "#000627";
    private String mBackgroundLight = "#0F133A";
    /**
     * setTheme fills this from background index 1, while mBackgroundLight takes index 2. The JSON
     * order is therefore default, guide, light, not the order of the fields here.
     */
    private String mBackgroundGuide = "#161D4C";
    // Missing Assets
    private String mMissingAssetsBackground = "#092663";
    // Kids Primary colors
    private String mKidsPrimaryDefault = "#00C5AA";
    /**
     * Kids fields are written only by setTheme and their own setters; no preset touches them.
     * setTheme puts primary index 0 here, the value that also becomes mPrimaryDefault, while
     * mKidsPrimaryDefault receives primary index 1.
     */
    private String mKidsPrimaryLight = "#2AFFE2";
    // Kids Secondary colors
    private String mKidsSecondaryDefault = "#2672AE";
    /**
     * Receives secondary index 1 in setTheme, the same value as mSecondaryDark.
     */
    private String mKidsSecondaryLight = "#2AFFE2";
    // Kids Background Colors
    private String mKidsBackgroundDefault = "#0B0027";
    /**
     * Receives background index 1 in setTheme, the same value as mBackgroundGuide.
     */
    private String mKidsBackgroundLight = "#170D32";

    public static ColorManager getInstance() {
        return instance;
    }

    public int getPrimaryDefault() {
        // Parses on every call rather than caching, so no int copy goes stale after a setter. What
        // a malformed string yields depends on Tools.parseColor.
        return Tools.parseColor(mPrimaryDefault);
    }

    public void setPrimaryDefault(String mPrimaryDefault) {
        this.mPrimaryDefault = mPrimaryDefault;
    }

    public int getPrimaryDark() {
        return Tools.parseColor(mPrimaryDark);
    }

    public void setPrimaryDark(String mPrimaryDark) {
        this.mPrimaryDark = mPrimaryDark;
    }

    public int getSecondaryDefault() {
        return Tools.parseColor(mSecondaryDefault);
    }

    public void setSecondaryDefault(String mSecondaryDefault) {
        this.mSecondaryDefault = mSecondaryDefault;
    }

    public int getSecondaryDark() {
        return Tools.parseColor(mSecondaryDark);
    }

    public void setSecondaryDark(String mSecondaryDark) {
        this.mSecondaryDark = mSecondaryDark;
    }

    public int getBackgroundDefault() {
        return Tools.parseColor(mBackgroundDefault);
    }

    public void setBackgroundDefault(String mBackgroundDefault) {
        this.mBackgroundDefault = mBackgroundDefault;
    }

    public int getBackgroundLight() {
        return Tools.parseColor(mBackgroundLight);
    }

    public void setBackgroundLight(String mBackgroundLight) {
        this.mBackgroundLight = mBackgroundLight;
    }

    public int getBackgroundGuide() {
        return Tools.parseColor(mBackgroundGuide);
    }

    public void setBackgroundGuide(String mBackgroundGuide) {
        this.mBackgroundGuide = mBackgroundGuide;
    }

    /**
     * Unlike the other color getters, this returns the stored string unparsed, the same value
     * getHexMissingAssetsBackground gives.
     */
    public String getMissingAssetsBackground() {
        return mMissingAssetsBackground;
    }

    public void setMissingAssetsBackground(String mMissingAssetsBackground) {
        this.mMissingAssetsBackground = mMissingAssetsBackground;
    }

    public int getKidsPrimaryDefault() {
        return Tools.parseColor(mKidsPrimaryDefault);
    }

    public void setKidsPrimaryDefault(String mKidsPrimaryDefault) {
        this.mKidsPrimaryDefault = mKidsPrimaryDefault;
    }

    public int getKidsPrimaryLight() {
        return Tools.parseColor(mKidsPrimaryLight);
    }

    public void setKidsPrimaryLight(String mKidsPrimaryLight) {
        this.mKidsPrimaryLight = mKidsPrimaryLight;
    }

    public int getKidsSecondaryDefault() {
        return Tools.parseColor(mKidsSecondaryDefault);
    }

    public void setKidsSecondaryDefault(String mKidsSecondaryDefault) {
        this.mKidsSecondaryDefault = mKidsSecondaryDefault;
    }

    public int getKidsSecondaryLight() {
        return Tools.parseColor(mKidsSecondaryLight);
    }

    public void setKidsSecondaryLight(String mKidsSecondaryLight) {
        this.mKidsSecondaryLight = mKidsSecondaryLight;
    }

    public int getKidsBackgroundDefault() {
        return Tools.parseColor(mKidsBackgroundDefault);
    }

    public void setKidsBackgroundDefault(String mKidsBackgroundDefault) {
        this.mKidsBackgroundDefault = mKidsBackgroundDefault;
    }

    public int getKidsBackgroundLight() {
        return Tools.parseColor(mKidsBackgroundLight);
    }

    public void setKidsBackgroundLight(String mKidsBackgroundLight) {
        this.mKidsBackgroundLight = mKidsBackgroundLight;
    }

    /**
     * Merges a JSON theme into the current palette. Null input, or an absent or empty array,
     * leaves the matching colors unchanged, and each entry is applied only when
     * Tools.isNullOrEmpty returns false for it. For example, {"primary":["#112233","#445566"]}
     * sets mPrimaryDefault and mKidsPrimaryLight to "#112233" and mPrimaryDark and
     * mKidsPrimaryDefault to "#445566". Secondary, background and missing-assets colors stay as
     * they were.
     */
    public void setTheme(JSONObject themeObj) {
        if (themeObj == null) {
            return;
        }

        JSONArray arrPrimary = themeObj.optJSONArray("primary");
        JSONArray arrSecondary = themeObj.optJSONArray("secondary");
        JSONArray arrBackground = themeObj.optJSONArray("background");
        JSONArray arrMissingAssetsBackground = themeObj.optJSONArray("missing_assets_background");

        if (arrPrimary != null && arrPrimary.length() > 0) {
            // optString reads an index past the end without throwing, so a one-entry array still
            // passes safely through the index 1 check below.
            if (!Tools.isNullOrEmpty(arrPrimary.optString(0))) {
                setPrimaryDefault(arrPrimary.optString(0));
                setKidsPrimaryLight(arrPrimary.optString(0));
            }
            if (!Tools.isNullOrEmpty(arrPrimary.optString(1))) {
                setPrimaryDark(arrPrimary.optString(1));
                setKidsPrimaryDefault(arrPrimary.optString(1));
            }
        }

        if (arrSecondary != null && arrSecondary.length() > 0) {
            if (!Tools.isNullOrEmpty(arrSecondary.optString(0))) {
                setSecondaryDefault(arrSecondary.optString(0));
                setKidsSecondaryDefault(arrSecondary.optString(0));
            }

            if (!Tools.isNullOrEmpty(arrSecondary.optString(1))) {
                setSecondaryDark(arrSecondary.optString(1));
                setKidsSecondaryLight(arrSecondary.optString(1));
            }
        }

        if (arrBackground != null && arrBackground.length() > 0) {
            if (!Tools.isNullOrEmpty(arrBackground.optString(0))) {
                setBackgroundDefault(arrBackground.optString(0));
                setKidsBackgroundDefault(arrBackground.optString(0));
            }
            if (!Tools.isNullOrEmpty(arrBackground.optString(1))) {
                setBackgroundGuide(arrBackground.optString(1));
                setKidsBackgroundLight(arrBackground.optString(1));
            }
            // Only the background array has a third slot; it feeds mBackgroundLight alone, with no
            // kids counterpart.
            if (!Tools.isNullOrEmpty(arrBackground.optString(2))) {
                setBackgroundLight(arrBackground.optString(2));
            }
        }

        if (arrMissingAssetsBackground != null && arrMissingAssetsBackground.length() > 0) {
            // This entry is stored without the emptiness check the other arrays get, so whatever
            // optString returns for index 0 replaces the previous value.
            setMissingAssetsBackground(arrMissingAssetsBackground.optString(0));
        }
    }

    // BLU
    public void setBlueTheme() {
        // Primary colors
        mPrimaryDefault = "#73C1F0";

        // Secondary colors
        mSecondaryDefault = "#0CA7B2";
        // Each preset assigns primary default, both secondary colors and the three background
        // colors. Like every preset except setPinkTheme, this one leaves mPrimaryDark, the
        // missing-assets color and all kids colors as they were.
        mSecondaryDark = "#05687C";

        // Background Colors
        mBackgroundDefault = "#00191D";
        mBackgroundLight = "#04252C";
        mBackgroundGuide = "#0A3A44";
    }

    // VIOLA
    public void setPurpleTheme() {
        // Primary colors
        mPrimaryDefault = "#C02AFF";

        // Secondary colors
        mSecondaryDefault = "#1E74B5";
        mSecondaryDark = "#05417C";

        // Background Colors
        mBackgroundDefault = "#000C27";
        mBackgroundLight = "#0D1432";
        mBackgroundGuide = "#17204D";
    }

    // ROSA
    public void setPinkTheme() {
        // Primary colors
        mPrimaryDefault = "#FF80AC";
        // setPinkTheme is the only preset that sets mPrimaryDark, so this value stays in place
        // after switching to any other preset.
        mPrimaryDark = "#EB73A4";

        // Secondary colors
        mSecondaryDefault = "#B20C64";
        mSecondaryDark = "#7C053F";

        // Background Colors
        mBackgroundDefault = "#1F000E";
        mBackgroundLight = "#2C0015";
        mBackgroundGuide = "#4B0A2A";
    }

    // ROSSO
    public void setRedTheme() {
        // Primary colors
        mPrimaryDefault = "#ED3729";

        // Secondary colors
        mSecondaryDefault = "#B20C0C";
        mSecondaryDark = "#7C0505";

        // Background Colors
        mBackgroundDefault = "#1C0000";
        mBackgroundLight = "#2A0000";
        mBackgroundGuide = "#491010";
    }

    // ARANCIONE
    public void setOrangeTheme() {
        // Primary colors
        mPrimaryDefault = "#FF8100";

        // Secondary colors
        mSecondaryDefault = "#DF6106";
        mSecondaryDark = "#CC5A03";

        // Background Colors
        mBackgroundDefault = "#200F00";
        mBackgroundLight = "#2C1100";
        mBackgroundGuide = "#4F250B";
    }

    // GIALLO
    public void setYellowTheme() {
        // Primary colors
        setPrimaryDefault("#FFBB00");

        // Secondary colors
        mSecondaryDefault = "#DC8F01";
        // Writing primary default through setPrimaryDefault above has the same effect as the
        // direct field writes the other presets use.
        mSecondaryDark = "#C98500";

        // Background Colors
        mBackgroundDefault = "#250C00";
        mBackgroundLight = "#2E0E00";
        mBackgroundGuide = "#4D2106";
    }

    // VERDE
    public void setGreenTheme() {
        // Primary colors
        mPrimaryDefault = "#6AE458";

        // Secondary colors
        mSecondaryDefault = "#0CB238";
        mSecondaryDark = "#067C05";

        // Background Colors
        mBackgroundDefault = "#00190C";
        mBackgroundLight = "#002319";
        mBackgroundGuide = "#174D35";
    }

    // NERO
    public void setBlackTheme() {
        // Primary colors
        mPrimaryDefault = "#2AFFE2";

        // Secondary colors
        mSecondaryDefault = "#1CAA96";
        mSecondaryDark = "#127164";

        // Background Colors
        mBackgroundDefault = "#17181C";
        mBackgroundLight = "#23242A";
        // The guide color repeats the default background value here, so surfaces drawn with the
        // two colors match.
        mBackgroundGuide = "#17181C";
    }

    // PRIMARY COLORS
    public String getHexPrimaryDefault() {
        // Hex getters return the stored string exactly as last written by a default, setTheme, a
        // preset or a setter, with no parsing or validation.
        return mPrimaryDefault;
    }

    public String getHexPrimaryDark() {
        return mPrimaryDark;
    }

    // SECONDARY COLORS
    public String getHexSecondaryDefault() {
        return mSecondaryDefault;
    }

    public String getHexSecondaryDark() {
        return mSecondaryDark;
    }

    // BACKGROUND COLORS
    public String getHexBackgroundDefault() {
        return mBackgroundDefault;
    }

    public String getHexBackgroundLight() {
        return mBackgroundLight;
    }

    public String getHexBackgroundGuide() {
        return mBackgroundGuide;
    }

    // MISSING ASSETS
    public String getHexMissingAssetsBackground() {
        return mMissingAssetsBackground;
    }

    // KIDS PRIMARY COLORS
    public String getHexKidsPrimaryDefault() {
        // Returns the value setTheme takes from primary index 1, not index 0 as for
        // mPrimaryDefault.
        return mKidsPrimaryDefault;
    }

    public String getHexKidsPrimaryLight() {
        return mKidsPrimaryLight;
    }

    // KIDS SECONDARY COLORS
    public String getHexKidsSecondaryDefault() {
        return mKidsSecondaryDefault;
    }

    public String getHexKidsSecondaryLight() {
        return mKidsSecondaryLight;
    }

    // KIDS BACKGROUND COLORS
    public String getHexKidsBackgroundDefault() {
        return mKidsBackgroundDefault;
    }

    public String getHexKidsBackgroundLight() {
        // Only setTheme, through background index 1, or setKidsBackgroundLight changes this value.
        return mKidsBackgroundLight;
    }
}
