// Stand-in for the IMA ad SDK (can't be had here): an ad error.
package com.google.ads.interactivemedia.v3.api;

/**
 * Ad error; the IMA SDK defines far more AdErrorCode values.
 */
public class AdError extends Exception {

    public enum AdErrorType {
        LOAD,
        PLAY
    }

    public enum AdErrorCode {
        FAILED_TO_REQUEST_ADS,
        VIDEO_PLAY_ERROR
    }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
