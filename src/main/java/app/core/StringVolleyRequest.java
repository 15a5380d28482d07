/*
 * Volley request that turns the response body into a String and hands it to a listener.
 * parseNetworkResponse decodes the bytes with the charset found in the response headers and
 * attaches a cache entry built from those headers. deliverResponse then passes the text on.
 */
package app.core;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringVolleyRequest extends Request<String> {
    private final Object lock = new Object();
    @GuardedBy("lock")
    @Nullable
    private Response.Listener<String> listener;

    public StringVolleyRequest(int method, String url, Response.Listener<String> listener,
                         @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset instead of
            // failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        // The listener field is read under the lock that guards it and called after the lock is
        // released, so the callback never runs while holding the lock.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
