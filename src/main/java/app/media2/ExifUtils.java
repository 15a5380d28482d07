package app.media2;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/** Reads the EXIF orientation of an image. */
public class ExifUtils {

    /**
     * Degrees (0, 90, 180 or 270) to rotate the decoded pixels clockwise to show the image upright.
     * Reads from the start of the descriptor and leaves it open; 0 when there is no orientation
     * tag or it cannot be read.
     */
    public static int getRotationDegrees(FileDescriptor fileDescriptor) {
        try {
            FileInputStream in = new FileInputStream(fileDescriptor);
            in.getChannel().position(0);
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
