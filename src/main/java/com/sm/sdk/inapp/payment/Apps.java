/*
 * Holds one offered app: its name, a link, an icon URL and a package name. Its fields are filled
 * through setters and read by SuggestAppAdapter.
 */
package com.sm.sdk.inapp.payment;

public class Apps {
    private String name;
    private String link;
    /**
     * This is the icon URL that SuggestAppAdapter hands to NetworkImageView, which loads it
     * through SMVolley's image loader.
     */
    private String icon;
    private String package_name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackage_name() {
        return this.package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
