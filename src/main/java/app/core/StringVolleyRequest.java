package app.core;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import app.network.RawResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringVolleyRequest extends Request<String> {
    private final Object lock = new Object();
    @GuardedBy("mLock")
    @Nullable
    private Response.Listener<String> listener;

    public StringVolleyRequest(int method, String url, Response.Listener<String> listener,
                         @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(RawResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
