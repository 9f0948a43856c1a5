package com.mivanix.orbitnow.utils;

/**
 * Utility Class per gestire l'ambiente di esecuzione
 */
public class BuildTypeManager {
    public static final String PRODUCTION = "production";
    public static final String STAGING = "staging";

    /**
     * Returns false in every build; the constants above are not read here.
     */
    public static boolean isProduction() {
        return false;
    }

    public static boolean isStaging() {
        return false;
    }
}
