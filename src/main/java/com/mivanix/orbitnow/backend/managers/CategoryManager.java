/*
 * Caches category data fetched from the backend. One request for category types 0 and 1 is split
 * into typologies (type 1) and providers (all others). A second request stores the VOD typologies
 * and a map from categoryId to typology. Callers read the public fields after their callback
 * fires, since the category callback carries only an empty object. resetVodTypologies clears these
 * caches so the next loads hit the network again; genresMap is only read here.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager {

    public JSONArray typologies;
    public JSONArray providers;
    private JSONObject vodTypologiesMap;
    private JSONObject vodTypologies;
    public JSONObject genresMap;

    public void setVodTypologiesMap(JSONObject map){
        vodTypologiesMap = map;
    }
    /**
     * Before any map is loaded this returns an empty object, but on a loaded map an unknown id
     * yields null, so callers must handle both.
     */
    public JSONObject getVodTypologyMap(String typologyId){
        if(vodTypologiesMap == null){
            return new JSONObject();
        }
        return vodTypologiesMap.optJSONObject(typologyId);
    }

    public void loadProvidersAndTypologies(final OnJsonResult callback){
        // Cached lists are only reused when someone is waiting for the result
        if(typologies != null && providers != null && typologies.length() > 0 && providers.length() > 0 && callback != null){
            callback.onResult(new JSONObject());
            return;
        }
        // The request body is {"categoryType":[0,1]}, asking for both kinds in one call.
        JSONObject params = new JSONObject();
        JSONArray categoryTypes = new JSONArray();
        categoryTypes.put(0);
        categoryTypes.put(1);
        JSONHelper.put(params, "categoryType", categoryTypes);

        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/categories"), params, new URLLoader.OnStringResult(){
            @Override
            public void onResult(String result){

                // A null reply returns without calling back, so the callback never fires in that
                // case.
                if (result == null){
                    return;
                }
                JSONObject json = JSONHelper.parse(result);
                if(json != null){
                    JSONObject dataObj = json.optJSONObject("data");
                    if(dataObj != null){
                        JSONArray catArray = dataObj.optJSONArray("list");
                        // Both lists are rebuilt on each reply: a reply without "data" keeps the
                        // previous lists, while "data" without "list" leaves both empty.
                        typologies = new JSONArray();
                        providers = new JSONArray();
                        for(int i = 0; i < (catArray != null ? catArray.length() : 0); i++){
                            JSONObject catObj = catArray.optJSONObject(i);
                            // A missing categoryType reads as 0 through optInt, so such entries
                            // land in providers.
                            if(catObj.optInt("categoryType") == 1){
                                typologies.put(catObj);
                            }else{
                                providers.put(catObj);
                            }
                        }
                    }
                }

                // The callback fires whether or not parsing succeeded; only the lists show whether
                // data arrived.
                if(callback != null){
                    callback.onResult(new JSONObject());
                }
            }

        });
    }

    public void resetVodTypologies(){
        vodTypologiesMap = null;
        vodTypologies = null;
        typologies = null;
        providers = null;

    }

    public void loadVodTypologies(final OnJsonResult callback){

        // A cached result is used only when there is a callback; a null callback always starts a
        // fresh request.
        if(vodTypologies != null && callback != null){
            callback.onResult(vodTypologies);
            return;
        }


        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/getTypologies"),new JSONObject(), new URLLoader.OnStringResult(){
            @Override
            public void onResult(String result){

                JSONObject json = JSONHelper.parse(result);
                if(json != null){
                    vodTypologies = json.optJSONObject("data");

                    // The map is replaced even when "data" is missing, after which
                    // getVodTypologyMap returns null instead of an empty object.
                    vodTypologiesMap = new JSONObject();
                    if(vodTypologies != null){
                        JSONArray typologiesList = vodTypologies.optJSONArray("list");
                        if(typologiesList != null){
                            for(int i = 0; i < typologiesList.length(); i++){
                                JSONObject typologyObj = typologiesList.optJSONObject(i);
                                // Entries are keyed by the categoryId string, so a repeated id
                                // overwrites the earlier entry.
                                JSONHelper.put(vodTypologiesMap, typologyObj.optString("categoryId"), typologyObj);
                            }
                        }
                    }

                    if(callback != null){
                        callback.onResult(vodTypologies);
                    }
                    return;
                }

                // Reached only when the reply did not parse; vodTypologies keeps its previous
                // value.
                if(callback != null){
                    callback.onResult(null);
                }


            }

        });


    }


    /**
     * Returns null both before genresMap is set and for unknown ids.
     */
    public JSONObject getGenre(String genreId){
        if(genresMap != null){
            return genresMap.optJSONObject(genreId);
        }
        return null;

    }
}
