/*
 * Static file helpers that delegate byte reading and writing to FileBytes and deletion to FileOps,
 * passing their checked exceptions through unchanged.
 */
package app.file;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class FileUtils  extends FileOps {
    public static byte[] readBytes(File file) throws IOException, IllegalAccessException, InvocationTargetException {
        return FileBytes.readBytes(file);
    }
    public static void writeBytes(File file, byte[] bytes) throws IOException, IllegalAccessException, InvocationTargetException {
        FileBytes.writeBytes(file, bytes);
    }
    public static boolean deleteFile(File file){
        // The explicit FileOps qualifier calls the superclass method; an unqualified call here
        // would call this method itself.
        return FileOps.deleteFile(file);
    }
}
