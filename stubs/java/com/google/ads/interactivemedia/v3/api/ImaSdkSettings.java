// Stand-in for the IMA ad SDK (can't be had here): the SDK settings; the player code only passes
// an instance through to the ads loader.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
