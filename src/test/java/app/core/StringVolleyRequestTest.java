/*
 * Checks that StringVolleyRequest decodes a body with the charset named in its Content-Type
 * header, and that a delivered string reaches the listener passed to its constructor.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringVolleyRequestTest {
    @Test
    public void decodesTheBodyInTheResponseCharsetAndDeliversIt() {
        List<String> delivered = new ArrayList<>();
        StringVolleyRequest request = new StringVolleyRequest(Request.Method.GET, "http://example.test/a", delivered::add, null);
        String text = "Grüße €";

        Response<String> utf8 = request.parseNetworkResponse(new NetworkResponse(text.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "text/plain; charset=UTF-8")));
        // No charset in the header: Volley's default, ISO-8859-1.
        Response<String> latin1 = request.parseNetworkResponse(new NetworkResponse("Grüße".getBytes(StandardCharsets.ISO_8859_1),
                Collections.singletonMap("Content-Type", "text/plain")));
        // Only the UTF-8 result is delivered, so the listener's list must hold exactly that one
        // string.
        request.deliverResponse(utf8.result);

        // The euro sign has no ISO-8859-1 code, so this passes only if the header's UTF-8 charset
        // was used to decode.
        assertEquals(text, utf8.result);
        assertEquals("Grüße", latin1.result);
        assertEquals(Collections.singletonList(text), delivered);
    }
}
