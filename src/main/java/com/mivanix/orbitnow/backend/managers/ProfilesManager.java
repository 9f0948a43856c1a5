/*
 * Holds the currently selected profile, and reads its kids flag and parental level.
 */
package com.mivanix.orbitnow.backend.managers;

import org.json.JSONObject;

public class ProfilesManager {

    public JSONObject selectedProfile;

    public JSONObject selectedProfileParams;

    public boolean isKidsProfile(){
        return selectedProfile != null && selectedProfile.optBoolean("isKidsProfile");
    }


    /**
     * The level is stored as a string; a missing or non-numeric value makes Integer.parseInt throw
     * NumberFormatException, while no selected profile gives 0.
     */
    public int getSelectedPG(){
        if(selectedProfile != null){
            return Integer.parseInt(selectedProfile.optString("level"));
        }
        return 0;
    }

}
