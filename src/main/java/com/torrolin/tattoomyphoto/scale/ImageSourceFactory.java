package com.torrolin.tattoomyphoto.scale;

import android.net.Uri;

import com.davemorrissey.labs.subscaleview.ImageSource;

/** Hands on to the library's ImageSource. */
public class ImageSourceFactory {
    public static ImageSource uri(Uri uri) {
        return ImageSource.uri(uri);
    }
}
