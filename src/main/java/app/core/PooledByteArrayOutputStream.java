/*
 * Byte output stream whose backing arrays come from, and go back to, a Volley ByteArrayPool
 * instead of being freshly allocated. Each write first grows the buffer through ensureCapacity,
 * and close returns the current buffer to the pool.
 */
package app.core;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Asks for at least 256 bytes, even when a smaller size is passed.
        buf = pool.getBuf(Math.max(size, 256));
    }

    // Swaps in a pooled buffer twice the needed size when the current one is too small.
    private void ensureCapacity(int extra) {
        byte[] newBuf;
        if (this.count + extra > buf.length) {
            // Example: count 200 with a 100-byte write on a 256-byte buffer needs 300, so a buffer
            // of at least 600 bytes is requested. The old buffer goes back to the pool after its
            // bytes are copied.
            newBuf = pool.getBuf((this.count + extra) * 2);
            System.arraycopy(buf, 0, newBuf, 0, this.count);
            pool.returnBuf(buf);
            buf = newBuf;
        }
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // buf is nulled, so the stream must not be written after close.
        buf = null;
        super.close();
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }
}
