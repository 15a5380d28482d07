/*
 * Captures camera photos into a shared cache file, decodes bitmaps from content URIs at a bounded
 * size with orientation correction, resolves media URIs to file paths and shares media through a
 * chooser. The camera flow spans two calls: captureImageFromCamera sends the capture intent with
 * request code 906 and an output URI for the cache file temp.jpg, and handleCaptureResult later
 * reads that same file and hands it to a callback. The three decoders share one pattern: a
 * bounds-only decode, calculateSampleSize for an integer subsample, then a matrix from
 * computeScaledOptions plus the EXIF rotation.
 */
package app.media2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.callback.BitmapCallback;
import app.callback.DefaultValues;
import app.callback.StringCallback;
import app.callback.UriCallback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

public class ImageUtils {

    /**
     * Throws only for a null activity; any other failure is printed, the camera is not started and
     * the caller is told nothing.
     */
    public static void captureImageFromCamera(Activity activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getCacheFile returns the existing temp.jpg or creates it, so every capture
                // targets and overwrites the same file that handleCaptureResult reads.
                File tempFile = MediaStoreUtils.getCacheFile(activity , "temp.jpg");

                // When the file could not be created, the method returns without launching
                // anything.
                if (tempFile != null && tempFile.exists()) {
                    // The authority is the package name plus .provider; a FileProvider must be
                    // declared with that authority and cover the cache path, or this throws into
                    // the catch below.
                    Uri tempFileUri = FileProvider.getUriForFile(
                            activity.getApplicationContext(),
                            activity.getApplicationContext().getPackageName() + ".provider",
                            tempFile);

                    // Every activity that can handle the capture intent gets read and write
                    // access, since the camera app writes the photo into this app's file.
                    List<ResolveInfo> resInfoList =  activity.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, tempFileUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // 906 must match the request code checked in handleCaptureResult.
                    activity.startActivityForResult(intent, 906);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            throw new RuntimeException("Activity can't be null in ImageUtils.captureImageFromCamera method");
        }

    }

    /**
     * scaleSize is a fraction of the original's longer side. Example: a 4000x3000 source with 0.25
     * gives size 1000, calculateSampleSize picks 4, and the decode of about 1000x750 needs no
     * matrix scaling. Any exception or Error, including out-of-memory, is printed; the result is
     * then null, or the unrotated decode if the failure came after it.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, float scaleSize) {
        Bitmap  image = null;
        try (ParcelFileDescriptor pfDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = pfDescriptor.getFileDescriptor();

            BitmapFactory.Options optionOut = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight without allocating pixels; the same
            // descriptor is then decoded again for real.
            optionOut.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null , optionOut);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int size = (int) ((float) Math.max(optionOut.outWidth, optionOut.outHeight) *
                    scaleSize);
            options.inSampleSize = calculateSampleSize(optionOut.outWidth, optionOut.outHeight,
                    size);
            options.inMutable = true;


            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            Matrix matrix = new Matrix();
            // Subsampling uses whole factors, so the decode can still exceed size; the matrix then
            // scales the longer side down to size.
            if (image.getWidth() > size || image.getHeight() > size) {
                BitmapFactory.Options sizeOptions = ImageUtils.computeScaledOptions(image.getWidth(), image.getHeight(), size);
                matrix.postScale((float) sizeOptions.outWidth / image.getWidth(), (float) sizeOptions.outHeight / image.getHeight());
            }

            // Rotation is appended after scaling, so the bitmap is scaled first and then turned.
            int rotate = ExifUtils.getRotationDegrees(fileDescriptor);
            if (rotate != 0) {
                matrix.postRotate(rotate);
            }

            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Bounds the longer side by the larger of requiredWidth and requiredHeight, not by each one
     * separately; e.g. 1080 and 720 give size 1080. The descriptor is closed in the finally block,
     * and failures return null.
     */
    public static Bitmap decodeFitBitmap(Context context, Uri uri, float requiredWidth, float requiredHeight) {
        Bitmap  image = null;
        ParcelFileDescriptor pfDescriptor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.getPersistedUriPermissions();

            pfDescriptor = resolver.openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = pfDescriptor.getFileDescriptor();

            BitmapFactory.Options optionOut = new BitmapFactory.Options();
            optionOut.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fileDescriptor, null , optionOut);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int size = (int) Math.max(requiredWidth, requiredHeight);
            options.inSampleSize = calculateSampleSize(optionOut.outWidth, optionOut.outHeight,
                    size);

            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            Matrix matrix = new Matrix();
            if (image.getWidth() > size || image.getHeight() > size) {
                BitmapFactory.Options sizeOptions = ImageUtils.computeScaledOptions(image.getWidth(), image.getHeight(), size);
                matrix.postScale((float) sizeOptions.outWidth / image.getWidth(), (float) sizeOptions.outHeight / image.getHeight());
            }
            int rotate = ExifUtils.getRotationDegrees(fileDescriptor);
            if (rotate != 0) {
                matrix.postRotate(rotate);
            }

            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } catch (Error | Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pfDescriptor != null) {
                    pfDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * size is an absolute pixel bound on the longer side; the steps match decodeScaledBitmap,
     * including the null return on failure.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int size) {
        Bitmap  image = null;

        try (ParcelFileDescriptor pfDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = pfDescriptor.getFileDescriptor();

            BitmapFactory.Options optionOut = new BitmapFactory.Options();
            optionOut.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fileDescriptor, null , optionOut);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(optionOut.outWidth, optionOut.outHeight,
                    size);
            options.inMutable = true;

            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            Matrix matrix = new Matrix();
            if (image.getWidth() > size || image.getHeight() > size) {
                BitmapFactory.Options sizeOptions = ImageUtils.computeScaledOptions(image.getWidth(), image.getHeight(), size);
                matrix.postScale((float) sizeOptions.outWidth / image.getWidth(), (float) sizeOptions.outHeight / image.getHeight());
            }
            int rotate = ExifUtils.getRotationDegrees(fileDescriptor);
            if (rotate != 0) {
                matrix.postRotate(rotate);
            }

            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Reads the DATA column of the first row; a null cursor falls back to the URI's own path, and
     * any exception is printed and gives null.
     */
    public static String getImagePath(Context context, Uri uri) {
        String filePath;
        try (Cursor cursor = context.getContentResolver().query(uri, null,null, null, null)) {

            if(cursor == null ) {
                filePath = uri.getPath();
            } else {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }

            return filePath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getImagePath, on the audio DATA column.
     */
    public static String getAudioPath(Context context, Uri uri) {
        String filePath;
        try (Cursor cursor = context.getContentResolver().query(uri, null,null, null, null)) {

            if(cursor == null ) {
                filePath = uri.getPath();
            } else {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            }

            return filePath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getImagePath, on the video DATA column.
     */
    public static String getVideoPath(Context context, Uri uri) {
        String filePath;
        try (Cursor cursor = context.getContentResolver().query(uri, null,null, null, null)) {

            if(cursor == null ) {
                filePath = uri.getPath();
            } else {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            }

            return filePath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One of the two tests always holds, since a longer side within designSize means the shorter
     * is too, so the ratio is designSize over the longer side and sizes round to nearest. Example:
     * 1200x900 with 1000 gives ratio 0.8333, then 1000x750.
     */
    private static BitmapFactory.Options computeScaledOptions(int wr, int hr, int designSize) {
        float ratio = (float) designSize / (Math.max(wr, hr) > designSize
                || Math.min(wr, hr) <= designSize ? (float) Math.max(wr, hr) : (float) Math.min(wr, hr));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = (int) ((float) wr * ratio + 0.5F);
        options.outHeight = (int) ((float) hr * ratio + 0.5F);
        return options;
    }

    /**
     * Acts only on RESULT_OK with request code 906 and a non-null context, and chooses the
     * delivery by callback type: a file URI, an absolute path or a decoded bitmap. A null callback
     * or one of another type receives nothing.
     */
    public static void handleCaptureResult(Context context, int requestCode, int resultCode, DefaultValues callback) {
        if (resultCode == Activity.RESULT_OK && requestCode == 906 && context != null) {
            try {
                // Since getCacheFile creates the file when absent, the null deliveries below
                // happen only when that creation returns false.
                File tempFile = MediaStoreUtils.getCacheFile(context, "temp.jpg");

                if (callback != null) {

                    if (callback instanceof UriCallback) {

                        if (tempFile != null && tempFile.exists()) {
                            Uri image = Uri.fromFile(tempFile);
                            ((UriCallback) callback).onUri(image);
                        } else {
                            ((UriCallback) callback).onUri(null);
                        }

                    } else if (callback instanceof StringCallback) {

                        if (tempFile != null && tempFile.exists()) {
                            String path = tempFile.getAbsolutePath();
                            ((StringCallback) callback).onText(path);
                        } else {
                            ((StringCallback) callback).onText(null);
                        }

                    } else if (callback instanceof BitmapCallback) {

                        Bitmap image = null;
                        if (tempFile != null && tempFile.exists()) {

                            // When elements 0 and 1 are both non-zero they are the fit width and
                            // height; otherwise element 2 is the scale fraction for
                            // decodeScaledBitmap.
                            if (DefaultValues.DEFAULT_HSV[0] != 0 && DefaultValues.DEFAULT_HSV[1] != 0) {
                                image = ImageUtils.decodeFitBitmap(context, Uri.fromFile(tempFile),
                                        DefaultValues.DEFAULT_HSV[0], DefaultValues.DEFAULT_HSV[1]);
                            } else {
                                image = ImageUtils.decodeScaledBitmap(context, Uri.fromFile(tempFile),
                                        DefaultValues.DEFAULT_HSV[2]);
                            }
                        }

                        ((BitmapCallback) callback).onBitmapReady(image);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the image inside maxWidth by maxHeight keeping its aspect ratio; smaller images are
     * scaled up too. A null image gives null, and on failure the input is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap image, int maxWidth, int maxHeight) {
        if (image == null) {
            return null;
        }

        try {
            int originalWidth = image.getWidth();
            int originalHeight = image.getHeight();

            int resultWidth;
            int resultHeight;

            float originalRatio = (float) image.getWidth() / (float) image.getHeight();

            // newMaxHeight is the height when the width is set to maxWidth, newMaxWidth the width
            // when the height is set to maxHeight.
            float newMaxHeight = (float) maxWidth / originalRatio;
            float newMaxWidth = (float) maxHeight * originalRatio;

            // The first comparison is of maxWidth with itself, so this branch needs only the
            // width-bound height to fit. Example: 2000x1000 into 800x800 gives height 400 and
            // 800x400; 1000x2000 fails here and the next branch gives 400x800.
            if (maxWidth >= maxWidth && newMaxHeight <= maxHeight) {
                resultWidth = maxWidth;
                resultHeight = (int) newMaxHeight;
            } else if (newMaxWidth <= maxWidth && maxHeight <= maxHeight) {
                resultWidth = (int) newMaxWidth;
                resultHeight = maxHeight;
            } else {
                resultWidth = originalWidth;
                resultHeight = originalHeight;
            }

            image = Bitmap.createScaledBitmap(image, resultWidth, resultHeight, false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Does nothing for a null, finishing or destroyed activity. Otherwise a non-cancelable
     * progress dialog covers the work, which runs on a new thread.
     */
    public static void shareMedia(Activity activity, Uri shareUri, String chooserTitle, String shareText, boolean onlyMedia, MediaStoreUtils.MediaType mediaType) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(StringResources.SHARE_PROGRESS), true);
            progressDialog.setCancelable(false);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);

                        String path = null;

                        // mediaType chooses both the DATA column lookup and the MIME type; a null
                        // mediaType leaves path null and nothing is shared.
                        if (mediaType == MediaStoreUtils.MediaType.IMAGE) {
                            path = ImageUtils.getImagePath(activity, shareUri);
                            intent.setType("image/*");

                        } else if (mediaType == MediaStoreUtils.MediaType.VIDEO) {
                            path = ImageUtils.getVideoPath(activity, shareUri);
                            intent.setType("video/*");

                        } else if (mediaType == MediaStoreUtils.MediaType.AUDIO) {
                            path = ImageUtils.getAudioPath(activity, shareUri);
                            intent.setType("audio/*");

                        }

                        if (path != null) {
                            File file = new File(path);

                            intent.putExtra(Intent.EXTRA_SUBJECT, chooserTitle);
                            if (!onlyMedia) {
                                // shareText is joined to a store page reference built from the
                                // package name with no separator between them.
                                String shareUrl = "https://play.google.com/store/apps/details?id="
                                        + activity.getPackageName();
                                intent.putExtra(Intent.EXTRA_TEXT, shareText + shareUrl);
                            }

                            // The real path is wrapped in a content URI through the same provider
                            // authority as the camera flow; a file outside the provider's
                            // configured paths makes this throw into the catch below.
                            Uri fileUri = FileProvider.getUriForFile(
                                    activity.getApplicationContext(),
                                    activity.getApplicationContext().getPackageName() + ".provider",
                                    file);

                            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            for (ResolveInfo resolveInfo : resInfoList) {

                                String packageName = resolveInfo.activityInfo.packageName;

                                activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                            activity.startActivity(Intent.createChooser(intent,
                                    activity.getString(StringResources.SHARE_CHOOSER_TITLE)));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after success or failure, so the dialog is dismissed whenever the
                    // activity is still alive.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                }
            }).start();

        }
    }

    /**
     * Returns the largest whole factor in for which in times maxSize stays within the longer side,
     * but never less than 1. Example: 4000x3000 with 1000 stops at in 5, since 5000 > 4000, and
     * returns 4; a maxSize above the longer side stops at in 1 and returns 1.
     */
    public static int calculateSampleSize(int width, int height, int maxSize) {
        // Stays at Integer.MAX_VALUE when the loop never finds a fitting factor
        int inSampleSize = Integer.MAX_VALUE;
        int mSize = Math.max(width, height);

        for (int in = 1; in < Integer.MAX_VALUE; in++) {
            if (in * maxSize > mSize) {
                inSampleSize = in - 1;
                break;
            }
        }

        return inSampleSize > 0 ? inSampleSize : 1;
    }
}
