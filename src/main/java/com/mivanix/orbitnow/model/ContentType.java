/*
 * String constants that tag content items by kind, such as CHANNEL, PROGRAM, VOD and NPVR.
 */
package com.mivanix.orbitnow.model;

public class ContentType {
    public static String CHANNEL = "CHANNEL";
    public static String PROGRAM = "PROGRAM";
    public static String VOD = "VOD";
    public static String AUDIOBOOK = "AUDIOBOOK";
    public static String CHAPTER = "CHAPTER";
    public static String NEWS = "NEWS";
    public static String NPVR = "NPVR";
    public static String APPLICATION = "APPLICATION";
}
