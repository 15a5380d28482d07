// Stands in for the device's MediaStore provider (authority "media": images and video), which the
// Robolectric host does not have. Rows live in an in-memory SQLite table, files on disk under the
// context's files dir (files/media/<RELATIVE_PATH>/<DISPLAY_NAME>). Only the host registers it
// (tests: ShadowContentResolver.registerProviderInternal("media", ...)); never the app.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4;
    private static final String TABLE = "files";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Robolectric.setupContentProvider(MediaStoreProvider.class) finds no manifest entry and
        // passes no info; the provider checks incoming URIs (openFile) against its authority.
        if (info == null) {
            info = new ProviderInfo();
            info.exported = true;
        }
        if (info.authority == null) {
            info.authority = "media";
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // "*" is the volume: external, external_primary (MediaStore.getContentUri) or another.
        matcher.addURI("media", "*/images/media", IMAGES);
        matcher.addURI("media", "*/images/media/#", IMAGE_ID);
        matcher.addURI("media", "*/video/media", VIDEO);
        matcher.addURI("media", "*/video/media/#", VIDEO_ID);
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER, "
                        + MediaStore.MediaColumns.DATA + " TEXT, "
                        + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                        + MediaStore.MediaColumns.TITLE + " TEXT, "
                        + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                        + MediaStore.MediaColumns.BUCKET_ID + " INTEGER, "
                        + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                        + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER, "
                        + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, "
                        + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                        + MediaStore.MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, "
                        + MediaStore.MediaColumns.SIZE + " INTEGER, "
                        + MediaStore.MediaColumns.WIDTH + " INTEGER, "
                        + MediaStore.MediaColumns.HEIGHT + " INTEGER, "
                        + MediaStore.MediaColumns.DURATION + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
        return code;
    }

    private static int mediaType(int code) {
        return code <= IMAGE_ID ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    /** The caller's selection narrowed to the URI's media type and, for an item URI, its row id. */
    private static String where(int code, String selection) {
        String where = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        if (code == IMAGE_ID || code == VIDEO_ID) {
            where += " AND " + MediaStore.MediaColumns._ID + " = ?";
        }
        return selection == null || selection.trim().isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int code, String[] selectionArgs) {
        boolean item = code == IMAGE_ID || code == VIDEO_ID;
        int own = item ? 2 : 1;
        String[] args = new String[own + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(mediaType(code));
        if (item) {
            args[1] = String.valueOf(ContentUris.parseId(uri));
        }
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, own, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String where = where(code, selection);
        if (code == IMAGES || code == VIDEO) {
            // Pending rows stay hidden from listings until IS_PENDING is cleared.
            where = MediaStore.MediaColumns.IS_PENDING + " = 0 AND " + where;
        }
        return helper.getReadableDatabase().query(TABLE, projection, where, args(uri, code, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (code == IMAGES || code == VIDEO) {
            return code == IMAGES ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
        }
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code != IMAGES && code != VIDEO) {
            throw new UnsupportedOperationException("Insert into a collection, not " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis();
        File file;
        if (row.getAsString(MediaStore.MediaColumns.DATA) != null) {
            file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        } else {
            String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (relativePath == null) {
                relativePath = code == IMAGES ? "Pictures" : "Movies";
            }
            if (!relativePath.endsWith("/")) {
                relativePath += "/";
            }
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (name == null) {
                name = String.valueOf(now);
            }
            file = new File(new File(getContext().getFilesDir(), "media"), relativePath + name);
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        File parent = file.getParentFile();
        parent.mkdirs();
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        }
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(code));
        row.put(MediaStore.MediaColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        if (file.exists()) {
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        String where = where(code, selection);
        String[] args = args(uri, code, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        int rows = 0;
        try (Cursor c = db.query(TABLE, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                String[] id = {c.getString(0)};
                rows += db.update(TABLE, values, MediaStore.MediaColumns._ID + " = ?", id);
                // Like the device's scan on publish: the size follows the file that was written.
                File file = new File(c.getString(1));
                if (file.exists()) {
                    ContentValues size = new ContentValues();
                    size.put(MediaStore.MediaColumns.SIZE, file.length());
                    db.update(TABLE, size, MediaStore.MediaColumns._ID + " = ?", id);
                }
            }
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String where = where(code, selection);
        String[] args = args(uri, code, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = match(uri);
        if (code != IMAGE_ID && code != VIDEO_ID) {
            throw new FileNotFoundException("No single item: " + uri);
        }
        String path = null;
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{MediaStore.MediaColumns.DATA},
                where(code, null), args(uri, code, null), null, null, null)) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No row for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
