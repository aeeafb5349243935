// Robolectric host parts, not the app: small in-memory stand-ins for the device's MediaStore
// (authority media) and Contacts (authority com.android.contacts) providers, which Robolectric
// lacks. Rows are kept as given; a row is picked by the id at the end of the URI and by a
// selection of the form "column=?" with one argument.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class HostProviders extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    /** Audio rows: insert, query by _data, update; getType gives the row's MIME type. */
    public static class Media extends HostProviders {
        @Override
        public String getType(Uri uri) {
            List<ContentValues> found = matching(uri, null, null);
            return found.isEmpty() ? null : found.get(0).getAsString("mime_type");
        }
    }

    /** Contacts: insert, query, and update of custom_ringtone alone; other columns are refused. */
    public static class Contacts extends HostProviders {
        @Override
        ContentValues kept(ContentValues values) {
            for (String column : values.keySet()) {
                if (!column.equals("custom_ringtone")) {
                    throw new IllegalArgumentException("Invalid column " + column);
                }
            }
            return values;
        }
    }

    ContentValues kept(ContentValues values) {
        return values;
    }

    List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            boolean byId = last == null || !last.matches("\\d+") || last.equals(row.getAsString("_id"));
            boolean bySelection = selection == null
                    || selectionArgs[0].equals(row.getAsString(selection.split("=")[0].trim()));
            if (byId && bySelection) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // sortOrder is ignored and rows come back in insertion order, unlike the device providers,
        // which sort by it.
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        Set<String> columns = new LinkedHashSet<>();
        columns.add("_id");
        for (ContentValues row : found) {
            columns.addAll(row.keySet());
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : found) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            row.putAll(kept(values));
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Refuses every delete, whereas the device providers remove the matching rows.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        // Contacts gives null for every URI here, while the device Contacts provider names a MIME
        // type.
        return null;
    }
}
