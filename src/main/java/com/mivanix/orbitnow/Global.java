/*
 * Holds page URLs: an asset error page, the asset EPG index flagged for the OTT or IPTV backend,
 * plain and dynamic EPG pages, and an HTTP page on a local network.
 */
package com.mivanix.orbitnow;

public class Global {
    public static final String ERROR = "file:///android_asset/embedded/error.html";
    public static final String OTT = "file:///android_asset/EPG/index.html?backend_ott=1";
    public static final String IPTV = "file:///android_asset/EPG/index.html?iptv_backend=1";
    public static final String OTT_ = "http://192.168.0.120:3456/elife/index_androidtv_ott.html?backend_ott=1";
    public static final String EMBEDDED = "file:///android_asset/EPG/index.html";
    public static final String IPTV_ = "file:///android_asset/EPG/index_dynamic.html";

}
