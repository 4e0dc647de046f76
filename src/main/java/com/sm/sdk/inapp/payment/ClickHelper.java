/*
 * Reuses OpenHelper's apps table in a separate file, sm_click.db. It looks up the newest tapped
 * offer either by the offer's package or by the host item it was tapped for.
 */
package com.sm.sdk.inapp.payment;

import android.content.Context;

/** The offers tapped, each for the host's item (package_current) that asked for them. */
public class ClickHelper extends OpenHelper {

    public ClickHelper(Context context) {
        super(context, "sm_click.db");
    }

    public String getNameApp(String package_name) {
        return get("name", "package_name", package_name);
    }

    public String getLinkApp(String package_name) {
        return get("link", "package_name", package_name);
    }

    public String getIconApp(String package_name) {
        return get("icon", "package_name", package_name);
    }

    /**
     * Looks up by package_current. For item "level_pack" it gives the package of the last offer
     * tapped for that item, or "" when there is none.
     */
    public String getPackageApp(String package_current) {
        return get("package_name", "package_current", package_current);
    }
}
