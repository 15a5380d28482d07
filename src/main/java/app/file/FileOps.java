package app.file;

import java.io.File;

/** File operations that FileUtils inherits. */
public class FileOps {
    /** Deletes the file (or empty folder); true when it is gone. */
    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
