/*
 * Wraps a backend JSON object in mData and reads display fields from it. Localized strings come
 * from a localization array of name/value/language entries, and asset paths from an assets array.
 * Names, ids and category fields are read with fallbacks. The language from
 * MyApplication.sharedInstance picks between Arabic and English variants, and
 * D.localize("not_available") is the text used when no name is found. mData must be assigned
 * before the no-argument getters return anything other than their fallbacks.
 */
package com.mivanix.orbitnow.model;

import static com.mivanix.orbitnow.Tools.isNullOrEmpty;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericModel {
    public JSONObject mData;

    /**
     * Looks up name in the standard "localization" array. Null data gives null.
     */
    public String getLocalization(JSONObject data, String name) {

        if (data == null) return null;
        return getLocalization(data, name, "localization");
    }

    /**
     * Helper method for: getLocalization(JSONObject data, String key, String localizationKey)
     */
    public String getLocalization(String name) {
        // A missing mData or name gives the not_available text here, while the three-argument form
        // gives null.
        if (mData == null || isNullOrEmpty(name)) {
            return D.localize("not_available");
        }

        return getLocalization(mData, name, "localization");
    }

    /**
     * Returns the value of a localization entry whose name matches, preferring one in the current
     * language. A key that is absent, or that holds no array, gives "", and so does an array with
     * no matching entry.
     */
    public String getLocalization(JSONObject data, String name, String localization) {
        String local = "";
        if (data == null || isNullOrEmpty(name) || isNullOrEmpty(localization)) {
            return null;
        }
        if (data.has(localization)) {
            JSONArray itemsArray = data.optJSONArray(localization);
            if (itemsArray == null) return "";
            // A single-element array returns its value whatever that entry's name or language.
            if (itemsArray.length() == 1) {
                if (itemsArray.optJSONObject(0) == null) return "";
                local = itemsArray.optJSONObject(0).optString("value");
                return local;
            }
            String language;
            if (MyApplication.sharedInstance.isArabic()) {
                language = "ar";
            } else {
                language = "en";
            }
            // Each name match overwrites local, and a match in the current language ends the loop.
            // For example, entries name/en "A" and name/ar "B" give "B" in Arabic mode and "A" in
            // English mode.
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject jsonObject = itemsArray.optJSONObject(i);
                if (jsonObject == null) continue;
                if (jsonObject.optString("name").equals(name)) {
                    local = jsonObject.optString("value");
                    if (jsonObject.optString("language").equalsIgnoreCase(language))
                        break;
                }
            }

        }

        return local;
    }


    /**
     * Returns the path of the asset whose type matches. A lone asset is taken whatever its type,
     * and among several the first match wins.
     */
    public String getAsset(JSONObject data, String type) {
        if (data == null || isNullOrEmpty(type)) {
            return null;
        }
        String path = "";
        if (data.has("assets")) {
            JSONArray itemsArray = data.optJSONArray("assets");
            if (itemsArray == null) return "";
            if (itemsArray.length() == 1) {
                if (itemsArray.optJSONObject(0) == null) return "";
                path = itemsArray.optJSONObject(0).optString("path");
            } else {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject jsonObject = itemsArray.optJSONObject(i);
                    if (jsonObject == null) continue;
                    if (jsonObject.optString("type").equals(type)) {
                        path = jsonObject.optString("path");
                        break;
                    }
                }
            }
        }
        // A non-empty path that doesn't start with "http" is turned into a download path by
        // BackendProxy.getDownloadPath. An empty or http path is returned as is.
        if (!path.isEmpty() && !path.startsWith("http")) return BackendProxy.getDownloadPath(path);
        return path;
    }

    /**
     * Tries the localized name, then the localized thumbnailTitle, then the not_available text,
     * and title-cases the result.
     */
    public String getLocalizedName() {
        String name = getLocalization(mData, "name");
        if (isNullOrEmpty(name)) {
            //back up plan
            name = getLocalization(mData, "thumbnailTitle");
            if (isNullOrEmpty(name)) {
                //no localizations, must be bad data
                name = D.localize("not_available");
            }
        }

        return Tools.toTitle(name);
    }


    /**
     * Parses the name field as a JSON string keyed by language. Only one key is read: "en" if
     * present, otherwise "ar". With neither key, or when the field doesn't parse, the
     * not_available text is returned without title-casing. The value read is used in either mode,
     * since the empty language falls back to the other. For example, {"en":"news"} in Arabic mode
     * gives "news" title-cased.
     */
    public String getName() {

        String english = "";
        String arabic = "";

        String name;
        name = D.localize("not_available");

        if (mData == null) return name;

        if (mData.has("name")) {
            JSONObject nameObject = JSONHelper.parse(mData.optString("name"));
            if (nameObject == null) return name;

            if (nameObject.has("en")) {
                english = nameObject.optString("en");
            } else if (nameObject.has("ar")) {
                arabic = nameObject.optString("ar");
            } else {
                return name;
            }
        }
        boolean isArabicMode = MyApplication.sharedInstance.isArabic();
        if ((isArabicMode && !isNullOrEmpty(arabic)) || (!isArabicMode && isNullOrEmpty(english) && !isNullOrEmpty(arabic))) {
            name = arabic;
        } else if ((!isArabicMode && !isNullOrEmpty(english)) || (isArabicMode && isNullOrEmpty(arabic) && !isNullOrEmpty(english))) {
            name = english;
        }

        return Tools.toTitle(name);
    }

    /**
     * The "id" field is preferred over "contentId". The result is null when neither key exists.
     */
    public String getId() {
        if (mData == null) return null;

        if (mData.has("id")) {
            return mData.optString("id");
        } else if (mData.has("contentId")) {
            return mData.optString("contentId");
        }
        return null;
    }

    public String getCategoryId() {

        if (mData == null) return null;

        if (mData.has("categoryId")) {
            return mData.optString("categoryId");
        }
        return null;
    }

    /**
     * Falls back on categoryId when the item id is null or empty.
     */
    public String getAvailableId() {
        String id = getId();
        if (isNullOrEmpty(id)) {
            id = getCategoryId();
        }
        return id;
    }

    /**
     * Returns the localized name when there is one, treating the not_available text as missing.
     * Otherwise it tries ar_name (Arabic mode only), then the name field, then categoryName.
     */
    public String getFilterName() {
        String name;

        name = getLocalizedName();
        if (isNullOrEmpty(name) || name.equals(D.localize("not_available"))) {
            name = "";
        } else {
            return name;
        }

        if (mData == null) return name;

        boolean isArabicMode = MyApplication.sharedInstance.isArabic();
        if (isArabicMode && mData.has("ar_name")) {
            //custom ar name
            name = mData.optString("ar_name");
        } else if (mData.has("name")) {

            JSONObject nameObject = JSONHelper.parse(mData.optString("name"));
            // A name that doesn't parse as JSON is taken as a plain string.
            if (nameObject == null) {
                name = mData.optString("name");
            } else if (isArabicMode && nameObject.has("ar")) {
                name = nameObject.optString("ar");
            } else if (nameObject.has("en")) {
                name = nameObject.optString("en");
            } else if (!isArabicMode && nameObject.has("ar")) {
                name = nameObject.optString("ar");
            } else if (isArabicMode && nameObject.has("AR")) {//backupplan
                name = nameObject.optString("AR");
            } else if (nameObject.has("EN")) {//backupplan
                name = nameObject.optString("EN");
            } else if (!isArabicMode && nameObject.has("AR")) {//backupplan
                name = nameObject.optString("AR");
            } else {
                name = "";
            }


        } else if (mData.has("categoryName")) {
            name = mData.optString("categoryName");
        } else { //backupplan
            name = "";
        }

        return Tools.toTitle(name);
    }

    public String getCategoryName() {
        if (mData == null) return null;
        if (mData.has("categoryName")) {
            return mData.optString("categoryName");
        }
        return null;
    }

}
