/*
 * Volley request that asks for gzip and turns the response body into a string.
 * parseNetworkResponse runs on Volley's worker thread. It wraps the bytes in a GZIPInputStream
 * only when the response says Content-Encoding gzip, and decodes them with the charset from
 * Content-Type or UTF-8. deliverResponse then hands the string to the listener.
 */
package home.solo.launcher.free.sdk.network.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 请求gzip压缩的数据，返回解压后的字符串
 */
public class GZipRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public GZipRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // This map replaces the base class headers, so Accept-Encoding is the only header sent
        // from here.
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            InputStream in = new ByteArrayInputStream(response.data);
            // A server may ignore Accept-Encoding, so a plain body is read unchanged.
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            String body = new String(out.toByteArray(), HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A corrupt gzip stream surfaces as an IOException and reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
