/*
 * Volley string request whose body is the form of package_name, track_url and company given at
 * construction. getParams returns the same map every time, so the body is fixed once the request
 * is built.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报点击、安装：包名、跟踪链接和公司以表单提交
 */
final class TrackLinkRequest extends StringRequest {

    private final Map<String, String> params = new HashMap<String, String>();

    TrackLinkRequest(int method, String url, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, String packageName,
                     String trackUrl, Context context, String companyName) {
        super(method, url, listener, errorListener);
        params.put("package_name", packageName);
        params.put("track_url", trackUrl);
        params.put("company", companyName);
    }

    /**
     * Volley URL-encodes these into the body only for POST and PUT.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
