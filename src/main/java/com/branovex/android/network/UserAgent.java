package com.branovex.android.network;

import android.os.Build;
import android.provider.Settings;

import com.branovex.android.PlayerSDK;
import com.branovex.logutils.Log;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for generation of the User-Agent string
 * used by SDK when making network requests.
 *
 * You can at any point change the mode of the fields reporting using
 * {@link #setFields(int)}.
 * You can also register your own field within the user agent using
 * {@link #register(String, String)}.
 */
public class UserAgent {

    /**
     * Tag used for the log debugging purposes.
     */
    private static final String TAG = "UserAgent";
    private static final String UNAVAILABLE = "UNAVAILABLE";
    private static final String SEPARATOR = " ";
    private static final String BRANOVEX_SDK = "branoVexAndroidSDK";
    private static final String EXO_VERSION = "ExoPlayerLib";
    private static final String API_LEVEL = "Api";
    private static final String MODEL = "Model";
    private static final String DEVICE_ID = "Device";
    private static final String EQUAL = "/";

    /**
     * If this flag is enabled then reporting of the model
     * of the device will be enabled.
     */
    public static final int FLAG_ENABLE_MODEL = 1;
    /**
     * If this flag is enabled then reporting of the api level
     * of the device will be enabled.
     */
    public static final int FLAG_ENABLE_API_LEVEL = 2;
    /**
     * If this flag is enabled then reporting of the ExoPlayer version
     * will be enabled.
     */
    public static final int FLAG_ENABLE_EXO_VERSION = 4;

    /**
     * If this flag is enabled reporting of the device id
     * will also be enabled.
     *
     * Notice: this value should not be reported for privacy reasons if you are
     * not 100% sure what should you do with this information.
     */
    public static final int FLAG_ENABLE_DEVICE_ID = 8;

    /**
     * @hide
     *
     * User agent usage flags.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserAgentFlags {}

    /**
     * Shared by all UserAgent instances. Registrations are process-wide.
     */
    private static final Map<String, String> EXTRA_VALUES = new HashMap<>();

    /**
     * Whether characters outside printable ASCII are stripped from the User-Agent.
     */
    public static boolean STRIP_NON_ASCII_CHARACTERS = true;

    /**
     * Default mask is 1|2|4 = 7. The device id is only reported after it is enabled explicitly.
     */
    private static int enabledFields = FLAG_ENABLE_MODEL | FLAG_ENABLE_API_LEVEL | FLAG_ENABLE_EXO_VERSION;

    /**
     * Registers the additional key value that will be reported as the part
     * of the User-Agent.
     *
     * @param key The key of the custom parameter to be reported.
     * @param value The value to be reported for the custom (given) key.
     *
     * If value is set to null then the key will be unregistered.
     */
    public static void register(String key, String value) {
        if (key == null) {
            throw new NullPointerException("NULL key can not be registered");
        }

        // A null value unregisters the key, and removing a key that was never registered is a
        // no-op.
        if (value != null) {
            EXTRA_VALUES.put(key, value);
        } else {
            //Remove only if it was registered earlier
            if (EXTRA_VALUES.containsKey(key)) {
                EXTRA_VALUES.remove(key);
            }
        }
    }

    /**
     * Specifies the fields to be reported as part of the User Agent.
     * Check {@link UserAgentFlags} for more information regarding possible flags and their meaning.
     *
     * Notice: custom and SDK reported values will not be affected by this change.
     * @param fields The fields to be included.
     */
    public static void setFields(@UserAgentFlags int fields) {
        // setFields replaces the whole mask. enableFields and disableFields route through here, so
        // this log repeats whenever the device id flag is still set.
        if ((fields & FLAG_ENABLE_DEVICE_ID) != 0) {
            Log.i(TAG, "DEVICE_ID is enabled to be reported as part of the SDK User-Agent");
        }
        enabledFields = fields;
    }

    /**
     * Enables additionally the given fields to the ones that are already
     * enabled.
     * @param fields The additional fields.
     */
    public static void enableFields(@UserAgentFlags int fields) {
        setFields(enabledFields | fields);
    }

    /**
     * Disables the given fields.
     * @param fields The fields to be disabled.
     */
    public static void disableFields(@UserAgentFlags int fields) {
        // For example, a mask of 7 with FLAG_ENABLE_MODEL disabled becomes 7 & ~1 = 6.
        setFields(enabledFields & ~(fields));
    }

    /**
     * Gets the currently enabled fields ({@link UserAgentFlags}).
     * @return the currently enabled fields.
     */
    public static int getEnabledFields() {
        return enabledFields;
    }

    @Override
    public String toString() {
        // Built-in fields always appear in this fixed order: model, api level, ExoPlayer version,
        // then device id.
        StringBuilder data = new StringBuilder();

        if ((enabledFields & FLAG_ENABLE_MODEL) != 0) {
            data.append(model());
        }
        if ((enabledFields & FLAG_ENABLE_API_LEVEL) != 0) {
            data.append(apiVersion());
        }
        if ((enabledFields & FLAG_ENABLE_EXO_VERSION) != 0) {
            data.append(exoVersion());
        }
        if ((enabledFields & FLAG_ENABLE_DEVICE_ID) != 0) {
            data.append(deviceId());
        }

        // HashMap iteration order is unspecified, so custom fields may appear in any order, after
        // the built-in fields.
        for (Map.Entry<String, String> entry : EXTRA_VALUES.entrySet()) {
            data.append(encode(entry.getKey(), entry.getValue()));
        }

        // versionName() ends with a separator and the trailing separator of the last field is
        // trimmed. With the default flags this gives, for example, "branoVexAndroidSDK/4.2.75
        // (Model/ABC_1 Api/30 ExoPlayerLib/2.11.7)".
        String userAgent = versionName() + "(" +  data.toString().trim() + ")";
        if (STRIP_NON_ASCII_CHARACTERS) {
            // Stripping runs on the assembled string, so it also removes tabs, newlines and
            // non-ASCII letters from the model and from registered custom values. Characters are
            // dropped, not replaced.
            userAgent = userAgent.replaceAll("[^\\x20-\\x7E]", "");
        }
        return userAgent;
    }

    private String encode(final String key, final String value) {
        // Only plain spaces become underscores, so "/" or other whitespace inside a key or value
        // passes through unchanged. A null value throws here.
        return key.replaceAll(SEPARATOR, "_") + EQUAL + value.replaceAll(SEPARATOR, "_") + SEPARATOR;
    }

    /** name and version of the library */
    private String versionName() {
        return encode(BRANOVEX_SDK, "4.2.75");
    }

    private String exoVersion() {
        return encode(EXO_VERSION, "2.11.7");
    }

    private String deviceId() {
        try {
            // The whole lookup and encoding sit inside the try. Any failure, including a null id
            // reaching encode, falls back to Device/UNAVAILABLE instead of breaking the
            // User-Agent.
            return encode(DEVICE_ID, Settings.Secure.getString(PlayerSDK.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Throwable t) {
            return encode(DEVICE_ID, UNAVAILABLE);
        }
    }

    private String model() {
        return encode(MODEL, Build.MODEL);
    }

    private String apiVersion() {
        return encode(API_LEVEL, Integer.toString(Build.VERSION.SDK_INT));
    }
}
