/*
 * Builds a query suffix with the app id, site id and this app's package name, to append to a URL
 * that already has a query.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;

public class YeahMobiUrlBuilder {

    private final Context context;
    private final long appId;
    private final long siteId;

    public YeahMobiUrlBuilder(Context context, long appId, long siteId) {
        this.context = context;
        this.appId = appId;
        this.siteId = siteId;
    }

    /**
     * 接在请求链接后面的参数，以&开头
     */
    public String buildUrlString() {
        // For example, ids 608 and 571 give &app_id=608&site_id=571&package_name= followed by the
        // package.
        return "&app_id=" + appId + "&site_id=" + siteId + "&package_name=" + context.getPackageName();
    }
}
