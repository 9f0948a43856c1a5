/*
 * Recolors SVG markup for the active theme by replacing fixed hex codes in the text with colors
 * loaded from a theme object, and looks up asset values in a map of JSON strings. setColorsTheme
 * fills the primary, secondary and background colors before any recoloring uses them. A color left
 * empty is skipped, so its fixed code stays in the SVG. applyTheme chooses between the light
 * mapping in updateThemeColors and a separate dark mapping, while forceThemeColor paints every hex
 * color with one value.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.JSONHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeManager {

    /**
     * When true, applyTheme always uses updateThemeColors, whatever the dark flag says.
     */
    public boolean currentThemeIsDefault;
    private JSONObject assetsMap;
    private String primaryColor;
    private String primaryColorDark;
    private String secondaryColor;
    private String secondaryColorDark;
    private String backgroundColor;
    private String backgroundColorDark;
    private String backgroundColorDarkEx;

    public String getAsset(String assetName) {
        // Each entry is stored as a JSON string rather than an object, and it is parsed anew on
        // every call. Null is returned when parsing yields nothing.
        JSONObject asset = JSONHelper.parse(assetsMap.optString(assetName));
        if(asset != null) {
            return asset.optString("value");
        }
        return null;
    }

    public String getAssetType(String assetName) {
        JSONObject asset = JSONHelper.parse(assetsMap.optString(assetName));
        if(asset != null) {
            return asset.optString("extension");
        }
        return null;
    }

    public void setCurrentThemeDefault(boolean defaultTheme) {
        currentThemeIsDefault = defaultTheme;
    }

    public void setAssetsMap(JSONObject assets) {
        assetsMap = assets;
    }

    /**
     * Each array holds variants by position: index 0 is the normal color, index 1 the dark one,
     * and for background index 2 a further dark variant. A missing index yields an empty string,
     * which the replace steps treat as unset. An absent array leaves the earlier colors in place.
     */
    public void setColorsTheme(JSONObject colors) {

        JSONArray primaryArray = colors.optJSONArray("primary");
        JSONArray secondaryArray = colors.optJSONArray("secondary");
        JSONArray backgroundArray = colors.optJSONArray("background");

        if(primaryArray != null) {
            primaryColor = primaryArray.optString(0);
            primaryColorDark = primaryArray.optString(1);
        }

        if(secondaryArray != null) {
            secondaryColor = secondaryArray.optString(0);
            secondaryColorDark = secondaryArray.optString(1);
        }

        if(backgroundArray != null) {
            backgroundColor = backgroundArray.optString(0);
            backgroundColorDark = backgroundArray.optString(1);
            backgroundColorDarkEx = backgroundArray.optString(2);
        }
    }

    public String applyTheme(String svgXml) {
        return applyTheme(svgXml, false);
    }

    /**
     * A null or empty input returns null rather than the input.
     */
    public String applyTheme(String svgXml, boolean isDarkTheme) {

        if(Tools.isNullOrEmpty(svgXml)) {
            return null;
        }

        if(currentThemeIsDefault) {
            svgXml = updateThemeColors(svgXml);
        }
        else {

            // The dark mapping sends both #6AB6FF and #3379D9 to primaryColorDark, and
            // secondaryColor plays no part in it.
            if(isDarkTheme) {

                if(!Tools.isNullOrEmpty(primaryColorDark)) {
                    // Both letter cases are replaced because String.replace is case-sensitive.
                    svgXml = svgXml.replace("#6AB6FF", primaryColorDark);
                    svgXml = svgXml.replace("#6ab6ff", primaryColorDark);
                    svgXml = svgXml.replace("#3379D9", primaryColorDark);
                    svgXml = svgXml.replace("#3379d9", primaryColorDark);
                }

                if(!Tools.isNullOrEmpty(backgroundColor)) {
                    svgXml = svgXml.replace("#000627", backgroundColor);
                }

                if(!Tools.isNullOrEmpty(backgroundColorDark)) {
                    svgXml = svgXml.replace("#161D4C", backgroundColorDark);
                    svgXml = svgXml.replace("#161d4c", backgroundColorDark);
                }

                if(!Tools.isNullOrEmpty(secondaryColorDark)) {
                    svgXml = svgXml.replace("#174276", secondaryColorDark);
                }

            }
            else {
                svgXml = updateThemeColors(svgXml);
            }
        }

        return svgXml;
    }

    /**
     * Applies the light mapping. The replacements run in order on the running text, so a theme
     * color equal to a code replaced later would itself be recolored.
     */
    public String updateThemeColors(String svgXml) {
        if(!Tools.isNullOrEmpty(svgXml)) {

            if(!Tools.isNullOrEmpty(primaryColor)) {
                svgXml = svgXml.replace("#6AB6FF", primaryColor);
                svgXml = svgXml.replace("#6ab6ff", primaryColor);
            }

            if(!Tools.isNullOrEmpty(primaryColorDark)) {
                svgXml = svgXml.replace("#6AB6FF", primaryColorDark);
                svgXml = svgXml.replace("#6ab6ff", primaryColorDark);
            }

            if(!Tools.isNullOrEmpty(secondaryColor)) {
                svgXml = svgXml.replace("#3379D9", secondaryColor);
                svgXml = svgXml.replace("#3379d9", secondaryColor);
            }

            if(!Tools.isNullOrEmpty(backgroundColor)) {
                svgXml = svgXml.replace("#000627", backgroundColor);
            }

            if(!Tools.isNullOrEmpty(backgroundColorDark)) {
                svgXml = svgXml.replace("#161D4C", backgroundColorDark);
                svgXml = svgXml.replace("#161d4c", backgroundColorDark);
            }

            if(!Tools.isNullOrEmpty(secondaryColorDark)) {
                svgXml = svgXml.replace("#174276", secondaryColorDark);
            }

        }

        return svgXml;
    }

    /**
     * Replaces every 3- or 6-digit hex color in the text with hexColor, whatever its original
     * value, so "#abc" and "#a1b2c3" both become hexColor.
     */
    public String forceThemeColor(String svgXml, String hexColor) {
        // Pattern to match hex color code
        String HEX_COLOR_REGEX = "#(?:[0-9a-fA-F]{3}){1,2}";
        Pattern pattern = Pattern.compile(HEX_COLOR_REGEX);
        Matcher matcher = pattern.matcher(svgXml);

        StringBuilder result = new StringBuilder(svgXml);
        // match positions refer to the original string, so track the length change of earlier replacements
        int shift = 0;
        while (matcher.find()) {
            int start = matcher.start() + shift;
            int length = matcher.group().length();
            result.replace(start, start + length, hexColor);
            // For example, replacing "#fff" (4 chars) with "#123456" (7 chars) adds 3, so a later
            // match found at original index 20 is written at 23.
            shift += hexColor.length() - length;
        }

        return result.toString();
    }

}
