/*
 * Holds app-wide model state in one instance reached through getInstance, including the kids-mode
 * flag and a country object. The country object's hoursFormat sets the clock format. The catch-up
 * bounds are 604,800,000 ms for 7 days and 432,000,000 ms for 5 days, both within int range. The
 * static fixProgram helpers change program JSON objects in place: they turn text time fields into
 * startDate and endDate through DateHelper, and mark objects without a contentType as PROGRAM.
 */
package com.mivanix.orbitnow.model;

import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.helpers.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model {

    private final static Model instance = new Model();
    // 7 days in millis
    public static int lowerCatchupBound = (7 * 24 * 60 * 60 * 1000);
    // 5 days in millis
    public static int upperCatchupBound = (5 * 24 * 60 * 60 * 1000);

    public static String centeredDot = " \u00b7 ";
    public boolean mIsKidsModeEnabled;
    public JSONObject mCountry;


    public static Model getInstance() {
        return instance;
    }

    protected void init() {
    }

    /**
     * @return True if the featured "Music" section is enabled, false otherwise.
     */
    public boolean isMusicEnabled() {
        return ContentModel.isMusicEnabled();
    }

    public String getHoursFormat() {
        // With no country set, or no hoursFormat in it, the format is "24H".
        if (mCountry == null) return "24H";
        if (mCountry.has("hoursFormat")) {
            return mCountry.optString("hoursFormat");
        }

        return "24H";
    }


    /**
     * Same as the two-argument form with suffix set to true.
     */
    public static void fixProgramsDates(JSONArray programs) {
        fixProgramsDates(programs, true);
    }

    public static void fixProgramsDates(JSONArray programs, boolean suffix) {
        if (programs == null) return;

        for (int i = 0; i < programs.length(); i++) {
            // suffix goes unchanged to DateHelper for each element. Entries that aren't objects
            // come back as null and are skipped.
            fixProgramDates(programs.optJSONObject(i), suffix);
        }
    }

    public static void fixProgramDates(JSONObject program) {
        fixProgramDates(program, true);
    }

    public static void fixProgramDates(JSONObject program, boolean suffix) {
        if (program == null) return;

        // startTime wins over beginTime, and both write the same startDate key.
        if (program.has("startTime")) {
            Long dateObject = DateHelper.parseTimeStringToLongObject(program.optString("startTime"), suffix);
            JSONHelper.put(program, "startDate", dateObject);
        } else if (program.has("beginTime")) {
            Long dateObject = DateHelper.parseTimeStringToLongObject(program.optString("beginTime"), suffix);
            JSONHelper.put(program, "startDate", dateObject);
        }

        if (program.has("endTime")) {
            Long dateObject = DateHelper.parseTimeStringToLongObject(program.optString("endTime"), suffix);
            JSONHelper.put(program, "endDate", dateObject);
        }

        // Objects that already have a contentType keep it.
        if (!program.has("contentType")) {
            JSONHelper.put(program, "contentType", "PROGRAM");
        }
    }
}
