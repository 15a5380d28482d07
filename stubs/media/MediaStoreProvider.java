// Stands in for the device's MediaStore provider (authority "media": images and video), which the
// Robolectric host does not have. Rows live in memory (no SQLite, so it runs where Robolectric has
// no native SQLite), files on disk under external storage (<RELATIVE_PATH>/<DISPLAY_NAME>), as on a device.
// Selections: column =, !=, <>, <, <=, >, >=, LIKE, IS [NOT] NULL with ? or literal values, joined by
// AND/OR and parentheses; sort orders: columns with optional COLLATE NOCASE and ASC/DESC.
// Only the host registers it (tests: ShadowContentResolver.registerProviderInternal("media", ...)); never the app.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4, THUMBNAILS = 5;
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;

    /**
     * Fewer columns than the device's MediaStore, which also has ORIENTATION and VOLUME_NAME among
     * others; naming any column outside this list in a projection, selection, sort order or values
     * throws "no such column" here.
     */
    static final List<String> COLUMNS = Arrays.asList(
            MediaStore.MediaColumns._ID, MEDIA_TYPE, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.IS_PENDING,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION);

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private long nextId = 1;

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
        // The device keeps no thumbnails for pictures it did not index itself: none here either.
        matcher.addURI("media", "*/images/thumbnails", THUMBNAILS);
        matcher.addURI("media", "*/video/thumbnails", THUMBNAILS);
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            // The device's provider also serves the audio, files and downloads collections; their
            // URIs end in this exception here.
            throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
        return code;
    }

    private static boolean isItem(int code) {
        return code == IMAGE_ID || code == VIDEO_ID;
    }

    private static int mediaType(int code) {
        return code <= IMAGE_ID ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    /** Rows of the URI's media type (and id, for an item URI) that the selection keeps. */
    private synchronized List<Map<String, Object>> select(Uri uri, int code, String selection, String[] args) {
        Selection where = selection == null || selection.trim().isEmpty() ? null : new Selection(selection, args);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (((Number) row.get(MEDIA_TYPE)).intValue() == mediaType(code)
                    && (!isItem(code) || ((Number) row.get(MediaStore.MediaColumns._ID)).longValue() == ContentUris.parseId(uri))
                    && (where == null || where.matches(row))) {
                out.add(row);
            }
        }
        return out;
    }

    private static void checkColumns(Iterable<String> names) {
        for (String name : names) {
            if (!COLUMNS.contains(name)) {
                throw new IllegalArgumentException("no such column: " + name);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (code == THUMBNAILS) {
            return new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
        }
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        checkColumns(Arrays.asList(columns));
        List<Map<String, Object>> found = select(uri, code, selection, selectionArgs);
        if (!isItem(code)) {
            // Pending rows stay hidden from listings until IS_PENDING is cleared.
            found.removeIf(row -> compare(row.get(MediaStore.MediaColumns.IS_PENDING), 0, false) != 0);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            found.sort(order(sortOrder));
        }
        MatrixCursor cursor = new MatrixCursor(columns, found.size());
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (!isItem(code)) {
            return code == IMAGES ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
        }
        List<Map<String, Object>> found = select(uri, code, null, null);
        return found.isEmpty() ? null : (String) found.get(0).get(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (isItem(code)) {
            throw new UnsupportedOperationException("Insert into a collection, not " + uri);
        }
        Map<String, Object> row = new HashMap<>();
        for (String column : COLUMNS) {
            row.put(column, null);
        }
        if (values != null) {
            checkColumns(values.keySet());
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        long now = System.currentTimeMillis();
        File file;
        if (row.get(MediaStore.MediaColumns.DATA) != null) {
            file = new File(row.get(MediaStore.MediaColumns.DATA).toString());
        } else {
            Object relative = row.get(MediaStore.MediaColumns.RELATIVE_PATH);
            String relativePath = relative != null ? relative.toString() : code == IMAGES ? "Pictures" : "Movies";
            if (!relativePath.endsWith("/")) {
                relativePath += "/";
            }
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            Object name = row.get(MediaStore.MediaColumns.DISPLAY_NAME);
            // Two inserts with the same folder and name share one file here; the device's
            // MediaStore makes the second name unique, for example "photo (1).jpg".
            file = new File(Environment.getExternalStorageDirectory(), relativePath + (name != null ? name : String.valueOf(now)));
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        File parent = file.getParentFile();
        parent.mkdirs();
        row.putIfAbsent(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        if (values == null || !values.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        }
        row.putIfAbsent(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        row.putIfAbsent(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        row.putIfAbsent(MediaStore.MediaColumns.IS_PENDING, 0);
        row.put(MEDIA_TYPE, mediaType(code));
        row.put(MediaStore.MediaColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        if (file.exists()) {
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        long id;
        synchronized (this) {
            id = nextId++;
            row.put(MediaStore.MediaColumns._ID, id);
            rows.add(row);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        checkColumns(values.keySet());
        List<Map<String, Object>> found = select(uri, code, selection, selectionArgs);
        synchronized (this) {
            for (Map<String, Object> row : found) {
                // Values are copied as given: a new RELATIVE_PATH or DISPLAY_NAME neither moves
                // the file nor changes DATA, whereas the device's MediaStore moves the file to
                // match.
                for (String key : values.keySet()) {
                    row.put(key, values.get(key));
                }
                // Like the device's scan on publish: the size follows the file that was written.
                File file = new File(row.get(MediaStore.MediaColumns.DATA).toString());
                // Only SIZE follows the file; WIDTH, HEIGHT and DURATION keep what the caller set,
                // whereas the device's scan reads them from the file.
                if (file.exists()) {
                    row.put(MediaStore.MediaColumns.SIZE, file.length());
                }
            }
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<Map<String, Object>> found = select(uri, code, selection, selectionArgs);
        synchronized (this) {
            for (Map<String, Object> row : found) {
                new File(row.get(MediaStore.MediaColumns.DATA).toString()).delete();
                rows.remove(row);
            }
        }
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = match(uri);
        List<Map<String, Object>> found = isItem(code) ? select(uri, code, null, null) : new ArrayList<>();
        if (found.isEmpty()) {
            throw new FileNotFoundException("No row for " + uri);
        }
        File file = new File(found.get(0).get(MediaStore.MediaColumns.DATA).toString());
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    // ---- the small part of SQL that selections and sort orders use ----

    /** Compares like SQLite: NULL first, numbers by value, text by characters (NOCASE: ignoring ASCII case). */
    static int compare(Object a, Object b, boolean nocase) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Double x = number(a), y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return Double.compare(x, y);
        }
        String s = a.toString(), t = b.toString();
        // toLowerCase also folds non-ASCII letters, so "É" and "é" sort as equal under NOCASE
        // here, while SQLite's NOCASE keeps them apart.
        return nocase ? s.toLowerCase(Locale.ROOT).compareTo(t.toLowerCase(Locale.ROOT)) : s.compareTo(t);
    }

    private static Double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? 1d : 0d;
        }
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> all = null;
        for (String term : sortOrder.split(",")) {
            String[] words = term.trim().split("\\s+");
            String column = words[0];
            checkColumns(Arrays.asList(column));
            boolean nocase = false, desc = false;
            for (int i = 1; i < words.length; i++) {
                if (words[i].equalsIgnoreCase("NOCASE")) {
                    nocase = true;
                } else if (words[i].equalsIgnoreCase("DESC")) {
                    desc = true;
                }
            }
            final boolean ci = nocase;
            Comparator<Map<String, Object>> one = (p, q) -> compare(p.get(column), q.get(column), ci);
            if (desc) {
                one = one.reversed();
            }
            all = all == null ? one : all.thenComparing(one);
        }
        return all;
    }

    /** A parsed WHERE clause: or := and (OR and)*; and := cond (AND cond)*; cond := ( or ) | column op value. */
    static final class Selection {
        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(\\(|\\)|<=|>=|<>|!=|==|=|<|>|\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z_0-9]*)");
        private final List<String> tokens = new ArrayList<>();
        private final String[] args;
        private int pos;
        private int argPos;
        private final Node root;

        interface Node {
            boolean test(Map<String, Object> row);
        }

        Selection(String selection, String[] args) {
            this.args = args == null ? new String[0] : args;
            Matcher m = TOKEN.matcher(selection);
            int at = 0;
            while (m.find(at) && m.start() == at) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (!selection.substring(at).trim().isEmpty()) {
                throw new IllegalArgumentException("Cannot read selection at: " + selection.substring(at));
            }
            root = or();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("Cannot read selection at: " + tokens.get(pos));
            }
        }

        boolean matches(Map<String, Object> row) {
            return root.test(row);
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Selection ends early");
            }
            return tokens.get(pos++);
        }

        private Node or() {
            Node left = and();
            while (peek().equalsIgnoreCase("OR")) {
                next();
                Node a = left, b = and();
                left = row -> a.test(row) || b.test(row);
            }
            return left;
        }

        private Node and() {
            Node left = cond();
            while (peek().equalsIgnoreCase("AND")) {
                next();
                Node a = left, b = cond();
                left = row -> a.test(row) && b.test(row);
            }
            return left;
        }

        private Object value() {
            String t = next();
            if (t.equals("?")) {
                if (argPos >= args.length) {
                    throw new IllegalArgumentException("Too few selection arguments");
                }
                return args[argPos++];
            }
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            if (t.equalsIgnoreCase("NULL")) {
                return null;
            }
            // Any other bare word fails here with NumberFormatException, such as the second column
            // in "date_modified > date_added", where SQLite would compare the two columns.
            return Double.valueOf(t);
        }

        private Node cond() {
            if (peek().equals("(")) {
                next();
                Node inner = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("Missing )");
                }
                return inner;
            }
            // The left side must be a listed column: "? = column" or "1 = 1", which SQLite
            // accepts, throw "no such column" here.
            String column = next();
            checkColumns(Arrays.asList(column));
            String op = next().toUpperCase(Locale.ROOT);
            if (op.equals("IS")) {
                boolean not = peek().equalsIgnoreCase("NOT");
                if (not) {
                    next();
                }
                if (!next().equalsIgnoreCase("NULL")) {
                    throw new IllegalArgumentException("IS takes NULL");
                }
                return row -> (row.get(column) == null) != not;
            }
            boolean not = op.equals("NOT");
            if (not) {
                op = next().toUpperCase(Locale.ROOT);
            }
            Object value = value();
            switch (op) {
                case "LIKE": {
                    Pattern like = like(String.valueOf(value));
                    return row -> row.get(column) != null && like.matcher(row.get(column).toString()).matches() != not;
                }
                case "=":
                case "==":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) == 0;
                case "!=":
                case "<>":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) != 0;
                case "<":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) < 0;
                case "<=":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) <= 0;
                case ">":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) > 0;
                case ">=":
                    return row -> row.get(column) != null && value != null && compare(row.get(column), value, false) >= 0;
                // BETWEEN and GLOB, which SQLite accepts, end here as unknown operators; IN fails
                // earlier, when its "(" is read as a value.
                default:
                    throw new IllegalArgumentException("Unknown operator " + op);
            }
        }

        /** SQLite LIKE: % any run, _ one character, ASCII case ignored. */
        private static Pattern like(String pattern) {
            // SQLite's ESCAPE clause is not read: a trailing ESCAPE makes the Selection
            // constructor throw "Cannot read selection at: ESCAPE".
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                if (c == '%') {
                    regex.append(".*");
                } else if (c == '_') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
    }
}
