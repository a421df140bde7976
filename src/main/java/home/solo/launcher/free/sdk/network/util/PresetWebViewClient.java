/*
 * Resolves preset links: a redirect that passes NetworkUtils.isMarketLink overwrites the
 * RECOMMEND_APP_URLS entry at mPreSetLinkPosition, and only after that write is changePreSetLink
 * called to move on.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 加载预设的http链接，跳转到市场链接时保存并转换下一个
 */
final class PresetWebViewClient extends WebViewClient {

    private final Context context;

    PresetWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (NetworkUtils.isMarketLink(url)) {
            CommonMarks.RECOMMEND_APP_URLS[NetworkUtils.mPreSetLinkPosition] = url;
            NetworkUtils.changePreSetLink(context);
            return true;
        }
        return false;
    }
}
