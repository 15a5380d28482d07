/*
 * Round-trips bytes through FileUtils.writeBytes and readBytes in a temporary folder, then deletes
 * the file.
 */
package app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesReadsAndDeletesAFile() throws Exception {
        File file = new File(folder.getRoot(), "a.bin");
        byte[] bytes = {1, 2, 3, 0, -1};

        // A longer array is written first, so reading back exactly the five new bytes shows the
        // second write replaces the file rather than leaving its tail.
        FileUtils.writeBytes(file, new byte[]{9, 9, 9, 9, 9, 9, 9});
        FileUtils.writeBytes(file, bytes);
        assertArrayEquals(bytes, FileUtils.readBytes(file));

        assertTrue(FileUtils.deleteFile(file));
        assertFalse(file.exists());
    }
}
