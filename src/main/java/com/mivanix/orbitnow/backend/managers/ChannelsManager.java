/*
 * Stores channel, radio, category and favorite data as org.json arrays and maps, and answers
 * lookups and filtered lists from them; none of the list fields are filled in by this class
 * itself. Two separate paths exist. One uses mAllChannelsList, mAllChannelsCategories and
 * categoriesMap with the ids "-1", "fav", "locked" and "unlocked". The other uses allChannels and
 * categories with the numeric pseudo-ids "-1" to "-4". Favorite and lock state come from the
 * BackendProxy singleton's favorite and content managers. mNumbersOfChannels and
 * mFavoriteChannelsFilter are cached on first build, and several getters return stored arrays
 * themselves, so a caller that edits a result edits shared state.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.model.ContentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelsManager {
    private static final String TAG = "ChannelsManager";
    private static final int CHANNEL_COUNT = -1;

    /**
     * Raw category entries; the sorting and renaming code leaves index 0 in place, and
     * getFavoriteChannelsFilter expects the "-1" all-channels entry there.
     */
    public JSONArray mAllChannelsCategories;

    public JSONArray mAllRadioCategories;

    /**
     * Main channel list for the categoriesMap path, number lookups, lock filtering and
     * current-program lookup; its order is kept in the results.
     */
    public JSONArray mAllChannelsList;

    /**
     * Catchup subset returned as-is by the "-1" or null category in the catchup lookups.
     */
    public JSONArray mCatchupChannels;

    // Current Tuned Channel
    public JSONObject mCurrentChannel;

    private int mTotalChannelsNumber;
    /**
     * Lazy cache of channel numbers as strings; it is rebuilt only while it is null or empty.
     */
    public JSONArray mNumbersOfChannels;
    /**
     * Built once by getFavoriteChannelsFilter and then returned unchanged; no code here clears it.
     */
    public JSONArray mFavoriteChannelsFilter;

    public JSONArray mLastChanceTypologies;

    /**
     * Maps a categoryId string such as "1305" to its channel array; whether a key is present
     * decides whether a category counts as known.
     */
    public JSONObject categoriesMap = new JSONObject();
    public JSONObject allRadioChannelsMap = new JSONObject();

    /**
     * Second channel list, used by the numeric pseudo-category methods and getTotalChannelsNumber,
     * separate from mAllChannelsList.
     */
    public JSONArray allChannels = new JSONArray();
    public JSONArray notEmptyCats = new JSONArray();
    public JSONArray categories = new JSONArray();
    public JSONArray allRadioChannels;
    /**
     * Looked up by category id both for radios and in the default branch of
     * getFavoriteChannelsListByCategory.
     */
    public JSONObject categoriesChannels;
    /**
     * Channel id to channel object, read by getGlobalChannelById to expand favorites into full
     * channel entries.
     */
    public JSONObject allChannelsMap;
    /**
     * EPG id to an array of channels that share that id.
     */
    public JSONObject epgChannelIdMap;


    public JSONArray getChannelsList() {
        return mAllChannelsList;
    }

    /**
     * Counts allChannels rather than mAllChannelsList, so it follows the numeric-category list.
     */
    public int getTotalChannelsNumber() {
        return allChannels.length();
    }

    public JSONArray getSortedChannels() {
        // The full channel list is cloned because the overload
        // below removes entries from its argument.
        JSONArray channels = BackendProxy.getInstance().mChannelsManager.getChannelsList();
        JSONArray copyList = JSONHelper.cloneArray(channels);

        return getSortedChannels(copyList);
    }

    /**
     * Moves favorites to the front while keeping their relative order, then appends the rest; the
     * argument loses its favorites. Example: [A, B*, C, D*] gives sorted [D], then [B, D], leaving
     * [A, C], so the result is [B, D, A, C].
     */
    public JSONArray getSortedChannels(JSONArray channelList) {

        JSONArray sortedList = new JSONArray();
        // Move fav on top
        // Loop Backwards.
        for (int i = channelList.length() - 1; i >= 0; i--) {
            JSONObject channel = channelList.optJSONObject(i);
            if (BackendProxy.getInstance().mFavoriteManager.isFavorite(channel)) {
                // And keep their ordering.
                if (sortedList.length() > 0) {
                    sortedList = JSONHelper.putAtIndex(sortedList, channel, 0);
                } else {
                    sortedList.put(channel);
                }
                // Removing at i while counting down leaves the indices still to be visited valid.
                channelList.remove(i);
            }
        }

        sortedList = Tools.concatArray(sortedList, channelList);

        return sortedList;
    }

    public JSONArray getChannelsCategories() {
        return mAllChannelsCategories;
    }

    /**
     * Works on a clone, so the stored categories keep their raw names; entries after the first get
     * localized names and are then sorted by name.
     */
    public JSONArray getSortedChannelsCategories() {
        JSONArray clone = JSONHelper.cloneArray(mAllChannelsCategories);
        fixCategoriesName(clone);

        return getSortedDataByTitle(clone);
    }

    public JSONArray getChannelsCategories(String favoriteTitle) {
        return getChannelsCategories(favoriteTitle, false);
    }

    /**
     * The callers in this class pass takeCatchupChannel as hasTitle, which only controls whether
     * categoryName is copied into title and id.
     */
    public JSONArray getChannelsCategories(String favoriteTitle, boolean hasTitle) {
        JSONArray clone = JSONHelper.cloneArray(mAllChannelsCategories);
        fixCategoriesName(clone);

        // The favorite pseudo-category goes to index 1, just after the leading entry.
        JSONArray result = addFavoriteFilterTo(clone, favoriteTitle);

        if (hasTitle && result != null) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject category = result.optJSONObject(i);
                if (category == null) {
                    continue;
                }

                String name = category.optString("categoryName");
                // Runs after fixCategoriesName, so title and id get the localized name; the
                // favorite entry gets favoriteTitle. categoryId is left as it was, so the
                // filtering later is not affected.
                JSONHelper.put(category, "title", name);
                JSONHelper.put(category, "id", name);
            }

        }

        return result;
    }

    /**
     * Keeps the sorted categories for which getChannelsByCategory returns at least one channel. A
     * null result, as for an id missing from categoriesMap, counts as empty.
     */
    public JSONArray getAvailableFilters() {
        JSONArray categories = BackendProxy.getInstance().mChannelsManager.getSortedChannelsCategories();

        JSONArray filteredCategories = new JSONArray();

        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) {
                continue;
            }

            String categoryId = category.optString("categoryId");

            JSONArray channels = BackendProxy.getInstance().mChannelsManager.getChannelsByCategory(categoryId);
            if (channels != null && channels.length() >= 1) {
                filteredCategories.put(category);
            }
        }


        return filteredCategories;
    }


    public JSONArray getAvailableFilters(String favoriteTitle, boolean isFrAr) {
        // The isFrAr argument is passed into the third parameter and false into the second, so
        // this overload takes the favorite-category path.
        return getAvailableFilters(favoriteTitle, false, isFrAr);
    }

    /**
     * favoriteTitle is null, so no favorite entry is added when isFrAr is false.
     */
    public JSONArray getAvailableFilters(boolean isFrAr) {
        return getAvailableFilters(null, isFrAr, false);
    }

    /**
     * Builds the candidate list in one of two ways: sorted categories with locked and unlocked
     * entries, or localized categories with an optional favorite entry. It then keeps each one
     * that getChannelsByCategory resolves to a non-empty array; that method understands the "fav",
     * "locked" and "unlocked" ids added here.
     */
    public JSONArray getAvailableFilters(String favoriteTitle, boolean isFrAr, boolean takeCatchupChannel) {
        JSONArray filteredCategories = new JSONArray();

        JSONArray categories;
        if (isFrAr) {
            categories = addLockUnlockFilterTo(BackendProxy.getInstance().mChannelsManager.getSortedChannelsCategories());
        } else {
            categories = BackendProxy.getInstance().mChannelsManager.getChannelsCategories(favoriteTitle, takeCatchupChannel);
        }

        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) {
                continue;
            }

            String categoryId = category.optString("categoryId");

            JSONArray channels = BackendProxy.getInstance().mChannelsManager.getChannelsByCategory(categoryId);

            if (channels != null && channels.length() >= 1) {
                filteredCategories.put(category);
            }
        }

        return filteredCategories;
    }

    protected JSONArray addFavoriteFilterTo(JSONArray data, String favoriteTitle) {
        JSONArray favorites = BackendProxy.getInstance().mFavoriteManager.mChannelFavorites;

        // Only added when a non-empty title is given and the favorite manager holds at least one
        // favorite.
        if (!Tools.isNullOrEmpty(favoriteTitle) && favorites != null && favorites.length() > 0) {
            JSONObject favoriteCategory = new JSONObject();
            JSONHelper.put(favoriteCategory, "categoryId", "fav");
            JSONHelper.put(favoriteCategory, "categoryName", favoriteTitle);

            data = JSONHelper.putAtIndex(data, favoriteCategory, 1);

        }

        return data;
    }

    /**
     * Both entries are inserted at index 1, so "locked" pushes "unlocked" down: the result is
     * [first, locked, unlocked, rest...]. Both start unselected.
     */
    protected JSONArray addLockUnlockFilterTo(JSONArray data) {

        JSONObject unlockCatsObj = new JSONObject();
        JSONHelper.put(unlockCatsObj, "categoryId", "unlocked");
        JSONHelper.put(unlockCatsObj, "categoryName", D.localize("unlocked_channels"));
        JSONHelper.put(unlockCatsObj, "isSelected", false);
        data = JSONHelper.putAtIndex(data, unlockCatsObj, 1);

        JSONObject lockCatsObj = new JSONObject();
        JSONHelper.put(lockCatsObj, "categoryId", "locked");
        JSONHelper.put(lockCatsObj, "categoryName", D.localize("locked_channels"));
        JSONHelper.put(lockCatsObj, "isSelected", false);
        data = JSONHelper.putAtIndex(data, lockCatsObj, 1);

        return data;
    }

    /**
     * Entry 0 is kept first and the others are sorted by categoryName using String.compareTo. That
     * is case-sensitive, so "Zoo" sorts before "art", and a missing name compares as "".
     */
    private JSONArray getSortedDataByTitle(JSONArray clone) {

        JSONArray sortedData = new JSONArray();

        List<JSONObject> categories = new ArrayList<>();

        // The first entry stays on top, the rest are sorted by name
        for (int i = 1; i < clone.length(); i++) {
            JSONObject jsonObject = clone.optJSONObject(i);
            categories.add(jsonObject);
        }

        class CatComparator implements Comparator<JSONObject> {

            private static final String KEY_NAME = "categoryName";

            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return o1.optString(KEY_NAME).compareTo(o2.optString(KEY_NAME));
            }
        }

        // Collections.sort is stable, so categories with equal names keep their incoming order.
        Collections.sort(categories, new CatComparator());

        sortedData.put(clone.optJSONObject(0));

        for (int i = 0; i < categories.size(); i++) {
            sortedData.put(categories.get(i));
        }

        return sortedData;
    }

    /**
     * Replaces categoryName in place for every entry from index 1, picking the app language ("ar"
     * when Arabic, else "en").
     */
    private void fixCategoriesName(JSONArray data) {

        if (data == null) {
            return;
        }

        for (int i = 1; i < data.length(); i++) {
            String lang = MyApplication.sharedInstance.isArabic() ? "ar" : "en";
            JSONObject category = data.optJSONObject(i);

            if (category == null) {
                // A null entry ends the whole pass, so later entries keep their raw names.
                return;
            }

            JSONArray localizations = category.optJSONArray("localization");

            String name = "";

            if (localizations != null) {
                for (int k = 0; k < localizations.length(); k++) {
                    JSONObject localization = localizations.optJSONObject(k);

                    if (localization != null) {
                        // Each localization object overwrites name, so the last one wins. The
                        // lowercase and uppercase keys are joined, and optString gives "" for the
                        // missing one. Example: {"EN":"News"} with lang "en" gives "" + "News" =
                        // "News".
                        name = localization.optString(lang) +
                                localization.optString(lang.toUpperCase());
                    }
                }

                // Falls back to the existing categoryName when no localization supplied a value.
                if (Tools.isNullOrEmpty(name)) {
                    name = category.optString("categoryName");
                }
            }

            JSONHelper.put(category, "categoryName", name);
        }

    }

    public JSONArray getChannelsByCategory(String category) {
        return getChannelsByCategory(category, false);
    }

    /**
     * Resolves a category id to channels from the catchup or the full list. Special ids get their
     * own branches, and any other id is looked up in categoriesMap.
     */
    public JSONArray getChannelsByCategory(String category, boolean isCatchup) {
        JSONArray clone = isCatchup ? mCatchupChannels : mAllChannelsList;

        // Returns the stored array itself, not a copy.
        if (category == null || category.equals("-1")) {
            return clone;
        }

        switch (category) {
            case "fav":
                // Starts from the favorite manager's array; entries holding contentFavorite are
                // replaced by the full channel found in allChannelsMap.
                JSONArray favorites = BackendProxy.getInstance().mFavoriteManager.mChannelFavorites;
                // Get all channels per Id from favorites.
                for (int i = 0; i < favorites.length(); i++) {
                    JSONObject fav = favorites.optJSONObject(i);
                    JSONObject channel = null;
                    if (fav.has("contentFavorite")) {
                        channel = this.getGlobalChannelById(fav.optJSONObject("contentFavorite").optString("contentId"));

                        if (isCatchup) {
                            ContentModel model = new ContentModel();
                            model.data = channel;
                            if (!model.isCatchupChannel()) {
                                // In catchup mode a favorite whose channel has no catchup is
                                // dropped, and i-- makes the loop recheck the entry that moved
                                // into slot i.
                                favorites = JSONHelper.removeObject(favorites, i--);
                                continue;
                            }
                        }

                        // Inserting the channel at i pushes the old favorite to i + 1, where it is
                        // removed, so this swaps the entry in place.
                        favorites = JSONHelper.putAtIndex(favorites, channel, i);
                        favorites.remove(i + 1);
                    }
                }

                // Results are ordered by the channelNumber field.
                favorites = JSONHelper.sortChannelList(favorites, "channelNumber", false);

                return favorites;

            case "locked":
                return getLockedUnlockedChannels(true, isCatchup);

            case "unlocked":
                return getLockedUnlockedChannels(false, isCatchup);
            default:
                //category in the function is the categoryId like 1305 but not the category name.
                if (!categoriesMap.has(category)) {
                    new JSONArray();
                }
                // optJSONArray returns null for an unknown id, so an unknown category yields null
                // rather than an empty array.
                JSONArray catChannels = categoriesMap.optJSONArray(category);

                // In catchup mode a new array holds only the channels that ContentModel reports as
                // catchup channels; otherwise the mapped array itself is returned.
                if (isCatchup && catChannels != null) {
                    JSONArray channels = new JSONArray();
                    for (int i = 0; i < catChannels.length(); i++) {
                        ContentModel model = new ContentModel();
                        model.data = catChannels.optJSONObject(i);
                        if (model.isCatchupChannel()) {
                            channels.put(model.data);
                        }
                    }

                    return channels;
                }

                return catChannels;
        }

    }

    protected JSONArray getLockedUnlockedChannels(boolean shouldLocked) {
        return getLockedUnlockedChannels(shouldLocked, false);
    }

    /**
     * Always scans mAllChannelsList; catchup mode filters by ContentModel instead of using
     * mCatchupChannels. The two lock checks are exclusive, so each channel that remains lands in
     * the result exactly when its lock state matches shouldLocked.
     */
    protected JSONArray getLockedUnlockedChannels(boolean shouldLocked, boolean shouldCatchup) {
        JSONArray filtered = new JSONArray();
        // One ContentModel is reused, with its data replaced for each channel.
        ContentModel model = new ContentModel();

        for (int i = 0; i < mAllChannelsList.length(); i++) {

            JSONObject channel = mAllChannelsList.optJSONObject(i);

            model.data = channel;
            if (shouldCatchup && !model.isCatchupChannel()) {
                continue;
            }

            if (BackendProxy.getInstance().mContentManager.isLockedContent(channel) && shouldLocked) {
                filtered.put(channel);
            }
            if (!BackendProxy.getInstance().mContentManager.isLockedContent(channel) && !shouldLocked) {
                filtered.put(channel);
            }
        }
        return filtered;
    }

    /**
     * Unlike getChannelsByCategory, this tests the channel's hasCatchup flag directly. An unknown
     * category gives a new empty array, and null or "-1" gives the stored catchup array.
     */
    public JSONArray getCatchupChannelsByCategory(String category) {

        JSONArray filteredCatchup = new JSONArray();
        if (category == null || category.equals("-1")) {
            return mCatchupChannels;
        } else {
            if (!categoriesMap.has(category)) {
                return new JSONArray();
            }

            JSONArray channelOfCategory = categoriesMap.optJSONArray(category);

            for (int j = 0; j < channelOfCategory.length(); j++) {
                if (channelOfCategory.optJSONObject(j).optBoolean("hasCatchup")) {
                    filteredCatchup.put(channelOfCategory.optJSONObject(j));
                }
            }

        }

        return filteredCatchup;
    }

    public JSONArray getRadioCategories() {
        return mAllRadioCategories;
    }

    /**
     * Returns null when the map is not set or the id is null or empty, and also when the id is
     * missing from the map.
     */
    public JSONObject getGlobalChannelById(String channelId) {
        if (allChannelsMap != null && !Tools.isNullOrEmpty(channelId)) {

            return allChannelsMap.optJSONObject(channelId);
        }


        return null;
    }

    /**
     * Linear scan that returns the first match. optInt reads numeric strings too and treats a
     * missing number as 0, so searching for 0 matches channels without one.
     */
    public JSONObject getGlobalChannelByNumber(int number) {
        JSONArray allChannels = getChannelsList();

        int length = allChannels.length();
        for (int i = 0; i < length; i++) {
            JSONObject channel = allChannels.optJSONObject(i);
            if (channel == null) {
                continue;
            }

            if (channel.optInt("channelNumber") == number) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Builds a string list of channel numbers (for example "101") in list order and caches it.
     * Later changes to the channel list are not picked up while the cache is non-empty. Returns
     * null when no list exists.
     */
    public JSONArray getNumbersOfChannels() {
        final JSONArray sortedChannelsNumbers = mNumbersOfChannels;
        if (sortedChannelsNumbers != null && sortedChannelsNumbers.length() > 0) {
            return sortedChannelsNumbers;
        }
        final JSONArray allChannels = getChannelsList();

        if (allChannels != null) {
            final int count = allChannels.length();
            mNumbersOfChannels = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject channel = allChannels.optJSONObject(i);
                mNumbersOfChannels.put(channel.optString("channelNumber"));

            }


        } else {
            return null;
        }

        return mNumbersOfChannels;
    }

    /**
     * Builds the category filter for favorites: the "-1" entry first, then the first category of
     * each favorite's channel, each added once. Example: favorites A (cats 10), B (cats 10, 20)
     * and C (cats 20) give [All, News(10), Sports(20)]; B adds nothing because its first category
     * is 10. The early null returns do not fill the cache, so they are retried on the next call.
     */
    public JSONArray getFavoriteChannelsFilter() {

        final JSONArray savedFavoriteChannelsFilter = mFavoriteChannelsFilter;
        if (savedFavoriteChannelsFilter != null)
            return savedFavoriteChannelsFilter;

        if (mAllChannelsCategories == null || mAllChannelsCategories.length() == 0)
            return null;

        JSONArray categories = JSONHelper.cloneArray(mAllChannelsCategories);
        JSONArray favChannels = BackendProxy.getInstance().mFavoriteManager.mChannelFavorites;
        if (favChannels == null || favChannels.length() == 0)
            return null;

        //we will not loop on favorites for each category in favorites as might contain a lot of favorites
        //instead we take the channel's first category and refer to the categories list

        HashMap<String, Boolean> selected = new HashMap<>();
        mFavoriteChannelsFilter = new JSONArray();
        //add the all channels first to ensure it's added and always first in list
        if (categories.optJSONObject(0) != null && categories.optJSONObject(0).optString("categoryId").equals("-1")) {
            JSONHelper.put(mFavoriteChannelsFilter, categories.optJSONObject(0));
            selected.put("-1", true);
        }

        for (int i = 0; i < favChannels.length(); i++) {
            JSONObject fav = favChannels.optJSONObject(i);
            // Favorite entries with id "add" are skipped.
            if (fav.optString("id").equals("add"))
                continue;

            final JSONObject favChannel = this.getGlobalChannelById(fav.optString("contentId"));
            if (favChannel != null) {
                JSONArray cats = favChannel == null ? null : favChannel.optJSONArray("categories");
                String catId = null;
                if (cats != null) {
                    for (int j = 0; j < cats.length(); j++) {
                        JSONObject channelCategory = cats.optJSONObject(j);
                        if (channelCategory != null && channelCategory.has("categoryId")) {
                            catId = channelCategory.optString("categoryId");
                            break;
                        }
                    }
                }

                // The id must be known to categoriesMap and not yet chosen; the matching object is
                // then found by a linear search of the cloned categories.
                if (!Tools.isNullOrEmpty(catId) && categoriesMap.has(catId) && !selected.containsKey(catId)) {

                    for (int j = 0; j < categories.length(); j++) {
                        JSONObject category = categories.optJSONObject(j);
                        String id = category.optString("categoryId");
                        if (id.equals(catId)) {
                            JSONHelper.put(mFavoriteChannelsFilter, category);
                            selected.put(catId, true);
                            break;
                        }
                    }
                }

                // Stops once every category is already in the filter, since further favorites
                // cannot add more.
                if (mFavoriteChannelsFilter.length() == categories.length()) {
                    break;
                }//whatever more channels from the user's favorites can't replace the total categories array
            }
        }

        return mFavoriteChannelsFilter;
    }

    /**
     * Works on a clone, so setting isSelected does not touch the cached filter. Matching is
     * case-insensitive, and a null last selection leaves every entry unselected.
     */
    public JSONArray getFilteredChannelList() {
        JSONArray channelLists = JSONHelper.cloneArray(getFavoriteChannelsFilter());
        if (channelLists == null || channelLists.length() <= 0) {
            return null;
        }

        String lastSelected = BackendProxy.getInstance().mFavoriteManager.mLastSelectedChannelListFilter;

        for (int i = 0; i < channelLists.length(); i++) {
            JSONObject channel = channelLists.optJSONObject(i);
            if (channel == null) {
                continue;
            }

            if (channel.optString("categoryId").equalsIgnoreCase(lastSelected)) {
                JSONHelper.put(channel, "isSelected", true);
            } else {
                JSONHelper.put(channel, "isSelected", false);
            }
        }

        return channelLists;
    }

    public JSONArray getLastChanceTypologies() {
        return mLastChanceTypologies;
    }

    /**
     * Returns the current program of the first channel whose id matches case-insensitively, or
     * null when no list is set or nothing matches.
     */
    public JSONObject getChannelCurrentPrograme(String channelId) {
        if (mAllChannelsList == null)
            return null;
        for (int i = 0; i < mAllChannelsList.length(); i++) {
            JSONObject channel = mAllChannelsList.optJSONObject(i);


            ContentModel model = new ContentModel();
            model.data = channel;

            if (model.getChannelId().equalsIgnoreCase(channelId))
                return model.getCurrentProgram();
        }
        return null;
    }


    /**
     * Rebuilds the field on every call from the categories array, using the numeric-id lookup.
     */
    public JSONArray getNotEmptyCats() {
        notEmptyCats = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.optJSONObject(i);
            JSONArray channels = getChannelsListByCategory(cat.optString("categoryId"));
            if (channels != null && channels.length() > 0) {
                notEmptyCats.put(cat);
            }
        }
        return notEmptyCats;
    }

    public JSONArray getChannelsListByCategory(String category) {
        return getChannelsListByCategory(category, false);
    }

    /**
     * Handles the numeric pseudo-ids: "-1" returns allChannels itself, "-2" favorites, "-3" locked
     * and "-4" unlocked. Any other id is accepted only if categoriesMap knows it.
     */
    public JSONArray getChannelsListByCategory(String category, Boolean lastItemAddMore) {
        JSONArray categoriesChannels = new JSONArray();
        //all channels category
        if (category.equalsIgnoreCase("-1"))
            return allChannels;

        if (category.equalsIgnoreCase("-2")) { //favorites category

            for (int i = 0; i < allChannels.length(); i++) {
                JSONObject channel = allChannels.optJSONObject(i);
                if (BackendProxy.getInstance().mFavoriteManager.isFavorite(channel))
                    categoriesChannels.put(channel);
            }
            //if we are to show add more button
            if (lastItemAddMore) {
                // The placeholder {"id":"add_more_favorites"} is appended only when not every
                // channel is a favorite. Example: 5 channels with 2 favorites give 3 entries.
                if (categoriesChannels.length() < allChannels.length()) {//we to ensure that the favorites is not equals to all channels
                    JSONObject add = new JSONObject();
                    JSONHelper.put(add, "id", "add_more_favorites");
                    JSONHelper.put(categoriesChannels, add);
                }
            }
            return categoriesChannels;
        } else if (category.equalsIgnoreCase("-3")) {//locked category
            for (int i = 0; i < allChannels.length(); i++) {
                JSONObject channel = allChannels.optJSONObject(i);
                if (BackendProxy.getInstance().mContentManager.isLockedContent(channel))
                    categoriesChannels.put(channel);
            }
            return categoriesChannels;
        } else if (category.equalsIgnoreCase("-4")) {//unlocked category
            for (int i = 0; i < allChannels.length(); i++) {
                JSONObject channel = allChannels.optJSONObject(i);
                if (!BackendProxy.getInstance().mContentManager.isLockedContent(channel))
                    categoriesChannels.put(channel);
            }
            return categoriesChannels;
        }

        if (!categoriesMap.has(category)) // if the channel doesn't exist in the categories hashmap or the params passed are not valid(eg null)
            return new JSONArray();
        else {
            JSONArray channelsArray = new JSONArray();
            for (int i = 0; i < allChannels.length(); i++) {
                JSONObject channel = allChannels.optJSONObject(i);
                // Membership is checked against each channel's own categories array,
                // case-insensitively, and break stops a channel from being added twice.
                JSONArray catsArrays = channel.optJSONArray("categories");
                for (int j = 0; j < catsArrays.length(); j++) {
                    JSONObject cats = catsArrays.optJSONObject(j);

                    if (cats.optString("categoryId").equalsIgnoreCase(category)) {
                        channelsArray.put(channel);
                        break;
                    }
                }
            }
            return channelsArray;
        }
    }

    /**
     * Returns the first channel sharing this EPG id, or null when there is none.
     */
    public JSONObject getGlobalChannelByEPGId(String epgId) {
        JSONArray channels = epgChannelIdMap.optJSONArray(epgId);
        if (channels != null && channels.length() > 0) {
            return channels.optJSONObject(0);
        }

        return null;

    }

    public boolean isChannel(JSONObject content) {
        String type = content.optString("contentType");

        // A missing contentType reads as "", so only a case-insensitive "CHANNEL" counts.
        return type.equalsIgnoreCase("CHANNEL");
    }

    public JSONArray getRadiosListByCategory(String category) {
        // "-1" or an empty category returns the stored radio list itself; any other id reads
        // categoriesChannels and falls back to an empty array.
        if (category.equalsIgnoreCase("-1") || Tools.isNullOrEmpty(category)) {
            return allRadioChannels;
        }

        if (categoriesChannels != null && categoriesChannels.has(category)) {
            return categoriesChannels.optJSONArray(category);
        } else {
            return new JSONArray();
        }
    }

    /**
     * "-1" and "-2" both return the favorites list with the optional add-more placeholder. "-3"
     * and "-4" split that list by lock state. Any other id keeps the favorites among
     * categoriesChannels' entry for that id.
     */
    public JSONArray getFavoriteChannelsListByCategory(String category, boolean lastItemAddMoreFavourites) {
        JSONArray categoriesChannels = new JSONArray();
        JSONArray allFavChannels;
        //all channels category
        if (category.equalsIgnoreCase("-1") || category.equalsIgnoreCase("-2")) {

            allFavChannels = getChannelsListByCategory("-2", lastItemAddMoreFavourites);// get all fav channels and add add more favorites button if applicable

            return allFavChannels;
        } else if (category.equalsIgnoreCase("-3")) {//locked category
            allFavChannels = getChannelsListByCategory("-2", lastItemAddMoreFavourites);// get all fav channels

            for (int i = 0; i < allFavChannels.length(); i++) {
                JSONObject channel = allFavChannels.optJSONObject(i);
                if (BackendProxy.getInstance().mContentManager.isLockedContent(channel))
                    categoriesChannels.put(channel);
            }
            return categoriesChannels;
        } else if (category.equalsIgnoreCase("-4")) {//unlocked category
            allFavChannels = getChannelsListByCategory("-2", lastItemAddMoreFavourites);// get all fav channels

            for (int i = 0; i < allFavChannels.length(); i++) {
                JSONObject channel = allFavChannels.optJSONObject(i);
                if (!BackendProxy.getInstance().mContentManager.isLockedContent(channel))
                    categoriesChannels.put(channel);
            }
            return categoriesChannels;
        } else {
            // The this. prefix is needed because the local categoriesChannels array hides the
            // field of the same name.
            if (!this.categoriesChannels.has(category)) return new JSONArray();
            JSONArray catFavPosts = this.categoriesChannels.optJSONArray(category);
            JSONArray finalFavPosts = new JSONArray();
            int length = catFavPosts != null ? catFavPosts.length() : 0;
            for (int i = 0; i < length; i++) {
                JSONObject catFavPost = catFavPosts.optJSONObject(i);
                if (BackendProxy.getInstance().mFavoriteManager.isFavorite(catFavPost))
                    finalFavPosts.put(catFavPost);
            }
            return finalFavPosts;
        }
    }

}
