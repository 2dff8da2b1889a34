package com.zalvalor.Classes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Turns a Uri picked with ACTION_OPEN_DOCUMENT into a file-system path that can be opened
 * directly, e.g. as an SQLite database.
 */
public class PathUtil {

    /**
     * A file Uri gives its own path. Any other content (a document provider gives no readable
     * path) is copied into the app's cache folder under its display name, and that copy's path
     * is returned.
     *
     * @throws URISyntaxException when the Uri can be neither resolved nor read
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        String name = "picked_file";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                name = new File(cursor.getString(0)).getName();
        } catch (RuntimeException ignored) {
            // No display name; the default one is used.
        }

        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null)
                throw new IOException("No content");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException | RuntimeException e) {
            throw new URISyntaxException(uri.toString(), "Cannot read: " + e.getMessage());
        }
        return copy.getPath();
    }
}
