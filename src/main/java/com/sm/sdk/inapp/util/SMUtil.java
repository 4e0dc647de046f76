/*
 * Tells whether a package is installed by asking the PackageManager for its info, and treats
 * NameNotFoundException as not installed.
 */
package com.sm.sdk.inapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SMUtil {

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 request only the basic package info, which is enough to prove the package
            // exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
