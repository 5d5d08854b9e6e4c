package com.calrolin.bdarenaconnector.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves the Uri of a picked image to a file path
 *
 */
public class BDUriHelper {

    private BDUriHelper() {
    }

    /**
     * @return The file path of a file:// Uri, or the data column of a content:// Uri; null if unknown
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries the path itself; any other scheme is asked through the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Null for an empty result; a provider without the data column throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
