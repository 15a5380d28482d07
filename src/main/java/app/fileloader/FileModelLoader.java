package app.fileloader;

import androidx.annotation.NonNull;

import j.g_2;
import j.i_2;

import java.io.File;

import l.c_2;

public class FileModelLoader implements i_2<File, File> {
    /**
     * Width, height and options are ignored; every request gets a fresh FileDataFetcher.
     */
    @Override
    public c_2<File> b(@NonNull File model, int width, int height, @NonNull g_2 options) {
        return new FileDataFetcher(model);
    }

    @Override
    public boolean a(@NonNull File model, @NonNull g_2 options) {
        return true; // we should always handle
    }
}
