/*
 * Checks that FileModelLoader, used as a Glide resource decoder, accepts a File and returns a
 * Resource wrapping that very File object.
 */
package app.fileloader;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileModelLoaderTest {
    @Test
    public void decodesAFileIntoAResourceOfThatFile() {
        // No such file exists on disk; the assertions compare only the File object and the
        // resource class.
        File file = new File("photo.png");
        FileModelLoader decoder = new FileModelLoader();

        assertTrue(decoder.handles(file, new Options()));
        Resource<File> resource = decoder.decode(file, 100, 100, new Options());
        assertSame(file, resource.get());
        assertSame(File.class, resource.getResourceClass());
    }
}
