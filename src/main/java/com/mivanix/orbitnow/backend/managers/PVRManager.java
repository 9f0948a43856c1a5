/*
 * Holds the recordings list and map that callers supply, and finds the recording whose program id
 * matches a given content object.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVRManager {
    JSONArray allRecordings;
    JSONObject allRecordingsMap;


    public void setAllRecordings(JSONArray recordingsArray) {
        allRecordings = recordingsArray;
    }

    public void setAllRecordingsMap(JSONObject recordingsMap) {
        allRecordingsMap = recordingsMap;
    }

    /**
     * allRecordings must be set before this runs. Returns the first recording whose programId
     * equals, ignoring case, either Tools.getId(data) or data's own programId, and null for null
     * data or no match.
     */
    public JSONObject isScheduledOrRecorded(JSONObject data) {
        if(data == null){
            return null;
        }
        int count = allRecordings.length();
        for (int i = 0; i < count; i++) {
            JSONObject recording = allRecordings.optJSONObject(i);
            String recordingProgramId =  "";
            if(recording != null){
                recordingProgramId = recording.optString("programId");
            }

            if(recordingProgramId.equalsIgnoreCase(Tools.getId(data)) || recordingProgramId.equalsIgnoreCase(data.optString("programId"))){
                return recording;
            }
        }
        return null;
    }
}
