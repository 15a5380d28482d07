/*
 * Reads the MediaStore image and video tables through the content resolver and turns their rows
 * into picker models. loadImages and loadVideos scan every row of one table and fold each row
 * through addToAlbum into one Album per parent folder, counting items and keeping the latest added
 * date. loadImagesInBucket and loadVideosInBucket fetch the rows of a single bucket as MediaEntry
 * items. Each loader filters rows by MIME-type suffix, can mark URIs as requiring the original
 * file, and closes its cursor in finally. Any exception or error is printed and the list built so
 * far is returned, so callers get a possibly empty or partial list, never a throw.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.mediapicker.PhotoPicker;
import model.Album;
import model.MediaEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static loaders with no fields; each call opens and closes its own cursor, so calls
 * share no state and need no order.
 */
public class MediaLoader {

    /** Told when a media thumbnail cannot be loaded. */
    public interface ErrorListener extends picker.ui.MediaPickerListeners.ErrorListener {
    }

    /**
     * Picks the SQL ORDER BY: NAME_ASC sorts by a case-insensitive name, DATE_DESC by DATE_ADDED
     * newest first. A null order gives name sorting in loadImages but date sorting in the other
     * three loaders, because loadImages tests for DATE_DESC while the rest test for NAME_ASC.
     */
    public enum SortOrder {
        NAME_ASC,
        DATE_DESC;
    }

    /**
     * Builds one Album per image folder with its item count, latest added date and the URI of the
     * first row seen there. Extensions match as MIME suffixes, so {"jpeg","png"} keeps image/jpeg
     * and image/png rows; a null or empty array keeps every row that has a MIME type.
     */
    public static ArrayList<Album> loadImages(Context context, String[] extensions, PhotoPicker.MediaType mediaType, boolean original, SortOrder sortOrder) {
        ArrayList<Album> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri;

            // Album paths already created, kept alongside arrayList so addToAlbum can tell a new
            // folder from a known one.
            ArrayList<String> folderPaths = new ArrayList<String>();

            String[] columns = {MediaStore.Images.Media._ID
                    , MediaStore.MediaColumns.DATE_ADDED
                    , MediaStore.Images.Media.SIZE
                    , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                    , MediaStore.Images.ImageColumns.BUCKET_ID
                    , MediaStore.Images.Media.MIME_TYPE
                    , MediaStore.MediaColumns.DATA
                    , MediaStore.MediaColumns.DATA
            };

            // With DATE_DESC each folder's first row is its newest image, so that image's URI
            // becomes the album cover.
            String orderBy = sortOrder == SortOrder.DATE_DESC ? MediaStore.MediaColumns.DATE_ADDED + " DESC" : MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC";

            // A null cursor makes the next line throw, which the catch turns into an empty result.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns
                    , null, null, orderBy);
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
            // column, which also ends the load with an empty list.
            int COLUMN_INDEX_ID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int COLUMN_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int COLUMN_INDEX_BUCKET_DISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int COLUMN_INDEX_BUCKET_ID = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
            int COLUMN_MIME_TYPE = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            // Both indexes point at DATA, so path and data below always hold the same string.
            int COLUMN_PATH = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int COLUMN_DATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            // The getCount check keeps an empty cursor out of the do-while, and moveToFirst lets
            // the body run on row one before moveToNext is tried.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long albumId;
                Date updated;
                String bucket_name;
                int bucket_id;
                String path;
                String mime_type;
                String data;
                do {
                    albumId = cursor.getLong(COLUMN_INDEX_ID);
                    // DATE_ADDED is stored in seconds since the epoch; Date needs milliseconds,
                    // e.g. 1000 s becomes 1,000,000 ms.
                    updated = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(COLUMN_DATE_MODIFIED)));
                    bucket_name = cursor.getString(COLUMN_INDEX_BUCKET_DISPLAY_NAME);
                    bucket_id = cursor.getInt(COLUMN_INDEX_BUCKET_ID);
                    mime_type = cursor.getString(COLUMN_MIME_TYPE);
                    path = cursor.getString(COLUMN_PATH);
                    data = cursor.getString(COLUMN_DATA);

                    // Content URI built from the row id, e.g. id 42 appended to the images table
                    // URI; the file path is used only for grouping.
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumId);
                    // On Android 10 and later this asks MediaStore for the original bytes with
                    // location metadata kept; older versions keep the plain URI.
                    if (original && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.setRequireOriginal(uri);
                    }

                    // Rows without a MIME type are skipped even when no extension filter is set.
                    if (mime_type != null && !mime_type.equals("")) {
                        if (extensions != null && extensions.length > 0) {
                            for (String extension : extensions) {
                                // "image/jpeg".endsWith("jpeg") is true; addToAlbum runs once per
                                // matching suffix, so a row matching two suffixes is counted
                                // twice.
                                if (mime_type.endsWith(extension)) {
                                    addToAlbum(context, path, bucket_name, folderPaths, bucket_id, uri, updated, arrayList, mediaType, data, mime_type);
                                }
                            }
                        } else {
                            addToAlbum(context, path, bucket_name, folderPaths, bucket_id, uri, updated, arrayList, mediaType, data, mime_type);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            // cursor stays null when the query itself threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Same folder grouping as loadImages over the video table; it passes null as data and takes
     * the grouping path from DATA.
     */
    public static ArrayList<Album> loadVideos(Context context, String[] extensions, PhotoPicker.MediaType mediaType, boolean original, SortOrder sortOrder) {
        ArrayList<Album> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri;

            ArrayList<String> folderPaths = new ArrayList<String>();

            String[] columns = {
                    MediaStore.Video.Media._ID
                    , MediaStore.MediaColumns.DATE_ADDED
                    , MediaStore.Video.Media.SIZE
                    , MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
                    , MediaStore.Video.VideoColumns.BUCKET_ID
                    , MediaStore.Video.Media.MIME_TYPE
                    , MediaStore.MediaColumns.DATA
            };

            // Here any order other than NAME_ASC, including null, sorts by date newest first.
            String orderBy = sortOrder == SortOrder.NAME_ASC ? MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.MediaColumns.DATE_ADDED + " DESC";

            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns
                    , null, null, orderBy);

            // A null cursor from the query fails here and yields an empty list through the catch.
            int COLUMN_INDEX_ID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int COLUMN_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int COLUMN_INDEX_BUCKET_DISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int COLUMN_INDEX_BUCKET_ID = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);
            int COLUMN_MIME_TYPE = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int COLUMN_DATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long albumId;
                Date updated;
                String bucket_name;
                int bucket_id;
                String path;
                String mime_type;
                do {
                    albumId = cursor.getLong(COLUMN_INDEX_ID);
                    // Seconds to milliseconds, as in loadImages.
                    updated = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(COLUMN_DATE_MODIFIED)));
                    bucket_name = cursor.getString(COLUMN_INDEX_BUCKET_DISPLAY_NAME);
                    bucket_id = cursor.getInt(COLUMN_INDEX_BUCKET_ID);
                    mime_type = cursor.getString(COLUMN_MIME_TYPE);
                    // DATA supplies the file path that addToAlbum turns into the folder key.
                    path = cursor.getString(COLUMN_DATA);

                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, albumId);
                    if (original && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.setRequireOriginal(uri);
                    }

                    if (mime_type != null && !mime_type.equals("")) {
                        if (extensions != null && extensions.length > 0) {
                            for (String extension : extensions) {
                                if (mime_type.endsWith(extension)) {
                                    // Each Album keeps the MIME type of the first video row seen
                                    // in its folder.
                                    addToAlbum(context, path, bucket_name, folderPaths, bucket_id, uri, updated, arrayList, mediaType, null, mime_type);
                                }
                            }
                        } else {
                            addToAlbum(context, path, bucket_name, folderPaths, bucket_id, uri, updated, arrayList, mediaType, null, mime_type);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Folds one row into arrayList, keyed by the parent folder of path rather than by bucket_id,
     * so one bucket id may appear on several albums only if their folders differ. A null path
     * throws NullPointerException here, which the caller's catch turns into an early return with
     * the albums built so far.
     */
    private static void addToAlbum(Context context, String path, String bucket_name, ArrayList<String> folderPaths, int bucket_id, Uri uri, Date updated, ArrayList<Album> arrayList, PhotoPicker.MediaType mediaType, String data, String mime_type) {
        String folderPath;
        // For example "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera"; a path with no
        // slash goes into one shared "No_Name" folder.
        if (path.contains("/"))
            folderPath = path.substring(0, path.lastIndexOf("/"));
        else
            folderPath = "No_Name";

        // The bucket display name wins when present; otherwise the last folder segment, e.g.
        // "Camera", or the whole folder string when it has no slash.
        String album_name = null;
        if (folderPath.equals("No_Name")) {
            if (bucket_name != null)
                album_name = bucket_name;
            else
                album_name = folderPath;
        } else {
            if (bucket_name != null)
                album_name = bucket_name;
            else {
                if (folderPath.contains("/"))
                    album_name = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                else
                    album_name = folderPath;
            }
        }

        // The trailing slash gives the key "/sdcard/DCIM/Camera/", which is also the path stored
        // in the Album and compared below.
        String albumPath = folderPath + "/";
        if (!folderPaths.contains(albumPath)) {
            folderPaths.add(albumPath);
            // The first row of a folder fixes the album's bucket id, name, cover URI, date and
            // MIME type, starting the count at 1.
            arrayList.add(new Album(bucket_id, album_name, albumPath, uri, 1, updated, mime_type));
        } else {
            // Known folder: find the album with the same path, add one to its count and keep the
            // later of its date and this row's date.
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getPath().equals(albumPath)) {
                    arrayList.get(i).setCount(arrayList.get(i).getCount() + 1);
                    if (arrayList.get(i).getDate().before(updated))
                        arrayList.get(i).setDate(updated);
                }
            }
        }


    }

    /**
     * Lists the images of one bucket as MediaEntry items in the requested order, each with
     * duration 0, applying the same MIME suffix filter as the album loaders.
     */
    public static ArrayList<MediaEntry> loadImagesInBucket(Context context, int bucketId, String[] extensions, boolean original, SortOrder sortOrder) {
        ArrayList<MediaEntry> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = {
                    MediaStore.Images.Media._ID
                    , MediaStore.MediaColumns.DATE_ADDED
                    , MediaStore.Images.Media.SIZE
                    , MediaStore.Images.ImageColumns.BUCKET_ID
                    , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                    , MediaStore.MediaColumns.DISPLAY_NAME
                    , MediaStore.Images.Media.MIME_TYPE
                    , MediaStore.MediaColumns.DATA
            };
            // The selection argument must be text, so the int id is bound as its decimal string,
            // e.g. 17 becomes "17".
            String[] args = {"" + bucketId};

            // NAME_ASC sorts items by their file display name here, not by bucket name.
            String orderBy = sortOrder == SortOrder.NAME_ASC ? MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.MediaColumns.DATE_ADDED + " DESC";

            // The ? placeholder limits rows to the bucket whose id equals bucketId.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns
                    , MediaStore.Images.ImageColumns.BUCKET_ID + " = ? ", args, orderBy);

            int COLUMN_INDEX_ID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int COLUMN_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int COLUMN_DISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int COLUMN_MIME_TYPE = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            int COLUMN_DATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            if (cursor.getCount() > 0) {
                long id;
                Uri uri;
                Date updated;
                String display_name;
                String data;
                String mime_type;
                // A fresh cursor sits before row one, so moveToNext both advances and visits the
                // first row, and the loop stops after the last.
                while (cursor.moveToNext()) {
                    id = cursor.getLong(COLUMN_INDEX_ID);
                    updated = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(COLUMN_DATE_MODIFIED)));
                    display_name = cursor.getString(COLUMN_DISPLAY_NAME);
                    mime_type = cursor.getString(COLUMN_MIME_TYPE);
                    data = cursor.getString(COLUMN_DATA);

                    // Each entry gets a content URI from its row id, optionally marked as
                    // requiring the original below.
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    if (original && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.setRequireOriginal(uri);
                    }

                    if (mime_type != null && !mime_type.equals("")) {
                        if (extensions != null && extensions.length > 0) {
                            for (String extension : extensions) {
                                if (mime_type.endsWith(extension)) {
                                    // Same suffix rule as loadImages: one entry per matching
                                    // suffix.
                                    arrayList.add(new MediaEntry(id, uri, display_name, updated, 0, mime_type));
                                }
                            }
                        } else {
                            arrayList.add(new MediaEntry(id, uri, display_name, updated, 0, mime_type));
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            // The entries added before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Like loadImagesInBucket over the video table, but each MediaEntry also carries the row's
     * DURATION, which MediaStore gives in milliseconds.
     */
    public static ArrayList<MediaEntry> loadVideosInBucket(Context context, int bucketId, String[] extensions, boolean original, SortOrder sortOrder) {
        ArrayList<MediaEntry> arrayList = new ArrayList<>();
        ArrayList<String> folderPaths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String[] columns = {
                    MediaStore.Video.Media._ID
                    , MediaStore.MediaColumns.DATE_ADDED
                    , MediaStore.Video.Media.SIZE
                    , MediaStore.Video.VideoColumns.BUCKET_ID
                    , MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
                    , MediaStore.MediaColumns.DISPLAY_NAME
                    , MediaStore.Video.Media.MIME_TYPE
                    , MediaStore.MediaColumns.DATA
                    , MediaStore.Video.Media.DURATION
            };
            String[] args = {"" + bucketId};

            // Any order other than NAME_ASC, including null, sorts by date newest first.
            String orderBy = sortOrder == SortOrder.NAME_ASC ? MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.MediaColumns.DATE_ADDED + " DESC";

            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns
                    , MediaStore.Video.VideoColumns.BUCKET_ID + " = ? ", args, orderBy);

            int COLUMN_INDEX_ID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int COLUMN_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int COLUMN_DISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int COLUMN_MIME_TYPE = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
            int COLUMN_DATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // DURATION is fetched with getColumnIndexOrThrow, so a provider without it ends the
            // load with an empty list.
            int COLUMN_DURATION = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            if (cursor.getCount() > 0) {
                long id;
                Uri uri;
                Date updated;
                String display_name;
                String data;
                String mime_type;
                int duration;
                while (cursor.moveToNext()) {
                    id = cursor.getLong(COLUMN_INDEX_ID);
                    updated = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(COLUMN_DATE_MODIFIED)));
                    display_name = cursor.getString(COLUMN_DISPLAY_NAME);
                    mime_type = cursor.getString(COLUMN_MIME_TYPE);
                    data = cursor.getString(COLUMN_DATA);
                    duration = cursor.getInt(COLUMN_DURATION);

                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    // Same Android 10 original-file request as in the other loaders.
                    if (original && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.setRequireOriginal(uri);
                    }

                    // Rows with a null or empty MIME type are left out of the bucket list.
                    if (mime_type != null && !mime_type.equals("")) {
                        if (extensions != null && extensions.length > 0) {
                            for (String extension : extensions) {
                                if (mime_type.endsWith(extension)) {
                                    arrayList.add(new MediaEntry(id, uri, display_name, updated, duration, mime_type));
                                }
                            }
                        } else {
                            arrayList.add(new MediaEntry(id, uri, display_name, updated, duration, mime_type));
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            // Failures are printed and the entries gathered so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

}
