/*
 * Follows a clicked http app link. Once a redirect passes NetworkUtils.isMarketLink, it stores
 * that URL on currentItem as it is and opens it through openAppLink instead of letting the WebView
 * load it.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 点击时加载http链接，跳转到市场链接时打开应用市场
 */
final class MarketWebViewClient extends WebViewClient {

    private final Context context;

    MarketWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (NetworkUtils.isMarketLink(url)) {
            NetworkUtils.currentItem.setApp_link(url);
            NetworkUtils.openAppLink(context, false);
            return true;
        }
        return false;
    }
}
