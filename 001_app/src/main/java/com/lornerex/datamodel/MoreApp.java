/*
 * Mutable holder for six string fields about an app entry, with a no-argument constructor and a
 * getter and setter for each field. Nothing is validated.
 */
package com.lornerex.datamodel;

public class MoreApp {
    public String packageName;
    public String title;
    public String des;
    public String linkBanner;
    public String developer;
    public String linkIcon;

    /**
     * Every field starts as null and must be filled through the setters or by direct access, since
     * all fields are public.
     */
    public MoreApp() {
    }

    public String getDes() {
        return des;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
