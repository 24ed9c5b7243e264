/*
 * Answers a content query about a single file with a one-row cursor; subclasses supply the size,
 * and the name defaults to the last path segment of the URI.
 */
package com.torreza;

import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

abstract class FileMetadataProvider extends ContentProvider {
    /**
     * Used when the caller passes no projection.
     */
    private static final String[] defaultColumns = {"_display_name", "_size", "_data"};
    
    protected abstract long getFileSize(Uri uri);

    protected String getFileName(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] cols, String selection, String[] selectionArgs,
            String sortOrder) {
        if (cols == null) {
            cols = defaultColumns;
        }
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Values follow the requested column order; "_data" also gets the file name, and unknown
        // columns get null so the row width matches the column count.
        for (String col : cols) {
            if ("_display_name".equals(col)) {
                row.add(getFileName(uri));
            } else if ("_size".equals(col)) {
                row.add(getFileSize(uri));
            } else if ("_data".equals(col)) {
                row.add(getFileName(uri));
            } else {
                row.add(null);
            }
        }
        return cursor;
    }

}
