/*
 * Plain data holder for one promoted app from the server. It carries display fields such as title,
 * description, rating and image links, the app link that gets opened, and the URLs used for click,
 * conversion and impression reporting.
 */
package home.solo.launcher.free.sdk.network.util;

/**
 * 服务器返回的一个推广应用
 */
public class SoloPicksItem {

    private String title;
    private String description;
    private double ratings;
    /**
     * ChangeWebViewClient and MarketWebViewClient overwrite this with the market URL a redirect
     * reaches, so it may hold an http, https or market link.
     */
    private String app_link;
    private String banner_link;
    private String preview_link;
    private String company_name;
    private String icon_link;
    private String packageName;
    /**
     * These three are tracking endpoints; TrackLinkRequest posts such a URL as its track_url form
     * field.
     */
    private String click_record_url;
    private String conversion_track_url;
    private String impression_track_url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRatings(double ratings) {
        this.ratings = ratings;
    }

    public String getApp_link() {
        return app_link;
    }

    /**
     * No check is made, so any string, null included, is stored.
     */
    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public void setBanner_link(String banner_link) {
        this.banner_link = banner_link;
    }

    public void setPreview_link(String preview_link) {
        this.preview_link = preview_link;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setIcon_link(String icon_link) {
        this.icon_link = icon_link;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClick_record_url() {
        return click_record_url;
    }

    public void setClick_record_url(String click_record_url) {
        this.click_record_url = click_record_url;
    }

    public String getConversion_track_url() {
        return conversion_track_url;
    }

    public void setConversion_track_url(String conversion_track_url) {
        this.conversion_track_url = conversion_track_url;
    }

    public String getImpression_track_url() {
        return impression_track_url;
    }

    public void setImpression_track_url(String impression_track_url) {
        this.impression_track_url = impression_track_url;
    }
}
