/*
 * A read-only content provider for apks in the app's upgrade folder. dir names the folder that
 * downloads go to, and uriFor turns a file there into a content uri under this app's authority.
 * openFile maps such a uri back to the file by its name. Query, insert, delete and update do
 * nothing, because the provider only opens files.
 */
package cn.m4399.operate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a downloaded upgrade apk to the package installer: from Android 7 an app's private files
 * reach other apps only through a content uri with a read grant.
 */
public class OpeFileProvider extends ContentProvider {
    /**
     * The authority is the package name plus this suffix and must match the provider's manifest
     * entry; OperateCenter.checkManifest reports a mismatch.
     */
    private static final String AUTHORITY_SUFFIX = ".operate.FileProvider";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The folder under the app's files dir that upgrade apks are downloaded to. */
    public static File dir(Context context) {
        return new File(context.getFilesDir(), "upgrade");
    }

    /** The content uri of an apk in the upgrade folder. */
    public static Uri uriFor(Context context, File apk) {
        // Only the file name goes into the uri, so the apk must sit directly in dir(context).
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .appendPath(apk.getName())
                .build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare here; the folder is resolved from getContext on each open.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as an apk, whatever its name.
        return APK_TYPE;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the folder's own files, by name, and only for reading.
        File apk = new File(dir(getContext()), new File(uri.getLastPathSegment()).getName());
        // The requested mode is ignored. A missing file throws FileNotFoundException to the
        // caller.
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
