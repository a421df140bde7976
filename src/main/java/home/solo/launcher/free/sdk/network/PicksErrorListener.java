/*
 * Volley error callback for the app-list fetch: it sets state 3 so the next click refetches the
 * list, and falls back to opening a built-in store link.
 */
package home.solo.launcher.free.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import home.solo.launcher.free.sdk.network.util.LogUtils;

final class PicksErrorListener implements Response.ErrorListener {

    private SoloRequest request;

    PicksErrorListener(SoloRequest request) {
        this.request = request;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LogUtils.i("", "===onErrorResponse=" + error);
		/* 1，从服务器得到链接信息
		 * 2，解析json中
		 * 3，获取服务器链接出现问题
		 */
        request.requestState = 3;
        request.openAppstore();
    }
}
