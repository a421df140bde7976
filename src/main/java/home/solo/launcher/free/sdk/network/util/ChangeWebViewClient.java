package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 预先加载下一个http链接，跳转到市场链接时保存为market链接
 */
final class ChangeWebViewClient extends WebViewClient {

    ChangeWebViewClient(Context context) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (NetworkUtils.isMarketLink(url)) {
            NetworkUtils.changePickItem.setApp_link(url.replace(
                    "https://play.google.com/store/apps/details?id=", "market://details?id="));
            NetworkUtils.pendingMarketLink = true;
            NetworkUtils.timeoutHandler.removeMessages(1);
            // Returning true stops the WebView from loading the store link; false lets every other
            // URL load normally.
            return true;
        }
        return false;
    }
}
