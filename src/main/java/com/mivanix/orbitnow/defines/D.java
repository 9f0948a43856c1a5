/*
 * Gathers the app's shared constants and a few settings that can change: storage and intent keys,
 * asset and icon names, layout sizes, feature switches, input patterns, and a table of web key
 * codes. The final booleans are compile-time constants, so they are fixed when the app is built,
 * while the non-final statics can be reassigned at runtime. Derived values such as POSTER_RATIO
 * and the cell sizes are computed once, when the class initialises, from fields declared above
 * them. The static helpers look up drawable ids in a table built on first use. They pass text and
 * colour lookups to the application singleton, which must be set before localize or getColor is
 * called.
 */
package com.mivanix.orbitnow.defines;

import android.graphics.Point;
import android.net.Uri;
import android.util.Size;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class D {
    /**
     * Compiled once and matched case-insensitively, so upper and lower case both pass. The pattern
     * wants a local part, one @, a domain, and a final label of 2 to 6 letters, so a domain ending
     * in a 7-letter label or a 1-letter label is rejected.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * These four request codes use the same values 0 to 3, in the same order, as the
     * CONTROL_TYPE_* constants below, so a code from one group lines up with the matching entry of
     * the other.
     */
    public static final int REQUEST_PLAY = 0;
    public static final int REQUEST_PAUSE = 1;
    public static final int REQUEST_BACKWARD_SEEK = 2;
    public static final int REQUEST_FORWARD_SEEK = 3;
    public static final String ACTION_MEDIA_CONTROL = "action_media_control";
    public static final int CONTROL_TYPE_PLAY = 0;
    public static final int CONTROL_TYPE_PAUSE = 1;
    public static final int CONTROL_TYPE_BACKWARD_SEEK = 2;
    public static final int CONTROL_TYPE_FORWARD_SEEK = 3;
    public static final String EXTRA_CONTROL_TYPE = "control_type";
    public static final String FAVORITES_CHANNELS = "favorites";
    public static final String ALL_CHANNELS_ID = "all_channels";
    public static final String PAGER_ID = "pager";
    public static final String MY_CHANNEL_LIST_ID = "my_ChannelList";
    public static final String CATCHUP = "catchup";
    public static final String RECORDINGS_ID = "recordings";
    public static final String IC_LIVE_TV = "live_tv";
    public static final String IC_TV_GUIDE = "tv_guide";
    public static final String IC_VOD = "vod";
    public static final String CLUBS = "clubs";
    public static final String INDEXES = "indexes";
    public static final String LANGUAGE = "language";
    public static final String NEWS_ID = "whats_new";
    public static final String More = "more";
    public static final String HOME_RESUME_VIEWING_SERVICE = "bookmarks";
    public static final String MY_REMINDERS_SERVICE = "reminders";
    public static final String EVALUATE_SERVICE = "reactions";
    public static final String ASSETS_FILE = "assets";
    public static final String CORRELATION_ID = "correlationId";
    public static final String DEFAULT_PROFILE = "defaultProfile";
    public static final int CHANNEL_LIST_VIEW_WIDTH = 328;
    public static final String COLORS_FILE = "colors";
    public static final String IC_LOGO = "logo";
    public static final String IC_NAV_LOGO = "favicon";
    public static final String IC_KIDS_LOGO = "kids_logo";
    public static final String IC_KIDS_SECONDARY_LOGO = "kids_secondary_logo";
    public static final String IC_KIDS_NAV_LOGO = "kids_favicon";
    public static final String IC_SECONDARY_LOGO = "secondary_logo";
    public static final String IC_SHARE = "share";
    /**
     * Kept as a String, not a compiled Pattern, unlike the email pattern. The whole input must be
     * made only of ASCII letters, digits and the listed symbols, so any other character fails,
     * including a space. Because of the star, an empty input matches, so length has to be checked
     * on its own.
     */
    public static final String PASSWORD_ARABIC_REGEX = "^[a-zA-Z0-9_@./#&!%()*^?,~`+×=$:£€₩¥¿¡÷;{}-]*$";
    /**
     * Matches when the input holds at least one character that is not an ASCII letter or digit.
     * For example, "abc123" fails and "abc1!" matches.
     */
    public static final String PASSWORD_REGEX = ".*[^a-zA-Z0-9]+.*";
    public static final String IC_CHROME_CAST = "chromecast";

    public static final String IC_MESSAGE = "messages";
    public static final String IC_SEARCH = "search";
    public static final String IC_LOCK = "parental_control";
    public static final String IC_KIDS_LOCK = "kids_lock";
    public static final String TV_GUIDE = "tv_guide";
    public static final String IC_HOME = "home";
    public static final String IC_CATCHUP = "catchup";
    public static final String IC_MORE = "more";
    public static final String IC_PROFILE = "profile";
    public static final String IC_KIDS_PROFILE = "kids_profile_logo";
    public static final String IC_EDIT_PENCIL = "edit_pencil";
    public static final String IC_KIDS_LANGUAGE = "kids_language";
    public static final String IC_ADMIN_PROFILE = "admin_profile_logo";
    public static final String IC_KIDS_WATCHLIST = "kids_watchlist";
    public static final String IC_KIDS_WATCHLIST_DONE = "kids_watchlist_done";
    public static final String IC_SPINNER = "spinner";
    public static final String IC_SETTINGS = "settings";
    public static final String IC_KIDS_SETTINGS = "kids_settings";
    public static final String IC_KIDS_SPINNER = "kids_spinner";
    public static final String IC_CONNECTION_RESTORED = "ic_connection_restored";
    public static final String IC_LOST_CONNECTION = "ic_lost_connection";
    public static final String IC_PLUS = "plus";
    public static final String IC_LOADER = "ic_loader";
    public static final String IC_RECORD = "record";
    public static final String IC_KIDS_LIVE_TV = "kids_livetv_now";
    public static final String IC_KIDS_VOD = "kids_vod";
    public static final String IMG_NO_RECORDING = "img_no_recording";
    public static final String IMG_NO_FAVORITE_CHANNEL = "img_no_favorite_channel";
    public static final String IMG_NO_RESUME_VIEWING = "img_no_resume_viewing";
    public static final String IMG_NO_WATCHLIST = "img_no_watchlist";
    public static final String IMG_NO_MESSAGE = "img_no_message";
    public static final String IMG_NO_SEARCH = "img_no_search";
    public static final String IMG_NO_REMINDER = "img_no_reminder";
    public static final String IMG_KIDS_MISSING_PORTRAIT = "kids_missing_image_portrait";
    public static final String IMG_KIDS_MISSING_LANDSCAPE = "kids_missing_image_landscape";
    public static final String IMG_KIDS_MISSING_SQUARE = "kids_missing_image_cover";
    public static final String IMG_KIDS_LOADING_IMAGE_SQUARE = "kids_loading_image_cover";
    public static final String IMG_KIDS_LOADING_IMAGE_PORTRAIT = "kids_loading_image_portrait";
    public static final String IMG_KIDS_LOADING_IMAGE_LANDSCAPE = "kids_loading_image_landscape";
    public static final String IMG_LOCKED_PORTRAIT = "img_locked_portrait";
    public static final String IMG_LOCKED_LANDSCAPE = "img_locked_landscape";
    public static final String IMG_CONCURRENT_SESSIONS = "img_concurrent_sessions";
    public static final String MISSING_PORTRAIT = "missing_image_portrait";
    public static final String MISSING_LANDSCAPE = "missing_image_landscape";
    public static final String MISSING_SQUARE = "missing_image_cover";
    public static final String LOADING_IMAGE_PORTRAIT = "loading_image_portrait";
    public static final String LOADING_IMAGE_LANDSCAPE = "loading_image_landscape";
    public static final String LOADING_IMAGE_SQUARE = "loading_image_cover";
    public static final String MY_VIDEOS = "my_videos";
    public static final String TV_STORE = "tv_store";
    public static final String RECOMMENDATION_CELL = "RecommendationCell";
    public static final String RESUME_VIEWING_CELL = "ResumeViewingCell";
    public static final String PROGRAM_CELL = "ProgramCell";
    public static final String PROGRAM_RECOMMENDATION_CELL = "ProgramRecommendationCell";
    public static final String MY_MEDIA_CELL = "MyMediaViewCell";
    public static final String WATCHLIST_CELL = "WatchlistCell";
    public static final String MY_MEDIA_REMINDER_CELL = "MyMediaReminderCell";
    public static final String CHANNEL_CELL = "ChannelContentCell";
    public static final String CHANNEL_KIDS_CELL = "ChannelKidsContentCell";
    public static final String TITLED_CELL = "CellTitled";
    public static final String NEWS_CELL = "NewsContentCell";
    public static final String MUSIC_CELL = "MusicContentCell";
    public static final String RADIO_CELL = "RadioContentCell";
    public static final String SEARCH_RESULT_CELL = "SearchResultCell";
    public static final String DEFAULT_CELL = "ContentViewCell";
    public static final String ON_DEMAND = "on_demand";
    public static final String RESUME_VIEWING_ID = "resume_viewing";
    public static final String WATCHLIST_ID = "watch_list";
    public static final String RECORDINGS_SERVICE = "recordings";
    public static final String WATCHLIST_SERVICE = "watchlist";
    public static final String MAIL = "contact@streaming-app.example";
    public static final String WEBSITE = "streaming-app.example";
    public static final String MOBILE_NUMBER = "(+000) 0000000000";
    public static final String REMINDERS = "reminders";
    public static final String LIBRARY = "library";
    public static final String LAST_CHANNEL_ID = "LAST_CHANNEL_ID";
    public static final String LAST_SEARCHABLE_CONTENT_VERSION = "LAST_SEARCHABLE_CONTENT_VERSION";
    public static final String LAST_SELECTED_SUBTITLE_SIZE = "LAST_SELECTED_SUBTITLE_SIZE";
    public static final String FROM_RESTART_ACTIVITY = "FROM_RESTART_ACTIVITY";
    public static final String IS_APP_IN_BACKGROUND = "IS_APP_IN_BACKGROUND";

    public static final String LIVE_TV = "live_tv";
    public static final String HOME = "home";
    public static final String LAST_THEME_VERSION = "lastThemeVersion";
    public static final String THEME_FOLDER = "theme";
    public static final String DARK_THEME = "dark";
    public static final String LIGHT_THEME = "light";
    public static final String CURRENT_THEME_ID = "currentThemeId";
    public static final String THEME_END_DATE = "themeEndDate";
    public static final String TOKEN = "token";
    public static final String LAST_CHANCE = "last_chance";
    public static final String LAST_OTP_COOL_DOWN_TIME = "LAST_OTP_COOL_DOWN_TIME";
    public static final String LAST_PIN_COOL_DOWN_TIME = "LAST_PIN_COOL_DOWN_TIME";
    public static final String LAST_BRIGHTNESS = "last_brightness";
    public static final String LAST_ATTEMPT_OBJECT = "LAST_ATTEMPT_OBJECT";
    public static final String RECEIVED_MESSAGE_IDS = "receivedMessageIds";
    public static final String NOTIFICATION_IDS = "notificationIds";
    public static final String IS_PURCHASE_ATTEMPT_SUCCEEDED = "isPurchaseSucceeded";
    public static final String IS_PURCHASE_IN_PROGRESS = "purchaseInProgress";
    public static final String IS_PENDING_NOTIFICATIONS = "is_pending_notiications";
    public static final String IS_SUBSCRIBED = "isSubscribed";
    public static final String IS_TEMP_ACCOUNT = "isTempAccount";
    public static final String IS_FREE_TRIAL = "isFreeTrial";
    public static final String IS_LAST_PROFILE_KIDS = "isLastProfileKids";
    public static final String USE_SYSTEM_LANGUAGE = "use_system_language";
    public static final String USER_EMAIL = "LoginUserEmail";
    public static final String USER_PHONE = "LoginUserPhone";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String IS_NOT_SHOW_AGAIN_ENABLED = "isNotShowAgainEnabled";
    /**
     * Holds the same string as LAST_SEARCHABLE_CONTENT_VERSION, so a lookup keyed by either
     * constant reaches the same entry.
     */
    public static final String GLOBAL_SEARCH_EVENT = "LAST_SEARCHABLE_CONTENT_VERSION";
    public static final String VIEW_TO_REDIRECT_TO_IT = "VIEW_TO_REDIRECT_TO_IT";
    public static final String LOGIN_PASSWORD = "LoginPassword";
    public static final String LOGIN_USERNAME = "LoginUserName";


    public static final String IS_FIRST_LAUNCHED = "IS_FIRST_LAUNCHED";
    public static final String FORGOT_PASSWORD_MODE = "forgotPasswordMode";
    public static final String CHANGE_LANGUAGE_PROFILE = "changeLanguageProfile";
    public static final String IS_GPDR_APPROVED = "IS_GPDR_APPROVED";
    public static final String IS_GPDR_POPUP_APPEARED = "IS_GPDR_POPUP_APPEARED";

    /**
     * Each final boolean here is a compile-time constant, so its value is written into every place
     * that reads it, and changing one means rebuilding the app.
     */
    public static final boolean IS_LONG_PRESS_SEEKING_ENABLED = false;
    public static final boolean IS_ENABLED_PIP = true;
    public static final boolean IS_COUNTRY_PICKER_ENABLED = false;
    public static final boolean IS_SHIMMERING_ENABLED = false;
    public static final boolean IS_LOADING_PLACEHOLDER_ENABLED = true;
    public static final boolean IS_ANIMATED_SEEKBARS_ENABLED = true;
    public static final boolean IS_NATIVE_SHARING_ENABLED = true;
    public static final boolean IS_RADIO_ENABLED = true;
    public static final boolean IS_OCTOSKIN_ENABLED = true;
    public static final boolean IS_HELP_SOCIAL_MEDIA_ENABLED = true;
    public static final boolean IS_NEW_MAIN_MENU_ENABLED = true;
    public static final boolean IS_NEW_FILTER_TAB_ENABLED = true;
    public static final boolean IS_BAD_WORDS_CHECKING_ENABLED = false;
    public static final boolean IS_COMMUNICATION_ENABLED = false;
    public static final boolean IS_BRIGHTNESS_ENABLED = false;
    public static final boolean IS_GPDR_ENABLED = false;
    public static final boolean IS_IN_APP_PURCHASE_ENABLED = true;
    public static final boolean IS_AVOID_EXISTENCE_ACCOUNT_CHECKING = true;
    public static final boolean IS_CHROME_CAST_ENABLED = true;
    public static final boolean IS_CHROME_CAST_NEW_WAY = false;
    public static final boolean IS_HANDLE_RESUBSCRIPTION_ENABLED = true;
    public static final boolean IS_FAKE_URL_ENABLED = false;
    public static final boolean SKIP_POPUP_AFTER_FORGOT = true;
    public static final boolean IS_B2B_REGISTRATION = false;
    public static final boolean IS_NEW_B2C_REGISTRATION = true;
    public static final boolean IS_EMAIL_REGISTRATION_ALLOWED = true;
    public static final boolean IS_NEW_STREAMING_LOGIC_ENABLED = true;
    public static final boolean IS_CONTENT_POSTER_HAS_BACKGROUND = false;
    public static final boolean IS_POPUP_AFTER_STORE_FAILURE_ENABLED = false;

    public static final boolean IS_DEBUGGING = false;
    public static final boolean USE_MY_MAC = true;

    /**
     * The layout values from here on are not final, so other code can reassign them at runtime.
     * Values derived from them below keep whatever they held when the class was initialised.
     */
    public static int NAV_BAR_HEIGHT = 56;
    public static int MENU_HEIGHT = 50;
    public static int TAB_BAR_HEIGHT = 60;
    public static int CAST_PHONE_PLAYER_HEIGHT = 60;
    public static int CAST_TABLET_PLAYER_HEIGHT = 100;
    public static int OVERLAY_HEIGHT = 40;
    public static int OVERLAY_TOP_MARGIN = 8;
    public static int RADIO_PLAYER_HEIGHT = 60;
    public static int PAD_OVERLAY_HEIGHT = 60;
    public static int LIVE_PLAYER_HEIGHT = 202;
    public static float BANNER_BOTTOM_MARGIN = 0;
    public static float POSTER_WIDTH = 360;
    public static float POSTER_HEIGHT = 202;
    /**
     * Computed once at class initialisation as 360 / 202, about 1.782. Reassigning POSTER_WIDTH or
     * POSTER_HEIGHT later does not update this ratio.
     */
    public static float POSTER_RATIO = POSTER_WIDTH / POSTER_HEIGHT;
    public static final int ANIMATE_IN_ANIMATION_DURATION = 250;
    public static final int PROFILE_ICON_SIZE = 80;
    public static final int PROFILE_ICON_SIZE_LIST = 50;
    public static int GUIDE_NUMBER_OF_DAYS = 15;
    public static int GUIDE_NUMBER_OF_PAST_DAYS = 7;
    public static int CATCH_UP_NUMBER_OF_DAYS = 8;
    public static int CATCH_UP_NUMBER_OF_PAST_DAYS = 7;
    public static int LAST_CHANCE_DAYS = 5;
    public static int REMINDERS_MAX_OVERLAPPING_NUMBER = 3;
    public static int REMINDERS_MAX_NUMBER = 30;
    public static final int DEFAULT_THUMBNAIL_STEP = 6;
    public static int PLAYER_REBOOT_ATTEMPT = 3;
    /**
     * 30 * 60 * 1000 gives 1,800,000, which fits easily in an int.
     */
    public static int REQUIRED_TIME_TO_REFRESH = 30 * 60 * 1000;
    public static int RADIO_CHANNEL_SIZE = 92;
    public static final int INDICATOR_SIZE = 150;
    public static final int INDICATOR_LARGE_SIZE = 110;
    public static final int INDICATOR_X_LARGE_SIZE = 130;
    public static final int INDICATOR_MEDIUM_SIZE = 90;
    public static final int INDICATOR_SMALL_SIZE = 70;
    /**
     * The height is fixed when the class is initialised: OVERLAY_HEIGHT 40 plus 159 gives 199.
     * Each Point here is a single shared, mutable object, so changing its fields affects every
     * reader.
     */
    public static Point NEWS_CELL_SIZE = new Point(270, OVERLAY_HEIGHT + 159);
    public static Point CHANNEL_CELL_SIZE = new Point(90, 100);
    public static Point CHANNEL_PAD_CELL_SIZE = new Point(130, 130);
    public static Point RADIO_CELL_SIZE = new Point(90, 90);
    public static Point RADIO_PAD_CELL_SIZE = new Point(130, 130);
    /**
     * The height adds the overlay's top margin and its height: 8 + 148 + 40 = 196.
     */
    public static Point PORTRAIT_CELL_SIZE = new Point(100, OVERLAY_TOP_MARGIN + 148 + OVERLAY_HEIGHT);
    public static Point LANDSCAPE_CELL_SIZE = new Point(200, OVERLAY_HEIGHT + 118);
    /**
     * The grid height uses the same pattern: 8 + 94 + 40 = 142. The pad version below drops the
     * top margin: 40 + 142 = 182.
     */
    public static Point GRID_CELL_SIZE = new Point(159, OVERLAY_TOP_MARGIN + 94 + OVERLAY_HEIGHT);
    public static Point GRID_PAD_CELL_SIZE = new Point(240, OVERLAY_HEIGHT + 142);
    public static Point LANDSCAPE_DETAILS_SIZE = new Point(140, OVERLAY_HEIGHT + 84);
    /**
     * Height is 40 + 190 = 230. The music cell below works out to 40 + 90 = 130.
     */
    public static Point RECOMMENDED_CELL = new Point(140, OVERLAY_HEIGHT + 190);
    public static Point MUSIC_CELL_SIZE = new Point(90, OVERLAY_HEIGHT + 90);
    public static int DEFAULT_NEXT_HEART_BIT = 600000;
    public static int DEFAULT_NEXT_THEME_CHECK = 300000;
    public static int DEFAULT_PLAYER_MAX_SESSION = 5;
    public static int DEFAULT_MAX_REMINDER = 30;
    public static int DEFAULT_MAX_BOOKMARKS = 50;
    public static final String CHANNELS = "channels";
    public static String DEFAULT_DIAL_CODE = "966";
    public static String DEFAULT_CUSTOMER_SERVICE_NUMBER = "+0000000000";
    /**
     * getResourceId returns this 0 for keys it does not know. Android never gives a real resource
     * the id 0, so callers can test for this value.
     */
    public static int NO_RESOURCE_IMAGE = 0;
    /**
     * Starts as the dark theme name. It is a plain static, so assigning LIGHT_THEME at runtime
     * changes what later readers see.
     */
    public static String THEME = D.DARK_THEME;
    public static boolean IS_FREE_MODE_ENABLED = true;
    public static boolean IS_DELETE_ACCOUNT_ENABLED = true;
    public static boolean IS_ALL_TYPOLOGY_AVAILABLE = true;
    /**
     * Has no initialiser, so it reads false until some code assigns it.
     */
    public static boolean IS_TAB;
    public static boolean IS_AVOID_LIST_REFRESHING = true;


    public static final int VERIFY_CODE_TIME_OUT = 60;
    /**
     * Written as 60 * 1000, that is 60,000. This differs from VERIFY_CODE_TIME_OUT's plain 60 by a
     * factor of a thousand.
     */
    public static final int PIN_CODE_TIME_OUT = 60 * 1000;

    public static final String APPLICATION_LINK = "www.streaming-app.example";
    public static final String CHROMECAST_RECEIVER_ID = "YOUR_CAST_RECEIVER_APP_ID";

    /**
     * Allowed password lengths run from 8 to 200. The password patterns above check characters
     * only, not length.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 200;
    public static final int VIEW_PAD_WIDTH = 400;
    public static final int PLAYER_PIP_WIDTH = 200;
    public static final int PLAYER_PIP_HEIGHT = 163;
    public static final int FREE_TRIAL_NUMBER_OF_DAYS = 3;
    public static final String PAUSE_ACTION_TITLE = "Pause Media";
    public static final String FORWARD_ACTION_TITLE = "Forward Seek Media";
    public static final String BACKWARD_ACTION_TITLE = "Backward Seek Media";
    public static final String PLAY_ACTION_TITLE = "Play Media";
    public static final String APP_PRODUCTION_ID = "com.mivanix.orbitnow";
    public static final String FILES_PROVIDER = "com.ixnenex.stem";
    public static final int MAX_NUMBER_OF_CELLS = 15;
    /**
     * The eight VOD types take distinct values from 0 to 7, so a single int picks exactly one
     * type.
     */
    public static final int EPISODE_MOVIE_VOD_TYPE = 0;
    public static final int SERIES_VOD_TYPE = 1;
    public static final int SEASON_VOD_TYPE = 2;
    public static final int OLD_MOVIE_VOD_TYPE = 3;
    public static final int MUSIC_ALBUM_VOD_TYPE = 4;
    public static final int MUSIC_ALBUM_TRACK_VOD_TYPE = 5;
    public static final int MUSIC_VIDEO_CLIP_VOD_TYPE = 6;
    public static final int CONCERT_VOD_TYPE = 7;
    public static final boolean IS_VOICE_RECOGNITION_ENABLED = true;
    public static final boolean IS_LOADERS_ENABLED = false;
    private static final float PAGER_IMAGE_WIDTH = 360;
    private static final float PAGER_IMAGE_HEIGHT = 250;
    /**
     * Mutable flag shared across the app. It starts false and is not reset by any code in this
     * class.
     */
    public static boolean IS_PIP_MODE = false;
    public static boolean IS_PIP_ACTIONS_ENABLED = true;
    // Maps web (JavaScript) key codes to Android key codes
    public static Map<Integer, Integer> keyMap = new HashMap<Integer, Integer>() {{
        put(37, KeyEvent.KEYCODE_DPAD_LEFT);
        put(38, KeyEvent.KEYCODE_DPAD_UP);
        put(39, KeyEvent.KEYCODE_DPAD_RIGHT);
        put(40, KeyEvent.KEYCODE_DPAD_DOWN);
        put(13, KeyEvent.KEYCODE_DPAD_CENTER);
        put(48, KeyEvent.KEYCODE_0);
        put(49, KeyEvent.KEYCODE_1);
        put(50, KeyEvent.KEYCODE_2);
        put(51, KeyEvent.KEYCODE_3);
        put(52, KeyEvent.KEYCODE_4);
        put(53, KeyEvent.KEYCODE_5);
        put(54, KeyEvent.KEYCODE_6);
        put(55, KeyEvent.KEYCODE_7);
        put(56, KeyEvent.KEYCODE_8);
        put(57, KeyEvent.KEYCODE_9);
        put(8, KeyEvent.KEYCODE_BACK);
        // Both 8 and 46 map to KEYCODE_BACK, so the table cannot be reversed into a one-to-one
        // lookup.
        put(46, KeyEvent.KEYCODE_BACK);
        put(72, KeyEvent.KEYCODE_HOME);
    }};
    /**
     * Public and null until getResourceId first runs. If other code assigns a non-null map first,
     * the default entries below are never added.
     */
    public static HashMap<String, Integer> resourceMap;

    /**
     * Converts a fixed 54 by 34 dp box to pixels through Tools.dpToPx and returns a new Size on
     * every call, so the width-to-height proportion stays 54 to 34.
     */
    public static Size getSecondaryLogoSize() {
        int width = Tools.dpToPx(54);
        int height = Tools.dpToPx(34);
        return new Size(width, height);
    }

    /**
     * Builds a content URI with providerLocation as the authority and TABLE_NAME as its only path
     * segment. A new Uri is created on every call.
     */
    public static Uri getSearchableContentURI() {
        String providerLocation = "com.ixnenex.orbitnow";
        String TABLE_NAME = "searchable_table";
        return Uri.parse("content://"
                + providerLocation).buildUpon().appendPath(TABLE_NAME).build();
    }

    /**
     * Resolves an asset key to a drawable id, or to NO_RESOURCE_IMAGE when the key is not in the
     * table. For example, "missing_image_cover" and "kids_missing_image_cover" both resolve to
     * R.drawable.missing_square. A null key is not in the map, so it also returns 0.
     */
    public static int getResourceId(String key) {
        // The table is filled only on the first call that finds it null, and is reused on every
        // later call.
        if (resourceMap == null) {
            resourceMap = new HashMap<>();
            // The square loading keys share the landscape loading drawable, and the kids keys
            // reuse the same drawables as their standard versions.
            resourceMap.put(LOADING_IMAGE_SQUARE, R.drawable.ic_loading_landscape);
            resourceMap.put(LOADING_IMAGE_LANDSCAPE, R.drawable.ic_loading_landscape);
            resourceMap.put(LOADING_IMAGE_PORTRAIT, R.drawable.ic_loading);
            resourceMap.put(IMG_KIDS_LOADING_IMAGE_SQUARE, R.drawable.ic_loading_landscape);
            resourceMap.put(IMG_KIDS_LOADING_IMAGE_LANDSCAPE, R.drawable.ic_loading_landscape);
            resourceMap.put(IMG_KIDS_LOADING_IMAGE_PORTRAIT, R.drawable.ic_loading);
            resourceMap.put(MISSING_PORTRAIT, R.drawable.ic_missing);
            resourceMap.put(MISSING_LANDSCAPE, R.drawable.ic_missing_landscape);
            resourceMap.put(MISSING_SQUARE, R.drawable.missing_square);
            resourceMap.put(IMG_KIDS_MISSING_PORTRAIT, R.drawable.ic_missing);
            resourceMap.put(IMG_KIDS_MISSING_LANDSCAPE, R.drawable.ic_missing_landscape);
            resourceMap.put(IMG_KIDS_MISSING_SQUARE, R.drawable.missing_square);
            resourceMap.put(IMG_LOCKED_LANDSCAPE, R.drawable.blocked_assets_landscape);
            resourceMap.put(IMG_LOCKED_PORTRAIT, R.drawable.lock200);
            resourceMap.put("start_background", R.drawable.background);
        }
        // Checking containsKey before get avoids unboxing a null Integer, which would throw a
        // NullPointerException for an unknown key.
        if (resourceMap.containsKey(key)) {
            return resourceMap.get(key);
        }
        return NO_RESOURCE_IMAGE;
    }

    /**
     * A null key returns null at once without touching the application singleton. Any other key is
     * handed to MyApplication.sharedInstance.localize.
     */
    public static String localize(String key) {
        if (key != null) {
            return MyApplication.sharedInstance.localize(key);
        }
        return null;
    }

    /**
     * No null check is made here, so the key goes straight to the application singleton. That
     * singleton must already be set, or this call throws a NullPointerException.
     */
    public static int getColor(String key) {
        return MyApplication.sharedInstance.getColor(key);
    }
}
