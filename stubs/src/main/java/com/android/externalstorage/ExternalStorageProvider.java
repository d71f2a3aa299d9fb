// Stand-in for Android's external-storage documents provider (authority com.android.externalstorage.documents),
// which belongs to the system: documents "primary:<path>" are files under Environment.getExternalStorageDirectory().
// It answers the documents protocol that DocumentFile and DocumentsContract speak (query, children, open, create,
// delete) and, like the system, only for documents inside a tree the app has taken a persistable grant on.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY = "primary:";
    private static final String EXTRA_URI = "uri";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : COLUMNS);
        try {
            File file = existing(DocumentsContract.getDocumentId(uri));
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    addRow(result, child);
                }
            } else {
                addRow(result, file);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeOf(existing(DocumentsContract.getDocumentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(existing(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(EXTRA_URI);
        Bundle out = new Bundle();
        try {
            File file = existing(DocumentsContract.getDocumentId(uri));
            if ("android:createDocument".equals(method)) {
                File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? created.mkdir() : created.createNewFile();
                if (!made) {
                    throw new IOException("cannot create " + created);
                }
                out.putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, idOf(created)));
            } else if (!"android:deleteDocument".equals(method) || !delete(file)) {
                throw new IOException("cannot " + method + " " + uri);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private static void addRow(MatrixCursor cursor, File file) {
        int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, idOf(file)).add(Document.COLUMN_MIME_TYPE, mimeOf(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length());
    }

    /** The file of a document that exists and lies in a tree the app holds a persisted grant on. */
    private File existing(String documentId) throws FileNotFoundException {
        boolean granted = false;
        for (UriPermission permission : getContext().getContentResolver().getPersistedUriPermissions()) {
            String tree = DocumentsContract.getTreeDocumentId(permission.getUri());
            granted |= AUTHORITY.equals(permission.getUri().getAuthority())
                    && (documentId.equals(tree) || documentId.startsWith(tree.endsWith("/") || tree.endsWith(":") ? tree : tree + "/"));
        }
        File file = new File(Environment.getExternalStorageDirectory(), documentId.substring(PRIMARY.length()));
        if (!granted || !documentId.startsWith(PRIMARY) || !file.exists()) {
            throw new FileNotFoundException((granted ? "no document " : "no grant on ") + documentId);
        }
        return file;
    }

    private static String mimeOf(File file) {
        return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    private static String idOf(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return PRIMARY + file.getAbsolutePath().substring(root.length()).replaceFirst("^/", "");
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            delete(child);
        }
        return file.delete();
    }
}
