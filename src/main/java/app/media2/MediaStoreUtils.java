/*
 * Wraps MediaStore operations: deleting media with a user-confirmed fallback on Android 11 and
 * later, listing image URIs from a named folder, providing external cache files and saving bitmaps
 * under Pictures. Deletion is the one stateful flow: deleteMedia stores the caller's callback in
 * the static weak reference callbackRef, and when it launches a delete request with request code
 * 1234, the activity must pass that result to handleDeleteResult, which reports and clears the
 * reference. saveBitmap picks its path by SDK level: from Android 10 a hidden pending row is
 * inserted and written through its URI, before that a file is written and then registered.
 */
package app.media2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import app.callback.TextCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreUtils {

    /**
     * NAME_ASC sorts queryImageUris by display name ignoring case; any other value, including
     * null, sorts newest added first.
     */
    public enum SortOrder {
        NAME_ASC,
        DATE_DESC
    }

    /**
     * Lets shareMedia pick the DATA column and MIME type of what it shares.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO
    }

    /**
     * uri is null whenever the save failed, and message then says why.
     */
    public static final class SaveResult {
        public final String message;
        public final Uri uri;

        public SaveResult(Uri uri, String message) {
            this.uri = uri;
            this.message = message;
        }
    }

    /**
     * Holds the callback of the one deletion in progress; a new deleteMedia call replaces it. Each
     * report clears it so the callback fires once, and if the callback has been garbage collected
     * no report is made.
     */
    private static WeakReference<TextCallback> callbackRef;


    /**
     * Reports exactly once. onDeleted fires when the summed deleted row count equals the list
     * size, otherwise onMessage gives the shortfall. For example, 5 URIs with 3 rows deleted gives
     * "Unable to delete 2 media." An empty list compares 0 with 0 and reports success. An
     * exception can arrive after earlier URIs were already deleted.
     */
    public static void deleteMedia(Activity activity, List<Uri> uriList, TextCallback callback) {
        callbackRef = new WeakReference<>(callback);

        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
        try {
            int rows = 0;
            for (Uri imageUri : uriList) {
                // delete returns the rows removed, so a URI that matches nothing adds 0 and shows
                // up as a shortfall.
                rows += contentResolver.delete(imageUri, null, null);
            }

            if (rows == uriList.size()) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onDeleted();
                    callbackRef.clear();
                    callbackRef = null;
                }

            } else {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onMessage("Unable to delete " + (uriList.size() - rows) + " media.");
                    callbackRef.clear();
                    callbackRef = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Direct deletion failed; on Android 11+ ask the user to confirm the delete request
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    PendingIntent intent = MediaStore.createDeleteRequest(contentResolver, uriList);
                    // callbackRef stays set here, so the outcome is reported later by
                    // handleDeleteResult when it receives this 1234 code.
                    ActivityCompat.startIntentSenderForResult(activity, intent.getIntentSender(), 1234, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException se) {
                    se.printStackTrace();

                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onMessage(se.getMessage());
                        callbackRef.clear();
                        callbackRef = null;
                    }

                }

            } else {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onMessage(e.getMessage());
                    callbackRef.clear();
                    callbackRef = null;
                }

            }
        }

    }

    /**
     * Wraps the URI in a one-element list so the same reporting applies.
     */
    public static void deleteSingleMedia(Activity activity, Uri fileUri, TextCallback callback) {
        List<Uri> fileUriList = Collections.singletonList(fileUri);
        deleteMedia(activity, fileUriList, callback);
    }

    /**
     * Returns content URIs of images whose bucket is the last segment of folderName and whose path
     * contains folderName under Pictures or DCIM. Example: Album/Beach selects bucket Beach and
     * paths matching %Pictures/Album/Beach% or %DCIM/Album/Beach%.
     */
    public static List<Uri> queryImageUris(Context context, String folderName, String[] mimeTypeArray, SortOrder sortOrder) {
        List<Uri> imageUriList = new ArrayList<>();
        String[] projectionArray = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MIME_TYPE,
        };

        String folderPath;
        String path = File.separator;
        if (folderName.contains(path)) {
            String[] folderLevels = folderName.split(path);
            folderPath = folderLevels[folderLevels.length - 1];
        } else {
            folderPath = folderName;
        }

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? "
                + " AND (" + MediaStore.Images.Media.DATA + " LIKE ? "
                + " OR " + MediaStore.Images.Media.DATA + " LIKE ? )";


        String[] selectionArgs = new String[]{folderPath,
                "%" + Environment.DIRECTORY_PICTURES + path + folderName + "%",
                "%" + Environment.DIRECTORY_DCIM + path + folderName + "%"
        };


        String sortingSetting;
        if (sortOrder == SortOrder.NAME_ASC) {
            sortingSetting = MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC";
        } else {
            sortingSetting = MediaStore.Images.Media.DATE_ADDED + " DESC";
        }

        Cursor cursor = context.getApplicationContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionArray,
                selection,
                selectionArgs,
                sortingSetting);

        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

            Uri contentUri;
            long id;
            String mimeType;

            while (cursor.moveToNext()) {

                id = cursor.getLong(idColumn);
                mimeType = cursor.getString(mimeTypeColumn);

                contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Rows with a null or empty MIME type are skipped.
                if (mimeType != null && !mimeType.equals("")) {
                    if (mimeTypeArray != null && mimeTypeArray.length > 0) {
                        // Entries are matched as suffixes, e.g. jpeg matches image/jpeg; a row
                        // matching several entries is added once per match.
                        for (String extension : mimeTypeArray) {
                            if (mimeType.endsWith(extension)) {
                                imageUriList.add(contentUri);
                            }
                        }
                    } else {
                        // A null or empty filter keeps every row that has a MIME type.
                        imageUriList.add(contentUri);
                    }

                }
            }

            cursor.close();
        }

        return imageUriList;
    }

    /**
     * Returns the named file in the external cache directory, creating it empty if needed, or null
     * when creation returns false. getExternalCacheDir can return null when storage is
     * unavailable, which makes getPath throw.
     */
    public static File getCacheFile(Context context, String fileName) throws IOException {
        File file = null;

        File cacheDir = context.getExternalCacheDir();
        file = new File(cacheDir.getPath() + File.separator + fileName);
        if (!file.exists()) {
            if (!file.createNewFile()) {
                file = null;
            }
        }

        return file;
    }

    /**
     * Reports success only for RESULT_OK with request code 1234; any other pair, even an unrelated
     * request code, reports Permission Denied. to a pending callback, so pass only results of the
     * delete request.
     */
    public static void handleDeleteResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onDeleted();
                callbackRef.clear();
                callbackRef = null;
            }
        } else {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onMessage("Permission Denied.");
                callbackRef.clear();
                callbackRef = null;
            }
        }

    }

    /**
     * The extension after the last dot chooses format and MIME type ignoring case, e.g. Abc.PNG
     * gives PNG and image/png; a name with no dot or another extension throws. Directory failures
     * before Android 10 return a SaveResult with a null URI, while IO failures propagate.
     */
    public static SaveResult saveBitmap(Context context, Bitmap bitmap, String imageName, String folderName) throws IOException {
        SaveResult saveResult;
        long currentTime = System.currentTimeMillis();
        Uri imageUri = null;
        OutputStream out = null;

        String message;
        if (!imageName.contains(".")) {
            throw new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
        } else {
            String exTemp = imageName.substring(imageName.lastIndexOf("."));
            Bitmap.CompressFormat compressFormat;
            String mimeType;

            if (exTemp.equalsIgnoreCase(".jpg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
                mimeType = "image/jpeg";

            } else if (exTemp.equalsIgnoreCase(".jpeg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
                mimeType = "image/jpeg";

            } else if (exTemp.equalsIgnoreCase(".png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
                mimeType = "image/png";

            } else if (exTemp.equalsIgnoreCase(".webp")) {
                compressFormat = Bitmap.CompressFormat.WEBP;
                mimeType = "image/webp";

            } else {
                throw new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png or .webp");
            }

            File imageFile = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in
                // seconds.
                values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                // Keep the entry hidden from other apps until the image is written
                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // From here the image bytes go straight into the pending entry.
                out = context.getContentResolver().openOutputStream(imageUri);

            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        message = "PICTURES Directory not exist.";
                        String extStorageState = Environment.getExternalStorageState();

                        message += "\n Can't create PICTURES directory. External Storage is mounted: " + extStorageState.equals(Environment.MEDIA_MOUNTED);

                        // Returns before any stream is opened, so the bitmap is not recycled on
                        // this path.
                        return new SaveResult(null, message);
                    }
                }

                File folderDir = new File(dir, folderName);
                if (!folderDir.exists()) {
                    message = "\n" + folderName + " directory not exist.";

                    if (!folderDir.mkdirs()) {
                        message += "\n Can't create " + folderName + " directory to save image.";
                        return new SaveResult(null, message);
                    }
                }

                // An existing file with the same name is overwritten.
                imageFile = new File(folderDir, imageName);
                out = new FileOutputStream(imageFile);

            }

            try {
                // Quality 100 applies to JPEG and WEBP; PNG is lossless and ignores it.
                boolean saved = bitmap.compress(compressFormat, 100, out);
                if (saved) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        long sizeInBytes = new File(imageFile.getAbsolutePath()).length();

                        ContentValues values = new ContentValues(8);
                        values.put(MediaStore.Images.Media.TITLE, imageName);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
                        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                        values.put(MediaStore.Images.Media.SIZE, sizeInBytes);

                        // Before Android 10 the row is registered only after the file is written,
                        // with DATA pointing at it.
                        imageUri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        message = "Saved Successfully";

                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
                        values.put(MediaStore.Images. Media.IS_PENDING, 0);

                        // Clearing IS_PENDING publishes the entry; any count other than 1 is
                        // treated as failure and the URI is dropped.
                        final int update = context.getApplicationContext().getContentResolver().update(imageUri, values, null, null);

                        if (update == 1) {
                            message = "Saved Successfully";
                        } else {
                            message = "Error while update is_pending";
                            imageUri = null;
                        }

                    }

                } else {
                    message = "bitmap.compress is false";
                    // From Android 10 the hidden pending entry was inserted first; it is removed.
                    if (imageUri != null) {
                        context.getContentResolver().delete(imageUri, null, null);
                    }
                    imageUri = null;
                }


            } finally {
                // Runs on success and failure alike: the stream is closed and the caller's bitmap
                // is recycled, so it cannot be drawn afterwards.
                out.close();
                bitmap.recycle();

            }

            saveResult = new SaveResult(imageUri, message);

            return saveResult;
        }
    }

}
