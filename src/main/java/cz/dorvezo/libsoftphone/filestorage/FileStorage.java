package cz.dorvezo.libsoftphone.filestorage;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The app's file storage as Java code sees it. Storage type 0 is the MediaStore, 1 the app's own external storage
 * and 2 its private storage; {@code type} is the kind of file (see {@link FilePathManager}).
 */
public interface FileStorage {
    /** The authority of the app's FileProvider (declared in the manifest). */
    String FILE_PROVIDER_AUTHORITY = "cz.dorvezo.gui.softphone.fileprovider";

    String getBaseDirectory();

    void onContextInitialized();
    boolean isUserPendingMigration();
    boolean isMigrationInProgress();
    /**
     * The listener learns of the migration's progress and end.
     */
    void migrateExternalRecordings(List<DocumentFile> files, FileStorageManager.MigrationListener listener);

    /**
     * modeFlags are the Intent URI permission flags (read, write) given to ContentResolver.
     */
    void takePersistableUriPermission(List<Uri> uris, int modeFlags);
    void releasePersistableUriPermissions(List<Uri> uris, int modeFlags);
    void releaseAllPersistableUriPermissions();

    boolean isEmpty(File file);
    boolean mkDirs(File dir);
    File getFile(String name, int type, int storageType);

    /**
     * The overloads differ by source: a file, a URI, a stream or raw bytes; name, type and
     * storageType choose the destination.
     */
    Uri save(File src, int type, int storageType);
    Uri save(Uri srcUri, String name, int type, int storageType);
    Uri save(InputStream inputStream, String name, int type, int storageType);
    /**
     * These two write the URI's content into an already open stream; virtual files have their own
     * path, as they have no bytes of their own.
     */
    boolean save(Uri uri, FileOutputStream fileOutputStream);
    boolean saveVirtualFile(Uri uri, FileOutputStream fileOutputStream);
    Uri save(Bitmap bitmap, String fileName, int storageType);
    Uri save(byte[] data, String name, int type, int storageType);

    Uri saveToCache(Uri srcUri, String fileName);
    Uri saveToCache(File file, String fileName);
    File createCacheFile(String fileName);
    Uri saveToPrivateStorage(Uri srcUri, String fileName, int type);
    File createPrivateFile(String fileName, int type);

    Uri getUri(File file);
    InputStream getInputStream(Uri uri);
    FileOutputStream getOutputStream(Uri uri);

    /**
     * The name, type and storageType address a file as getFile does.
     */
    boolean delete(String name, int type, int storageType);
    boolean delete(File file);
    boolean deleteOnMediaStore(Uri uri);
}
