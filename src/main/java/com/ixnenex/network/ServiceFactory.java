/*
 * Maps a service id string to a new instance of the matching service class, and returns a
 * UniverseListService for any id it does not recognise. Callers get an AbstractService and need
 * not know the concrete type.
 */
package com.ixnenex.network;

import com.mivanix.orbitnow.services.AbstractService;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.services.home.AudioBooksService;
import com.mivanix.orbitnow.services.home.AudioWatchListService;
import com.mivanix.orbitnow.services.home.HomeChannelsService;
import com.mivanix.orbitnow.services.home.HomeVodsService;
import com.mivanix.orbitnow.services.home.NewsService;
import com.mivanix.orbitnow.services.home.ProgramRecommendationsService;
import com.mivanix.orbitnow.services.home.RadioGenreService;
import com.mivanix.orbitnow.services.home.RecommendationsService;
import com.mivanix.orbitnow.services.home.ResumeListeningService;
import com.mivanix.orbitnow.services.home.ResumeViewingService;
import com.mivanix.orbitnow.services.home.VodService;
import com.mivanix.orbitnow.services.home.WatchListService;

/**
 * Holds no state, so every lookup is independent and no setup is needed before getServiceById.
 */
public class ServiceFactory {


    /**
     * The body is empty, so calling this has no effect on later lookups.
     */
    public static void initialize() {

    }

    /**
     * Each call builds a fresh object and caches nothing, so two calls with the same id return
     * distinct instances. Matching is an exact, case-sensitive String switch, and a null id throws
     * NullPointerException before any case is checked.
     */
    public static AbstractService getServiceById(String serviceId) {
        AbstractService service = null;
        switch (serviceId) {
            case "ResumeListeningService":
                service = new ResumeListeningService();
                break;
            case "ResumeViewingService":
                service = new ResumeViewingService();
                break;
            case "VodService":
                service = new VodService();
                break;
            case "HomeChannelsService":
                service = new HomeChannelsService();
                break;
            case "HomeVodsService":
                service = new HomeVodsService();
                break;
            case "RadioGenreService":
                service = new RadioGenreService();
                break;
            case "NewsService":
                service = new NewsService();
                break;
            case "AudioWatchListService":
                service = new AudioWatchListService();
                break;
            case "WatchListService":
                service = new WatchListService();
                break;
            case "RecommendationsService":
                service = new RecommendationsService();
                break;
            case "ProgramRecommendationsService":
                service = new ProgramRecommendationsService();
                break;
            case "AudioBooksService":
                service = new AudioBooksService();
                break;
            // Any id without its own case lands here, for example "vodservice" in lower case, so
            // the method never returns null for a non-null id.
            default:
                service = new UniverseListService();
                break;
        }

        return service;
    }
}
