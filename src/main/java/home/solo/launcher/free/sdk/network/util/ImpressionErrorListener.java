/*
 * Logs a failed impression report and does nothing else, so the impression is not retried here.
 */
package home.solo.launcher.free.sdk.network.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ImpressionErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        LogUtils.i("", "===impression failed=" + error);
    }
}
