/*
 * Stand-in for the Chartboost ad SDK: its error kinds.
 */
package com.chartboost.sdk.Model;

public class CBError {
    /**
     * Only three impression errors are listed here. The SDK defines more, such as
     * INTERNET_UNAVAILABLE.
     */
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND,
        NETWORK_FAILURE
    }

    public enum CBClickError {
        URI_INVALID,
        URI_UNRECOGNIZED,
        INTERNAL
    }
}
