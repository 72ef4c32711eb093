package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Test helper: a read-only media store for Robolectric.setupContentProvider; a query gets one row, filled column by column. */
public abstract class MediaStoreProvider extends ContentProvider {

    /** Whether the query of this uri (with these selection args) finds the row. */
    protected boolean hasRow(Uri uri, String[] args) {
        return true;
    }

    /** The row's value in the given column. */
    protected abstract Object value(Uri uri, String column);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (hasRow(uri, args)) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(uri, projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
