/*
 * Serves one fixed file, Image_1.jpg in the app's internal files directory, through a content URI
 * so that another app can open it for writing. LauncherActivity passes contentUri as the camera's
 * output when external storage is not mounted. Every URI resolves to that same file, and the row
 * operations do nothing.
 */
package com.ixdador.cascade.photo.frame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {

        private static final HashMap<String, String> mimeTypes = new HashMap<>();

        static {
                // getType matches these keys as suffixes of the whole URI string. Neither key is a
                // suffix of the other, so at most one of them can match.
                mimeTypes.put(".jpg", "image/jpeg");
                mimeTypes.put(".jpeg", "image/jpeg");
        }

        public static final Uri contentUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");

        @Override
        public boolean onCreate() {
                // Creates the empty file up front so openFile can find it; returning false on an
                // exception reports that the provider failed to start.
                try {

                        File file = new File(getContext().getFilesDir(), "Image_1.jpg");
                        if (!file.exists()) {
                                file.createNewFile();
                                getContext().getContentResolver().notifyChange(contentUri, null);
                        }
                        return true;
                } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                }
        }

        @Override
        public String getType(final Uri uri) {
                // A URI ending in .jpg or .jpeg gives image/jpeg; anything else gives null.
                final String path = uri.toString();

                for (final String extension : mimeTypes.keySet()) {
                        if (path.endsWith(extension)) {
                                return mimeTypes.get(extension);
                        }
                }
                return null;
        }

        /**
         * query, insert, update and delete are no-ops that return null or 0; only file access
         * works through this provider.
         */
        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
                return null;
        }

        @Override
        public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
                // The URI only feeds the error message and the mode is ignored, so the file is
                // always opened read-write.
                File file = new File(getContext().getFilesDir(), "Image_1.jpg");
                if (!file.exists()) {
                        throw new FileNotFoundException(uri.getPath());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues contentvalues) {
                return null;
        }

        @Override
        public int update(final Uri uri, final ContentValues contentvalues, final String s, final String[] as) {
                return 0;
        }

        @Override
        public int delete(final Uri uri, final String s, final String[] as) {
                return 0;
        }
}
