/*
 * Static helpers around org.json that catch JSONException, print its stack trace, and return null,
 * 0 or nothing in its place, so callers must check results instead of catching. Most array helpers
 * build and return a new JSONArray rather than changing the input; put, the indexed put and merge
 * are the exceptions that change the array or object passed in. The sorting helpers copy elements
 * into a List, sort it with a Comparator, and copy the list back out. Alphabetical sorting reads
 * the current language from MyApplication.sharedInstance on each call.
 */
package com.mivanix.orbitnow.helpers;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.model.GenericModel;
import com.mivanix.orbitnow.services.UniverseListService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
    private static final String TAG = "JSONHelper";
    public static Date mLastReceivedSession;
    /**
     * Returns null both for null or empty text and for text that is not a JSON object, so "[1]"
     * also gives null.
     */
    public static JSONObject parse(String jsonString) {
        if (Tools.isNullOrEmpty(jsonString)) {
            return null;
        }
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text starting with '[' is parsed as an array: one element gives that element as a string, so
     * "[\"abc\"]" gives abc, while more than one element, as in "[1,2]", gives "". An empty "[]"
     * or unparsable array text makes the try fail, and the raw response is returned unchanged, as
     * is any text not starting with '['.
     */
    public static String parseFirstString(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        if (response != null && response.charAt(0) == '[') {
            try {
                JSONArray array = new JSONArray(response);
                if (array.length() > 1) {
                    return "";
                }
                response = array.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Empty text is not rejected up front, but JSONArray("") throws and is caught, so it also
     * yields null.
     */
    public static JSONArray parseArray(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the array is null, the index is past the end, or the element is not an
     * array.
     */
    public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
        JSONArray result = null;
        if (jsonArray != null && jsonArray.length() > index) {
            try {
                result = jsonArray.getJSONArray(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        JSONObject result = null;
        if (jsonArray != null && jsonArray.length() > index) {
            try {
                result = jsonArray.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when the key is absent or its value is not an array; a present key alone does
     * not guarantee a result.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray result = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                result = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                result = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * String.valueOf turns any element into text, so a number 5 comes back as "5". A negative
     * index passes the length check, but get throws and the result is null.
     */
    public static String getString(JSONArray jsonArray, int index) {
        if (jsonArray == null || jsonArray.length() <= index) return null;
        String result = null;
        try {
            result = String.valueOf(jsonArray.get(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 0 is returned for a missing key and for a value getInt rejects, so callers cannot tell
     * either case from a stored 0.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int result = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                result = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void put(JSONObject jsonObject, String key, String value) {
        if (jsonObject != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing a null value to org.json's put removes the key instead of storing null.
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        if (jsonObject != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void put(JSONObject jsonObject, String key, int value) {
        if (jsonObject != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void put(JSONObject jsonObject, String key, JSONObject value) {
        if (jsonObject != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void put(JSONArray jsonArray, JSONObject value) {
        if (jsonArray != null) {
            jsonArray.put(value);
        }
    }

    public static void put(JSONArray jsonArray, String value) {
        if (jsonArray != null) {
            jsonArray.put(value);
        }
    }

    /**
     * The result starts with value and then copies each element as an object. A non-object element
     * throws, so the result holds only value and the elements before it. A null input array gives
     * an empty array, and value is dropped.
     */
    public static JSONArray unshift(JSONArray jsonArray, JSONObject value) {
        JSONArray resultArray = new JSONArray();
        if (jsonArray != null) {
            try {
                resultArray.put(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    resultArray.put(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultArray;
    }

    /**
     * org.json pads with nulls when index is past the end; a negative index throws and is caught,
     * leaving the array as it was.
     */
    public static void put(JSONArray jsonArray, int index, JSONObject value) {
        if (jsonArray != null) {
            try {
                jsonArray.put(index, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts value before the element at position, so [a,b,c] at 1 gives [a,value,b,c]. A
     * position outside 0..length-1 inserts nothing, and a null or empty input gives a new empty
     * array. A null value returns the input instance itself. Non-object elements are copied as
     * null.
     */
    public static JSONArray putAtIndex(JSONArray jsonArray, JSONObject value, int position) {
        if (value == null) return jsonArray;
        JSONArray resultArray = new JSONArray();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, imax = jsonArray.length(); i < imax; i++) {
                JSONObject data = jsonArray.optJSONObject(i);
                if (i == position) resultArray.put(value);
                resultArray.put(data);
            }
        }
        return resultArray;
    }

    /**
     * Same insertion rule as the JSONObject version, but each element is cast to
     * UniverseListService, so the array may hold only such instances or nulls.
     */
    public static JSONArray putAtIndex(JSONArray jsonArray, UniverseListService value, int position) {
        if (value == null) return jsonArray;
        JSONArray resultArray = new JSONArray();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, imax = jsonArray.length(); i < imax; i++) {
                UniverseListService data = (UniverseListService) jsonArray.opt(i);
                if (i == position) resultArray.put(value);
                resultArray.put(data);
            }
        }
        return resultArray;
    }

    /**
     * Unlike unshift, a null value is left out, a null array still returns value alone, and
     * non-object elements become null instead of ending the copy.
     */
    public static JSONArray unShift(JSONArray jsonArray, JSONObject value) {
        JSONArray resultArray = new JSONArray();
        if (value != null) resultArray.put(value);
        if (jsonArray == null) return resultArray;
        for (int i = 0, imax = jsonArray.length(); i < imax; i++) resultArray.put(jsonArray.optJSONObject(i));
        return resultArray;
    }

    /**
     * Produces {"requestList":[{"name":...,"param":{...}},...]} by joining strings. The comma goes
     * after every element except the last. An element missing name or param ends the loop, and the
     * text built so far still gets the closing brackets.
     */
    public static String batchToString(JSONArray jsonArray) {
        String result = "{\"requestList\":[";
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String call = "{\"name\":\"" + jsonObject.getString("name") + "\"," + "\"param\":" + jsonObject.getJSONObject("param").toString() + "}";
                result += call;
                if (i < jsonArray.length() - 1) {
                    result += ",";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result += "]}";
        return result;
    }

    /**
     * Copies every element except the one at index; an out-of-range index copies all of them. A
     * non-object element ends the copy early.
     */
    public static JSONArray removeObject(JSONArray jarray, int index) {
        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != index) {
                    newArray.put(jarray.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * Keeps elements whose "id" differs from id. An element without "id" throws and stops the
     * copy, so only the elements before it are kept.
     */
    public static JSONArray removeObjectWithId(JSONArray jarray, String id) {
        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (!jarray.getJSONObject(i).getString("id").equals(id)) {
                    newArray.put(jarray.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * Keeps the first element seen for each key value, using addedObject as a set keyed by that
     * value; names a, b, a keep the first two elements. An element lacking the key stops
     * processing early.
     */
    public static JSONArray removeDuplicates(JSONArray jarray, String key) {
        JSONArray newArray = new JSONArray();
        try {
            JSONObject addedObject = new JSONObject();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonObject = jarray.getJSONObject(i);
                String name = jsonObject.getString(key);
                if (!addedObject.has(name)) {
                    put(addedObject, name, jsonObject);
                    newArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * Keeps the first element for each keyString value, checking each candidate against every
     * element already kept. The getInt calls only act as a check: a missing or non-numeric keyInt
     * throws and ends the loop with what has been kept so far.
     */
    public static JSONArray removeDuplicates(JSONArray array, String keyString, String keyInt, boolean isToAdded) {
        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String name = jsonObject.getString(keyString);
                // Fails with an exception when the int key is missing or not numeric
                jsonObject.getInt(keyInt);
                boolean isAdded = false;
                for (int a = 0; a < newArray.length(); a++) {
                    JSONObject addObject = newArray.getJSONObject(a);
                    String newName = addObject.getString(keyString);
                    addObject.getInt(keyInt);
                    if (name.equals(newName)) {
                        isAdded = true;
                    }
                }
                if (!isAdded) {
                    newArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * Sorts ascending by the key's string value.
     */
    public static JSONArray sortJSONArray(JSONArray jsonArray, final String key) {
        return sortJSONArray(jsonArray, key, false);
    }

    /**
     * Every element must be a JSON object. Objects missing the key come after all others, in
     * either direction. Ordering is by String.compareTo, so "10" sorts before "9".
     */
    public static JSONArray sortJSONArray(JSONArray jsonArray, final String key, final boolean decreasing) {
        if (jsonArray == null) {
            return null;
        }
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Goes through getJSONObject, so a non-object element is stored as null.
            jsonValues.add(getJSONObject(jsonArray, i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            private final String KEY_NAME = key;

            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = null;
                String valB = null;
                try {
                    valA = a.getString(KEY_NAME);
                    valB = b.getString(KEY_NAME);
                } catch (JSONException e) {
                    return Boolean.compare(!a.has(KEY_NAME), !b.has(KEY_NAME));
                }
                if (decreasing) return -valA.compareTo(valB);
                else return valA.compareTo(valB);
            }
        });
        // Collections.sort is stable, so objects with equal keys, or both missing the key, keep
        // their input order.
        for (int i = 0; i < jsonArray.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    /**
     * Returns null, not an empty array, for a null or empty input. Items are ordered by the value
     * GenericModel.getFilterName gives for each object; one model is reused within each comparison
     * by swapping its mData.
     */
    public static JSONArray sortJsonArrayAlphabetically(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) return null;
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonValues.add(jsonArray.optJSONObject(i));
        }
        final String finalLang = MyApplication.sharedInstance.isArabic() ? "ar" : "en"; // any non-Arabic locale sorts as English

        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                GenericModel genericModel = new GenericModel();
                genericModel.mData = a;
                String valA = genericModel.getFilterName();
                genericModel.mData = b;
                String valB = genericModel.getFilterName();
                // Entries with an empty or null filter name come after the named ones.
                if (Tools.isNullOrEmpty(valA) || Tools.isNullOrEmpty(valB)) return Boolean.compare(Tools.isNullOrEmpty(valA), Tools.isNullOrEmpty(valB));
                // English comparison ignores case, so "apple" and "Apple" compare equal. Arabic
                // ordering goes through a Collator for the Arabic locale, which is created on each
                // comparison.
                if (finalLang.equals("en")) return valA.compareToIgnoreCase(valB);
                else {
                    Collator arabicCollator = Collator.getInstance(new Locale("ar"));
                    return arabicCollator.compare(valA, valB);
                }
            }
        });
        for (int i = 0; i < jsonArray.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    public static JSONArray sortByNumber(JSONArray jsonArray, final String key) {
        return sortByNumber(jsonArray, key, false);
    }

    /**
     * Non-object elements are skipped, so the result can be shorter than the input. A missing key
     * counts as -1, which puts it before 0 and positive values when ascending: values 3, missing
     * and 0 sort as missing, 0, 3.
     */
    public static JSONArray sortByNumber(JSONArray jsonArray, final String key, final boolean decreasing) {
        if (jsonArray == null) {
            return null;
        }
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = getJSONObject(jsonArray, i);
            if (object == null) continue;
            jsonValues.add(object);
        }
        jsonValues.sort(new Comparator<JSONObject>() {
            private final String KEY_NAME = key;

            @Override
            public int compare(JSONObject a, JSONObject b) {
                double valA = -1;
                double valB = -1;
                try {
                    // A side that lacks the key stays -1. A non-numeric value gives NaN, which
                    // Double.compare puts after every number.
                    if (a.has(KEY_NAME)) {
                        valA = a.optDouble(KEY_NAME);
                    }
                    if (b.has(KEY_NAME)) {
                        valB = b.optDouble(KEY_NAME);
                    }
                } catch (Exception e) {
                }
                // Negating the comparison reverses the whole order, NaN entries included, which
                // then come first.
                if (decreasing) return -Double.compare(valA, valB);
                else return Double.compare(valA, valB);
            }
        });
        // Bounded by the list size rather than the input length, because skipped elements are not
        // in the list.
        for (int i = 0; i < jsonValues.size(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    /**
     * Sorts by integer value of key, where a missing or non-integer value counts as 0. Ascending,
     * values 3, missing and -2 become -2, missing, 3. A null array is not handled and fails on the
     * first length() call.
     */
    public static JSONArray sortChannelList(JSONArray jsonArray, final String key, final boolean decreasing) {
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonValues.add(getJSONObject(jsonArray, i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            private final String KEY_NAME = key;

            @Override
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;
                int valB = 0;
                try {
                    valA = a.getInt(KEY_NAME);
                } catch (JSONException e) {
                }
                try {
                    valB = b.getInt(KEY_NAME);
                } catch (JSONException e) {
                }
                if (decreasing) return valB - valA;
                else return valA - valB;
            }
        });
        for (int i = 0; i < jsonArray.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    /**
     * Text starting with '[' or '{' or parsing as an int is returned as is, so "42" stays 42.
     * Anything else is wrapped in double quotes, so abc becomes "abc". The input must be
     * non-empty, since charAt(0) is read first.
     */
    public static String stringify(String string) {
        if (string.charAt(0) == '[' || string.charAt(0) == '{' || isInteger(string)) {
            return string;
        }
        return "\"" + string + "\"";
    }

    /**
     * Checks run in order: array, object, quoted string, int. Malformed array or object text falls
     * through to the later checks and normally ends as null. A quoted value has every double quote
     * removed, including inner ones. Values such as "3.5" or "true" also give null.
     */
    public static Object parseString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        if (string.charAt(0) == '[') {
            try {
                return new JSONArray(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (string.charAt(0) == '{') {
            try {
                return new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (string.charAt(0) == '"' && string.charAt(string.length() - 1) == '"') {
            return string.replaceAll("\"", "");
        }
        if (isInteger(string)) {
            return Integer.valueOf(string);
        }

        return null;
    }

    /**
     * parseInt accepts a leading sign, as in "-7", but rejects spaces and values outside the int
     * range. A null input throws NumberFormatException, so it gives false.
     */
    public static boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * parseFloat also accepts forms such as "1e3" and "NaN". The input must be non-null, as a null
     * string throws NullPointerException, which this catch does not take.
     */
    public static boolean isFloat(String string) {
        try {
            Float.parseFloat(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Each element is deep-copied through clone, and non-object elements become null. A null input
     * gives an empty array.
     */
    public static JSONArray cloneArray(JSONArray jsonArray) {
        JSONArray result = new JSONArray();
        if (jsonArray == null) return result;
        for (int i = 0, imax = jsonArray.length(); i < imax; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            result.put(JSONHelper.clone(jsonObject));
        }
        return result;
    }

    /**
     * Makes a deep copy by writing the object out and parsing the text back, so nested objects and
     * arrays are not shared with the source.
     */
    public static JSONObject clone(JSONObject jsonObject) {
        if (jsonObject == null) return jsonObject;
        try {
            return new JSONObject(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds two entries, en first and then ar, each with "name" set to "name" and the given text
     * as value. Returns null if either text is empty.
     */
    public static JSONArray makeLocalizationArray(String English, String Arabic) {
        if (Tools.isNullOrEmpty(English) || Tools.isNullOrEmpty(Arabic)) return null;
        JSONArray resultArray = new JSONArray();
        JSONObject jsonObjectEn = new JSONObject();
        JSONObject jsonObjectAr = new JSONObject();

        put(jsonObjectEn, "language", "en");
        put(jsonObjectEn, "name", "name");
        put(jsonObjectEn, "value", English);
        resultArray.put(jsonObjectEn);

        put(jsonObjectAr, "language", "ar");
        put(jsonObjectAr, "name", "name");
        put(jsonObjectAr, "value", Arabic);
        resultArray.put(jsonObjectAr);
        return resultArray;
    }

    /**
     * jsonArrayTo is changed in place and returned. Non-object elements of jsonArrayFrom are
     * appended as null.
     */
    public static JSONArray merge(JSONArray jsonArrayFrom, JSONArray jsonArrayTo) {
        JSONArray result = jsonArrayTo;
        // A null jsonArrayFrom is not handled. With from [x] and to [a,b], to itself becomes
        // [a,b,x].
        for (int i = 0, imax = jsonArrayFrom.length(); i < imax; i++) result.put(jsonArrayFrom.optJSONObject(i));
        return result;
    }
}
