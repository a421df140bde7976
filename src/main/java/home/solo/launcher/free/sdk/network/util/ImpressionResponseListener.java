/*
 * Logs the server's reply to an impression report; the reply is not otherwise used.
 */
package home.solo.launcher.free.sdk.network.util;

import com.android.volley.Response;

final class ImpressionResponseListener implements Response.Listener<String> {

    @Override
    public final void onResponse(String response) {
        LogUtils.i("", "===impression posted=" + response);
    }
}
