/*
 * Holds SM_APP_LIVE, the push row type that the tests schedule to get a campaign link on tap.
 */
package com.sm.sdk.inapp;

public final class SmInAppSDK {
    public static final int SM_APP_LIVE = 1;
}
