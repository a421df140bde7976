/*
 * Logs a failed tracking request and does nothing further, so that report is lost.
 */
package home.solo.launcher.free.sdk.network.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class TrackErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        LogUtils.i("", "===track failed=" + error);
    }
}
