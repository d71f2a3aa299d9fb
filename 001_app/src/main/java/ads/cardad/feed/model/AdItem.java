/*
 * Holds one ad as public fields set once by the constructor. Views can read the values through the
 * getters or straight from the fields, and nothing here checks or changes them.
 */
package ads.cardad.feed.model;

/**
 * One house ad parsed from the remote "ad_item_list". Stars are in tenths, so 45 means 4.5. A null
 * bannerSquare means the ad has no square banner.
 */
public class AdItem {
    public String title;
    public String dev;
    public String shortContent;
    public String longContent;
    public String packageName;
    public long downloads;
    public int stars;
    public String banner;
    public String bannerSquare;
    public String icon;

    /**
     * Arguments come in field order. Stars must already be in tenths and downloads is a raw count;
     * both are stored as given, with no range check, so a negative or out-of-range value passes
     * through.
     */
    public AdItem(String title, String dev, String shortContent, String longContent, String packageName, long downloads,
                  int stars, String banner, String bannerSquare, String icon) {
        this.title = title;
        this.dev = dev;
        this.shortContent = shortContent;
        this.longContent = longContent;
        this.packageName = packageName;
        this.downloads = downloads;
        this.stars = stars;
        this.banner = banner;
        this.bannerSquare = bannerSquare;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The description is the short text. longContent and dev have no getter and can only be read
     * through their public fields.
     */
    public String getDescription() {
        return shortContent;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getDownloads() {
        return downloads;
    }

    public int getStars() {
        return stars;
    }

    public String getBanner() {
        return banner;
    }

    public String getBannerSquare() {
        return bannerSquare;
    }

    public String getIcon() {
        return icon;
    }
}
