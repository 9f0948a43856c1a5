/*
 * Holds one lazily created proxy that owns a set of per-feature managers and builds backend URLs.
 * Every URL helper goes through getBaseServerAddress, which prefers a backend saved in local
 * storage under "BACKEND" and otherwise picks the host by build type. The manager fields are
 * public, so every caller shares the same manager objects. clearInstance drops the proxy, and the
 * next getInstance builds fresh managers.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.SearchableContentManager;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.utils.BuildTypeManager;
import com.ixnenex.network.URLLoader;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendProxy {

    private final String mBaseServerAddress = "https://api.streamhub.example/vcs/v1";
    private final String mLocalBaseServerAddress = "https://staging.streamhub.example:7443/vcs/v1";

    public static final int KIDS_RATING = 0;


    private static BackendProxy _instance = null;

    public CategoryManager mCategoryManager;
    public BackendManager mBackendManager;
    public BookmarkManager mBookmarkManager;
    public ProgramGuideManager mProgramGuideManager;
    public ChannelsManager mChannelsManager;
    public ContentManager mContentManager;
    public HeroContentManager mHeroContentManager;
    public NewsManager mNewsManager;
    public FavoriteManager mFavoriteManager;
    public ReminderManager mReminderManager;
    public ThemeManager mThemeManager;
    public ProfilesManager mProfilesManager;
    public VodManager mVodManager;
    public PVRManager mPVRManager;
    public ParentalControlManager mParentalControlManager;
    public SearchableContentManager mSearchableContentManager;

    public URLLoader mUrlLoader;

    /**
     * Builds the proxy and its managers on first use and returns that same object until
     * clearInstance runs.
     */
    public static BackendProxy getInstance() {
        if (_instance == null) {
            _instance = new BackendProxy();
        }
        return _instance;
    }
    private BackendProxy() {
        init();
    }

    private void init(){
        mSearchableContentManager = new SearchableContentManager();
        mProgramGuideManager = new ProgramGuideManager();
        mChannelsManager = new ChannelsManager();
        mContentManager = new ContentManager();
        mHeroContentManager = new HeroContentManager();
        mBackendManager = new BackendManager();
        mBookmarkManager = new BookmarkManager();
        mNewsManager = new NewsManager();
        mFavoriteManager = new FavoriteManager();
        mReminderManager = new ReminderManager();
        mThemeManager = new ThemeManager();
        mVodManager = new VodManager();
        mProfilesManager = new ProfilesManager();
        mCategoryManager = new CategoryManager();
        mPVRManager = new PVRManager();
    }

    /**
     * A backend the page stored under "BACKEND" wins. Otherwise only staging builds use the staging
     * host; production and every other build type use the production address.
     */
    private static String getBaseServerAddress(){
        String backend = LocalStorage.getString("BACKEND");
        if(!Tools.isNullOrEmpty(backend)){
            return backend;
        }
        if(BuildTypeManager.isProduction()){
            // The address fields are read through getInstance, so this static lookup creates the
            // proxy if none exists yet.
            return  getInstance().mBaseServerAddress;
        }else if(BuildTypeManager.isStaging()){
            return getInstance().mLocalBaseServerAddress;
        }
        return  getInstance().mBaseServerAddress;
    }

    public static String getServer(){
        return getBaseServerAddress();
    }

    /**
     * No separator is inserted, so path must start with "/"; for example "/categories" is appended
     * directly after the base's "/vcs/v1".
     */
    public static String serverUrlWithPath(String path){
        return getServer() + path;
    }

    /**
     * Works like serverUrlWithPath but accepts a null path, returning just the base address.
     */
    public String backendWithPath(String path){
        String pathURL = BackendProxy.getBaseServerAddress();
        if(path != null){
            pathURL = pathURL.concat(path);
        }
        return pathURL;
    }

    /**
     * A name "x" resolves to the base followed by "/download/x".
     */
    public static String getDownloadPath(String path){
        return serverUrlWithPath("/download/"+path);
    }

    /**
     * Wraps a named call and its parameters as {"name", "param"}; org.json drops the "param" key
     * when param is null, and after a JSONException the partly filled object is still returned.
     */
    public JSONObject createBatchItem(String name, JSONObject param){
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isScheduledOrRecorded(JSONObject obj){
        return false;
    }


    /**
     * The next getInstance call rebuilds every manager, so cached state in the old ones, such as
     * loaded categories or bookmarks, is not carried over.
     */
    public static void clearInstance(){
        _instance = null;
    }
}
