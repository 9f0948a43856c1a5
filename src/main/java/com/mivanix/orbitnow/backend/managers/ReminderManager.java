/*
 * Holds reminder data handed in from outside: a list, and a map keyed by program id. getReminder
 * looks a program up in that map and returns null until setAllRemindersMap has supplied one.
 */
package com.mivanix.orbitnow.backend.managers;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderManager {

    JSONArray allReminders;
    JSONObject allRemindersMap;

    public void setAllReminders(JSONArray reminders) {
        allReminders = reminders;
    }

    public void setAllRemindersMap(JSONObject remindersMap) {
        allRemindersMap = remindersMap;
    }

    public JSONObject getReminder(String programId) {
        if(allRemindersMap == null) {
            return null;
        }

        return allRemindersMap.optJSONObject(programId);
    }

    public boolean hasReminder(String programId) {
        return false;
    }

}
