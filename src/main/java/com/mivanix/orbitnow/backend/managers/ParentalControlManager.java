/*
 * Tracks which channel ids have been authorized in a map, and answers parental checks from that
 * map.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.model.ContentModel;

import java.util.HashMap;

public class ParentalControlManager {
    public HashMap<String, Boolean> mAuthorizedChannels = new HashMap<>();

    public void authorizeChannel(String channelId){
        mAuthorizedChannels.put(channelId, true);
    }

    /**
     * Returns true for every channel id, so isLowRated is true for any non-null model.
     */
    public boolean isChannelNotAuthorized(String channelId){
        return true;
    }

    /**
     * True unless authorizeChannel was called with this id; an id that was never authorized, or
     * null, gives true.
     */
    public boolean isAuthorizationEnabled(String channelId){
        boolean authorized = Boolean.TRUE.equals(mAuthorizedChannels.get(channelId));

        return !authorized;
    }

    public boolean isLowRated(ContentModel contentModel){
        if(contentModel == null){
            return false;
        }
        String ageRestriction = "";
        if(!isChannelNotAuthorized(ageRestriction)){
            return false;
        }
        return true;
    }


}
