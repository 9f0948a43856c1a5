/*
 * Wraps the backend's program-guide endpoints. Each loader builds a JSON request body, posts it
 * through LoaderCenter.performRequest to a path from BackendProxy.backendWithPath, parses the
 * string reply with JSONHelper.parse and hands the parsed JSONObject to the caller's callback. The
 * live, current and tonight loaders also write each returned program into the channel objects from
 * BackendProxy's mChannelsManager before the callback runs. loadAllPrograms adds a per-channel,
 * per-day cache held in mChannelsDayMap through addDataToCache and getDataFromCache, and both of
 * those check that every cached program carries the channel's id.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.helpers.SimpleDateFormat;
import com.mivanix.orbitnow.interfaces.OnArrayResult;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.model.Model;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramGuideManager {

    /**
     * Two-level cache: a channel id maps to an object whose keys are yyyyMMdd day strings and
     * whose values are that day's program arrays. In this class only addDataToCache writes it.
     */
    public JSONObject mChannelsDayMap = new JSONObject();

    /**
     * Fetches the currently airing program for the given channel ids, with next and prev fixed at
     * 0. On success each channel's "current" object is stored on its channel object as
     * "currentProgram", and the callback gets the response's data object. Otherwise the callback
     * gets the whole parsed response, which may be null.
     */
    public URLLoader loadLiveProgram(JSONArray channels, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "channelIdList", channels);
        JSONHelper.put(jsonContent, "next", 0);
        JSONHelper.put(jsonContent, "prev", 0);

        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs/current"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                // The has check matters because optInt returns 0 for a missing key, so without it
                // a reply that lacks retcode would count as success.
                if (json != null && json.has("retcode") && json.optInt("retcode") == 0 && json.optJSONObject("data") != null) {
                    JSONObject jsonData = json.optJSONObject("data");
                    JSONArray channelsName = jsonData.names();
                    BackendProxy backendProxy = BackendProxy.getInstance();
                    // names() is null when the data object is empty
                    for (int i=0; channelsName != null && i<channelsName.length(); i++) {
                        String channelId = channelsName.optString(i);
                        // Channel ids the channels manager does not know come back null and are
                        // skipped. For known channels the returned object is modified in place.
                        JSONObject channelData = backendProxy.mChannelsManager.getGlobalChannelById(channelId);
                        JSONObject channelProgramData = jsonData.optJSONObject(channelId);
                        JSONObject currentData = channelProgramData == null ? null : channelProgramData.optJSONObject("current");
                        // A channel entry without a "current" object leaves that channel's
                        // existing currentProgram untouched.
                        if (channelData != null && currentData != null) {
                            JSONHelper.put(channelData, "currentProgram", currentData);
                        }
                    }

                    // The callback receives only the data object, keyed by channel id, not the
                    // envelope that holds retcode.
                    if (jsonResult != null)
                        jsonResult.onResult(jsonData);
                }
                else {
                    if (jsonResult != null)
                        jsonResult.onResult(json);
                }
            }
        });
    }

    /**
     * Uses the same endpoint as loadLiveProgram but goes through loadProgramsCurrent, so next,
     * prev and an optional reference time are passed on. On success the whole per-channel entry,
     * not just its current program, is stored on the channel as "currentProgram".
     */
    public URLLoader loadCurrentProgram(JSONArray channels, int next, int prev, long date, OnJsonResult jsonResult) {
        return loadProgramsCurrent(channels, next, prev, date, new OnJsonResult() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Success is decided by Tools.isResponseOk. Otherwise the parsed response goes to
                // the callback as it is.
                if (Tools.isResponseOk(jsonObject) && jsonObject.has("data")) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // A data key that is present but not an object, for example an array or JSON
                    // null, sends the full response to the callback rather than a data object.
                    if(jsonData == null) {
                        if (jsonResult != null)
                            jsonResult.onResult(jsonObject);
                        return;
                    }

                    JSONArray channelsName = jsonData.names();
                    // An empty data object {} has no names, so the caller gets the full response
                    // here as well. In both early exits no channel is updated.
                    if(channelsName == null) {
                        if (jsonResult != null)
                            jsonResult.onResult(jsonObject);
                        return;
                    }
                    
                    BackendProxy backendProxy = BackendProxy.getInstance();
                    for (int i=0; i<channelsName.length(); i++) {
                        String channelId = channelsName.optString(i);
                        JSONObject channelData = backendProxy.mChannelsManager.getGlobalChannelById(channelId);
                        JSONObject channelProgramData = jsonData.optJSONObject(channelId);
                        if (channelData != null && channelProgramData != null) {

                            // The placeholder only replaces a "current" key that is present but
                            // null or empty. An entry with no "current" key at all is stored
                            // without one.
                            if(channelProgramData.has("current")) {
                                JSONObject currentProgram = channelProgramData.optJSONObject("current");
                                if(currentProgram == null || currentProgram.length() == 0) {
                                    currentProgram = getFakeCurrentProgram();
                                }
                                // This writes into the response's own entry, so both the channel's
                                // currentProgram and the data object handed to the callback carry
                                // the placeholder.
                                JSONHelper.put(channelProgramData, "current", currentProgram);
                            }

                            JSONHelper.put(channelData, "currentProgram", channelProgramData);
                        }
                    }

                    if (jsonResult != null)
                        jsonResult.onResult(jsonData);
                } else {
                    if (jsonResult != null)
                        jsonResult.onResult(jsonObject);
                }
            }
        });
    }

    /**
     * Asks for the programs current at the given reference time. Only each channel's current
     * program, or the placeholder when that program is empty, is stored on the channel under
     * "tonightProgram". Entries without a "current" key leave the channel unchanged.
     */
    public URLLoader loadTonightProgram(JSONArray channels, int next, int prev, long date, OnJsonResult jsonResult) {
        return loadProgramsCurrent(channels, next, prev, date, jsonObject -> {

            if (Tools.isResponseOk(jsonObject) && jsonObject.has("data")) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if(jsonData == null) {
                    if (jsonResult != null)
                        jsonResult.onResult(jsonObject);
                    return;
                }

                JSONArray channelsName = jsonData.names();
                if(channelsName == null) {
                    if (jsonResult != null)
                        jsonResult.onResult(jsonObject);
                    return;
                }
                
                BackendProxy backendProxy = BackendProxy.getInstance();
                for (int i=0; i<channelsName.length(); i++) {
                    String channelId = channelsName.optString(i);
                    JSONObject channelData = backendProxy.mChannelsManager.getGlobalChannelById(channelId);
                    JSONObject channelProgramData = jsonData.optJSONObject(channelId);
                    if (channelData != null && channelProgramData != null) {

                        if(channelProgramData.has("current")) {
                            JSONObject currentProgram = channelProgramData.optJSONObject("current");
                            if(currentProgram == null || currentProgram.length() == 0) {
                                currentProgram = getFakeCurrentProgram();
                            }
                            // Unlike loadCurrentProgram, this does not write the placeholder back
                            // into the response, so the data object given to the callback keeps
                            // the empty current entry.
                            JSONHelper.put(channelData, "tonightProgram", currentProgram);
                        }

                    }
                }

                if (jsonResult != null)
                    jsonResult.onResult(jsonData);
            } else {
                if (jsonResult != null)
                    jsonResult.onResult(jsonObject);
            }
        });
    }

    /**
     * Builds the request shared by loadCurrentProgram and loadTonightProgram, and passes the
     * parsed reply to the callback without checking it.
     */
    public URLLoader loadProgramsCurrent(JSONArray channelIdList, int next, int prev, long date, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "channelIdList", channelIdList);
        JSONHelper.put(jsonContent, "next", next);
        JSONHelper.put(jsonContent, "prev", prev);
        // A date of 0 or less sends no relativeTime field. A positive value is converted with
        // DateHelper.millisecondsToDate and stringFromDate before it is sent.
        if(date > 0) {

            Date dateD = DateHelper.millisecondsToDate(date);
            String refTimeStr = DateHelper.stringFromDate(dateD, true);
            JSONHelper.put(jsonContent, "relativeTime", refTimeStr);
        }

        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs/current"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * Requests all programs of the given channels between two time strings, which are sent exactly
     * as given. loadAllPrograms builds these strings to cover a whole day.
     */
    public URLLoader loadPrograms(JSONArray channels, String startDate, String endDate, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "channelIdList", channels);
        JSONHelper.put(jsonContent, "startTime", startDate);
        JSONHelper.put(jsonContent, "endTime", endDate);

        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * Returns one channel's programs for the calendar day of date. It uses the cache when the
     * cache holds a non-empty array for that day, and otherwise calls loadPrograms. The fetched
     * array is deduplicated and cached only when the response contains a data.programs array.
     */
    public URLLoader loadAllPrograms(Date date, String channelId, OnArrayResult arrayResult) {
        String dateStr = DateHelper.format(date, "yyyyMMdd", true);
        // The cache key is the day formatted as yyyyMMdd, so any two times on the same day share
        // one entry.
        JSONArray prevData = getDataFromCache(channelId, dateStr);
        // A cached empty array counts as a miss and triggers a new request.
        if(prevData != null && prevData.length() > 0) {
            if(arrayResult != null) {
                arrayResult.onResult(prevData);
            }
            // On a hit the callback has already run before this return, and the caller gets a new
            // URLLoader instead of one tied to a request.
            return new URLLoader();
        }

        // The editDate arguments 0,0,0,0 and 23,59,59,999 give the first and last millisecond of
        // date's day, so the request covers that whole day.
        Date startDate = DateHelper.editDate(date, 0, 0, 0, 0);
        Date endDate = DateHelper.editDate(date, 23, 59, 59, 999);
        String sDate = DateHelper.getSharedFormat().format(startDate, true);
        String eDate = DateHelper.getSharedFormat().format(endDate, true);
        JSONArray channels = new JSONArray();
        channels.put(channelId);

        // The request goes through BackendProxy's manager instance, while the result is cached in
        // this instance's mChannelsDayMap by addDataToCache.
        return BackendProxy.getInstance().mProgramGuideManager.loadPrograms(channels, sDate, eDate, new OnJsonResult() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // If the data level or the programs array is missing, this array stays empty, so
                // the callback gets an empty array and nothing is cached.
                JSONArray programs = new JSONArray();
                if (jsonObject != null && jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if(dataJson != null && dataJson.has("programs")) {
                        JSONArray programsJson = dataJson.optJSONArray("programs");
                        if(programsJson != null) {

                            for(int i=0; i<programsJson.length(); i++) {
                                JSONObject programJson = programsJson.optJSONObject(i);
                                Model.fixProgramDates(programJson);
                                programs.put(programJson);
                            }

                            // Programs that share a startTime collapse to one, so two entries both
                            // starting at 20:00 leave a single entry. Deduplication runs after
                            // fixProgramDates, so it works on the adjusted entries.
                            programs = JSONHelper.removeDuplicates(programs, "startTime");
                            // addDataToCache still refuses the array if any entry carries another
                            // channel's id. In that case the programs are returned but not cached.
                            addDataToCache(channelId, dateStr, programs);
                        }
                    }
                }

                if (arrayResult != null) {
                    arrayResult.onResult(programs);
                }
            }
        });
    }

    /**
     * Asks /channel/genres for one channel's genres. Unlike most loaders here, it gives the caller
     * no URLLoader handle.
     */
    public void getProgramFilter(String channelId, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "channelId", channelId);

        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/channel/genres"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * The categoryId argument is sent under the genreId key to /programs, along with the channel
     * list and the time range. No URLLoader is returned.
     */
    public void loadFilteredProgramsByChannel(JSONArray channels, String categoryId, String fromDate, String toDate, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "channelIdList", channels);
        JSONHelper.put(jsonContent, "genreId", categoryId);
        JSONHelper.put(jsonContent, "startTime", fromDate);
        JSONHelper.put(jsonContent, "endTime", toDate);

        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * Sends categoryId and the time range to /programs/filter, without any channel list.
     */
    public URLLoader loadFilteredPrograms(String categoryId, String fromDate, String toDate, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "categoryId", categoryId);
        JSONHelper.put(jsonContent, "startTime", fromDate);
        JSONHelper.put(jsonContent, "endTime", toDate);
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs/filter"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * Passes -1 for count and offset, which the full overload treats as absent and leaves out of
     * the request.
     */
    public URLLoader loadFilteredProgramsByGenre(String genreId, String fromDate, String toDate, OnJsonResult jsonResult) {
        return loadFilteredProgramsByGenre(-1, -1, genreId, fromDate, toDate, jsonResult);
    }

    public URLLoader loadFilteredProgramsByGenre(int count, int offset, String genreId, String fromDate, String toDate, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        // Negative values leave the field out, while 0 is sent, so a count or offset of 0 reaches
        // the backend as a real value.
        if(count >= 0) JSONHelper.put(jsonContent, "count", count);
        if(offset >= 0) JSONHelper.put(jsonContent, "offset", offset);
        JSONHelper.put(jsonContent, "genreId", genreId);
        JSONHelper.put(jsonContent, "startTime", fromDate);
        JSONHelper.put(jsonContent, "endTime", toDate);
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/genre/programs"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    public URLLoader getProgramByGenre(int count, int offset, String epgChannelId, OnJsonResult jsonResult) {
        return getProgramByGenre(count, offset, epgChannelId, null, null, null, jsonResult);
    }

    public URLLoader getProgramByGenre(int count, int offset, String epgChannelId, String genreId, OnJsonResult jsonResult) {
        return getProgramByGenre(count, offset, epgChannelId, genreId, null, null, jsonResult);
    }

    /**
     * With five arguments the fifth string is a genre id, while this six-argument overload reads
     * its two strings as a time range.
     */
    public URLLoader getProgramByGenre(int count, int offset, String epgChannelId, String startTime, String endTime, OnJsonResult jsonResult) {
        return getProgramByGenre(count, offset, epgChannelId, null, startTime, endTime, jsonResult);
    }

    public URLLoader getProgramByGenre(int count, int offset, String epgChannelId, String genreId, String startTime, String endTime, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "epgChannelId", epgChannelId);
        if(count >= 0) JSONHelper.put(jsonContent, "count", count);
        if(offset >= 0) JSONHelper.put(jsonContent, "offset", offset);
        // A null or empty genreId is left out of the request.
        if(!Tools.isNullOrEmpty(genreId)) {
            JSONHelper.put(jsonContent, "genreId", genreId);
        }
        // The time range is sent only when both ends are non-empty. For example, a startTime with
        // a null endTime sends neither field.
        if(!Tools.isNullOrEmpty(startTime) && !Tools.isNullOrEmpty(endTime)) {
            JSONHelper.put(jsonContent, "startTime", startTime);
            JSONHelper.put(jsonContent, "endTime", endTime);
        }
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/getProgramByGenre"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * Uses the same request shape as the full getProgramByGenre, with categoryId in place of
     * genreId, and sends it to /getProgramsByTypology.
     */
    public URLLoader getProgramByTypology(int count, int offset, String epgChannelId, String categoryId, String startTime, String endTime, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        JSONHelper.put(jsonContent, "epgChannelId", epgChannelId);
        if(count >= 0) JSONHelper.put(jsonContent, "count", count);
        if(offset >= 0) JSONHelper.put(jsonContent, "offset", offset);
        if(!Tools.isNullOrEmpty(categoryId)) {
            JSONHelper.put(jsonContent, "categoryId", categoryId);
        }
        if(!Tools.isNullOrEmpty(startTime) && !Tools.isNullOrEmpty(endTime)) {
            JSONHelper.put(jsonContent, "startTime", startTime);
            JSONHelper.put(jsonContent, "endTime", endTime);
        }
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/getProgramsByTypology"), jsonContent, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (jsonResult != null)
                    jsonResult.onResult(json);
            }
        });
    }

    /**
     * With all filters null the request body is an empty JSON object.
     */
    public URLLoader loadCatchupTypologies(OnJsonResult jsonResult) {
        return loadCatchupTypologies(null, null, null, jsonResult);
    }

    public URLLoader loadCatchupTypologies(String epgChannelId, String startTime, String endTime, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        if(!Tools.isNullOrEmpty(epgChannelId)) {
            JSONHelper.put(jsonContent, "epgChannelId", epgChannelId);
        }
        // As in getProgramByGenre, a time range with only one end given is dropped entirely.
        if(!Tools.isNullOrEmpty(startTime) && !Tools.isNullOrEmpty(endTime)) {
            JSONHelper.put(jsonContent, "startTime", startTime);
            JSONHelper.put(jsonContent, "endTime", endTime);
        }
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs/typologies"), jsonContent, result -> {
            JSONObject json = JSONHelper.parse(result);
            if (jsonResult != null)
                jsonResult.onResult(json);
        });
    }

    public URLLoader loadCatchupGenres(OnJsonResult jsonResult) {
        return loadCatchupGenres(null, jsonResult);
    }

    /**
     * The channel id is sent only when it is non-empty, so the one-argument overload asks for
     * genres without a channel filter.
     */
    public URLLoader loadCatchupGenres(String epgChannelId, OnJsonResult jsonResult) {
        JSONObject jsonContent = new JSONObject();
        if(!Tools.isNullOrEmpty(epgChannelId)) {
            JSONHelper.put(jsonContent, "epgChannelId", epgChannelId);
        }
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/programs/genreList"), jsonContent, result -> {
            JSONObject json = JSONHelper.parse(result);
            if (jsonResult != null)
                jsonResult.onResult(json);
        });
    }

    /**
     * Builds a placeholder program lasting one hour from now, used where the backend returns an
     * empty current program. It carries EN and AR localization entries under the "name" key, and
     * its times appear both as strings and as milliseconds.
     */
    protected JSONObject getFakeCurrentProgram() {
        JSONObject program = new JSONObject();
        Date startDate = new Date();
        // 1000 * 60 * 60 is 3,600,000 ms. For example, a start of 1,000,000 ms gives an end of
        // 4,600,000 ms.
        Date endDate = new Date(startDate.getTime() + (1000 * 60 * 60));
        // The pattern writes 'Z' as a literal letter. The time zone used is whatever this helpers
        // SimpleDateFormat applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        String startDateStr = sdf.format(startDate);
        String endDateStr = sdf.format(endDate);

        JSONObject enProgramNameLocal = new JSONObject();
        JSONObject arProgramNameLocal = new JSONObject();
        JSONArray programNameLocalArray = new JSONArray();

        JSONHelper.put(enProgramNameLocal, "language", "EN");
        JSONHelper.put(enProgramNameLocal, "name", "name");
        JSONHelper.put(enProgramNameLocal, "value", "No program");

        JSONHelper.put(arProgramNameLocal, "language", "AR");
        JSONHelper.put(arProgramNameLocal, "name", "name");
        JSONHelper.put(arProgramNameLocal, "value", "لا يوجد برنامج");

        JSONHelper.put(programNameLocalArray, enProgramNameLocal);
        JSONHelper.put(programNameLocalArray, arProgramNameLocal);

        JSONHelper.put(program, "localization", programNameLocalArray);
        JSONHelper.put(program, "startTime", startDateStr);
        JSONHelper.put(program, "endTime", endDateStr);
        // The millisecond fields describe the same one-hour window as the strings, so callers
        // reading either form see matching times.
        JSONHelper.put(program, "startDate", startDate.getTime());
        JSONHelper.put(program, "endDate", (startDate.getTime() + (1000 * 60 * 60)));

        return program;
    }

    /**
     * Stores a day's programs for a channel only if every non-null entry has a channelId equal to
     * channelId and at least one such entry exists. Otherwise the cache is left unchanged.
     */
    public void addDataToCache(String channelId, String date, JSONArray data) {

        if(data != null) {

            boolean dataChecked = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject program = JSONHelper.getJSONObject(data,i);
                if(program != null) {
                    String programChannelId = JSONHelper.getString(program, "channelId");
                    // For channel "7", the array [{channelId:"7"},{channelId:"9"}] returns at the
                    // second entry and stores nothing.
                    if (programChannelId.equals(channelId))
                        dataChecked = true;
                    else {
                        return;
                    }
                }
            }

            // dataChecked stays false for an empty array or one with only null entries, so such
            // arrays are never cached.
            if(dataChecked) {
                JSONObject channelJson = mChannelsDayMap.optJSONObject(channelId);
                if(channelJson == null) {
                    channelJson = new JSONObject();
                    JSONHelper.put(channelJson, date, data);
                    JSONHelper.put(mChannelsDayMap, channelId, channelJson);
                } else {
                    // An existing array for the same day is replaced, not merged.
                    JSONHelper.put(channelJson, date, data);
                }
            }
        }

    }

    /**
     * Returns the cached array for the channel and day. It returns null when the channel or day is
     * absent, when any entry belongs to another channel, or when there is no non-null entry. The
     * same ownership check as addDataToCache is applied on read.
     */
    public JSONArray getDataFromCache(String channelId, String date) {

        JSONObject channelJson = mChannelsDayMap.optJSONObject(channelId);
        if(channelJson != null) {
            if(channelJson.has(date)) {
                JSONArray array = channelJson.optJSONArray(date);

                boolean dataChecked = false;
                if(array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject program = JSONHelper.getJSONObject(array,i);
                        if(program != null) {
                            String programChannelId = JSONHelper.getString(program, "channelId");
                            if (programChannelId.equals(channelId))
                                dataChecked = true;
                            else {
                                return null;
                            }
                        }
                    }
                }

                if(dataChecked){
                    // This reads the same entry that was checked above.
                    return channelJson.optJSONArray(date);
                }
            }
        }
        return null;
    }

}
