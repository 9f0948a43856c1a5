/*
 * String constants for news type values: tv_channel and others.
 */
package com.mivanix.orbitnow.model;

public class NewsType {
    public static String TV_CHANNEL = "tv_channel";
    public static String OTHERS = "others";
}
