/*
 * Shared, mutable array of preset recommended-app links in https Play or market form;
 * PresetWebViewClient overwrites its entries in place, so readers see whatever resolution has
 * happened so far.
 */
package home.solo.launcher.free.sdk.network.util;

public class CommonMarks {

    /**
     * 推荐应用的链接，由NetworkUtils.changePreSetLink转换为market链接
     */
    public static String[] RECOMMEND_APP_URLS = {
            "https://play.google.com/store/apps/details?id=com.mx.browser&referrer=utm_source%3Dsololauncher%26utm_medium%3Ddesktop%26utm_campaign%3D6201210000",
            "market://details?id=home.solo.launcher.free&referrer=utm_source%3Dssp_sdk%26utm_medium%3Dcpc%26utm_campaign%3Dscreen",
            "market://details?id=com.mico&referrer=utm_source%3Dsolo%26utm_medium%3Dcpc%26utm_campaign%3Dscreen",
            "market://details?id=com.pengpeng.coolsymbols&referrer=utm_source%3DSoloLauncher%26utm_medium%3Dcpc"
    };
}
