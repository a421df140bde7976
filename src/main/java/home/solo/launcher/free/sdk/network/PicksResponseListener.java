/*
 * Handles the app-list response for a SoloRequest. A body that is not a JSON array is passed to
 * PicksErrorListener as a ParseError. Otherwise each object is parsed into the request's pickItems
 * or installedItems lists, and the pick items are copied into the shared shuffle list in random
 * order. The request is then marked loaded and the first next link is prepared.
 */
package home.solo.launcher.free.sdk.network;

import com.android.volley.ParseError;
import com.android.volley.Response;

import home.solo.launcher.free.sdk.network.util.LogUtils;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

final class PicksResponseListener implements Response.Listener<String> {

    private SoloRequest request;

    PicksResponseListener(SoloRequest request) {
        this.request = request;
    }

    @Override
    public final void onResponse(String response) {
        LogUtils.i("", "===onResponse=" + response);
        JSONArray array;
        try {
            array = new JSONArray(response);
        } catch (JSONException e) {
            // 不是应用列表，按请求失败处理
            new PicksErrorListener(request).onErrorResponse(new ParseError(e));
            return;
        }
        // optJSONObject gives null for an element that is not an object; parseJsonToItem receives
        // it as it is.
        for (int i = 0; i < array.length(); i++) {
            NetworkUtils.parseJsonToItem(request.context, array.optJSONObject(i), request.pickItems,
                    request.installedItems);
        }
        // Clearing first keeps items from an earlier response out of the list.
        NetworkUtils.mShuffleList.clear();
        NetworkUtils.mShuffleList.addAll(request.pickItems);
        Collections.shuffle(NetworkUtils.mShuffleList);
        request.requestState = 1;
        // 准备第一个app跳转链接
        NetworkUtils.loadNextAppLink(request.context, true);
    }
}
