/*
 * Reads or writes a whole file in one call; both methods close their stream through
 * try-with-resources, even when an IOException is thrown.
 */
package app.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Whole-file byte reads and writes for FileUtils. */
public final class FileBytes {
    private FileBytes() {
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // file.length() only sizes the first buffer; the loop reads 8 KB chunks until read
            // returns -1, so the result holds every byte the stream yields, not just the length
            // reported up front.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Replaces the file's content with bytes. */
    public static void writeBytes(File file, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
