/*
 * Checks that PooledByteArrayOutputStream keeps written bytes in order while it grows and gives
 * its buffers back to the ByteArrayPool, both when it replaces one and on close.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.android.volley.toolbox.ByteArrayPool;

import org.junit.Test;

public class PooledByteArrayOutputStreamTest {
    @Test
    public void growsWithPooledBuffersAndReturnsThemOnClose() throws Exception {
        ByteArrayPool pool = new ByteArrayPool(4096);
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(pool, 10);
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }

        out.write(data, 0, 200);
        out.write(data, 200, 100);
        assertArrayEquals(data, out.toByteArray());
        // The 256-byte first buffer went back to the pool when the stream grew to 600.
        assertEquals(256, pool.getBuf(100).length);

        out.close();
        // The pool returns the 600-byte buffer for a request of 300, as it is the smallest held
        // buffer that fits.
        assertEquals(600, pool.getBuf(300).length);
    }
}
