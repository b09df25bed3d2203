package cz.dorvezo.libsoftphone.filestorage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.MediaType;

import java.io.File;
import java.io.OutputStream;

/**
 * Rows of the MediaStore for files in the shared external storage. From Android Q a row is found by its name and
 * RELATIVE_PATH (e.g. "Pictures/App/Photos/"); before Q by its absolute path (DATA).
 */
public class MediaStoreManager {
    private static final Log LOG = new Log(MediaStoreManager.class);

    /** Makes an empty file in {@code baseDirName/relativeFolder}; its content URI, or null. */
    public Uri createMediaStoreFile(String displayName, String mimeType, String baseDirName, String relativeFolder) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // MediaStore keeps RELATIVE_PATH ending in a separator, so the same form must be used when
        // querying it.
        String relativePath = FilePathManager.constructPath(baseDirName, relativeFolder) + File.separator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            // Before Q the row only names its file by absolute path, so the folders are made here.
            File file = new File(getAbsolutePath(relativePath, displayName));
            FileUtil.makeParentDirs(file);
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        // Downloads has its own collection only from Q.
        Uri collection = Environment.DIRECTORY_DOWNLOADS.equals(baseDirName)
                ? getExternalStorageDownloadsUri() : getExternalStorageUri(MediaType.fromMimeType(mimeType));
        try {
            // Both a thrown error and a null from insert give null.
            return getContentResolver().insert(collection, values);
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
            return null;
        }
    }

    /** The content URI of the file of that name in that RELATIVE_PATH, or null when there is no such row. */
    public Uri getMediaStoreUri(String name, String relativePath, MediaType mediaType) {
        // Rows are looked for only in the collection of the media type.
        Uri collection = getExternalStorageUri(mediaType);
        String selection;
        String[] selectionArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The relative path must end in a separator, as it is stored.
            selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            selectionArgs = new String[] {name, relativePath};
        } else {
            selection = MediaStore.MediaColumns.DATA + "=?";
            selectionArgs = new String[] {getAbsolutePath(relativePath, name)};
        }
        try (Cursor cursor = getContentResolver().query(collection,
                new String[] {MediaStore.MediaColumns._ID}, selection, selectionArgs, null)) {
            // When several rows match, the first is taken.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }
        return null;
    }

    /** Copies the source into a new file; a failed copy removes the new row again. */
    public Uri saveToMediaStore(Uri srcUri, String name, String baseDirName, String targetFolder) {
        Uri uri = createMediaStoreFile(name, FileUtil.getMimeType(name), baseDirName, targetFolder);
        if (uri == null) {
            return null;
        }
        if (FileUtil.copy(srcUri, uri)) {
            return uri;
        }
        // Drops the row made above, so no empty file is left.
        deleteMediaStoreFile(uri, null, null);
        return null;
    }

    /** Writes the bitmap as a new picture; a failed write removes the new row again. */
    public Uri saveToMediaStore(Bitmap bitmap, String fileName, String targetFolder) {
        Uri uri = createMediaStoreFile(fileName, FileUtil.getMimeType(fileName),
                Environment.DIRECTORY_PICTURES, targetFolder);
        if (uri == null) {
            return null;
        }
        // "wt" truncates, so the file holds only this picture.
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri, "wt")) {
            // Quality 100; lossless formats ignore it.
            if (bitmap.compress(FileUtil.getCompressFormat(fileName), 100, outputStream)) {
                return uri;
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }
        deleteMediaStoreFile(uri, null, null);
        return null;
    }

    /** Deletes the row (or the rows of the collection that match) with its file; the number of rows deleted. */
    public int deleteMediaStoreFile(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Any error gives 0, as if nothing matched.
            return getContentResolver().delete(uri, selection, selectionArgs);
        } catch (Exception ex) {
            return 0;
        }
    }

    public Uri getExternalStorageDownloadsUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        }
        // Before Q, the Files collection stands in for Downloads.
        return MediaStore.Files.getContentUri("external");
    }

    public Uri getExternalStorageUri(MediaType mediaType) {
        switch (mediaType) {
            case IMAGE: return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case VIDEO: return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case AUDIO: return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Other types go to the Files collection.
            default: return MediaStore.Files.getContentUri("external");
        }
    }

    private static String getAbsolutePath(String relativePath, String name) {
        return FilePathManager.constructPath(Environment.getExternalStorageDirectory().getAbsolutePath(),
                relativePath, name);
    }

    private static ContentResolver getContentResolver() {
        return AndroidUtil.getContext().getContentResolver();
    }
}
