/*
 * Routes file creation, lookup, saving, deletion and URI resolution across three storage kinds
 * chosen by an int: 0 goes through the MediaStore, while 1 and 2 use plain directories resolved by
 * FilePathManager, with 2 also falling back to the cache and private-data folders on lookup. A
 * lazily built singleton holds one FilePathManager, one MediaStoreManager and one FilesMigration,
 * and hands itself out as two views: the public FileStorage and the package-level
 * FileStorageNative, which works on raw paths and file descriptors. For most per-file operations,
 * isExternalStorageFile decides whether MediaStore calls or java.io.File calls are used. Migration
 * requests are delegated to FilesMigration, and MigrationListener turns WorkManager updates into
 * progress and completion callbacks.
 */
package cz.dorvezo.libsoftphone.filestorage;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.MediaType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class FileStorageManager implements FileStorage, FileStorageNative {
    
    //------------------------------------------------------------------------------------------------------------------
    //region: Static vars
    private static final Log LOG = new Log(FileStorageManager.class);
    /**
     * Built on the first getInstance call and kept for the life of the process; both get and
     * getNative hand out this same object.
     */
    private static FileStorageManager instance;

    /**
     * Public entry point that exposes only the FileStorage view of the shared instance.
     */
    public static FileStorage get() {
        return getInstance();
    }

    /**
     * Package-level entry point to the same instance, typed so that only the path- and
     * descriptor-based native calls are visible.
     */
    static FileStorageNative getNative() {
        return getInstance();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers, each with its own
     * helper objects.
     */
    private static synchronized FileStorageManager getInstance() {
        if (instance == null) {
            instance = new FileStorageManager();
        }
        return instance;
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    private FilePathManager mFilePathManager;
    private MediaStoreManager mMediaStoreManager;
    private FilesMigration mFilesMigration;

    /**
     * The three helpers are created once here and never reassigned, so every call shares the same
     * path, MediaStore and migration state.
     */
    private FileStorageManager() {
        this.mFilePathManager = new FilePathManager();
        this.mMediaStoreManager = new MediaStoreManager();
        this.mFilesMigration = new FilesMigration();
    }

    //------------------------------------------------------------------------------------------------------------------
    //region: Native methods & directories
    @Override
    public int openFileNative(String filePath, boolean createIfNotExist) {
        // Returns -1 when the file is missing and creation was not requested. Otherwise it
        // resolves a content URI, creating the file through createNative if needed, and asks
        // FileUtil for an "rw" descriptor.
        File file = new File(filePath);

        Uri uri;
        if (!file.exists()) {
            if (!createIfNotExist) {
                return -1;
            }
            uri = createNative(file);
        } else {
            uri = getUri(file);
        }
        int fileDescriptor = FileUtil.getNativeFileDescriptor(uri, "rw");
        // When opening fails and the file is empty or missing (size 0, or -2 for missing), the
        // file is removed so that a failed open leaves no empty file behind. A pre-existing empty
        // file that fails to open is removed as well.
        if (fileDescriptor == -1 && getFileSizeNative(filePath) <= 0) {
            delete(file);
        }
        return fileDescriptor;
    }
    
    
    @Override
    public boolean deleteFileNative(String filePath) {
        return delete(new File(filePath));
    }
    
    @Override
    public int getFileSizeNative(String filePath) {
        // -2 marks a missing file, which keeps it apart from a real size of 0.
        File file = new File(filePath);
        if (!file.exists()) {
            return -2;
        }
        int fileSize;
        // Prefers the size reported by the content resolver for the file's URI. Any failure,
        // including a null URI or an unopenable provider, falls back to File.length.
        try (ParcelFileDescriptor descriptor = AndroidUtil.getContext()
                .getContentResolver().openFileDescriptor(getUri(file), "r")) {
            fileSize = (int) descriptor.getStatSize();
        } catch (Exception ex) {
            fileSize = (int) file.length();
        }
        return fileSize;
    }

    /**
     * External-storage paths are created as MediaStore entries, using the MIME type derived from
     * the name, the base external directory's name and the target folder under it. Other paths are
     * created on disk after their parent folders. Null means no base directory matched, the file
     * already existed, or creation threw.
     */
    private Uri createNative(File file) {
        if (isExternalStorageFile(file)) {
            FilePathManager.ExternalDirectory externalDirectory = mFilePathManager.getBaseExternalDirectory(file);
            if (externalDirectory == null) {
                return null;
            }
            return mMediaStoreManager.createMediaStoreFile(
                    file.getName(), FileUtil.getMimeType(file.getName()),
                    externalDirectory.getName(), mFilePathManager.getExternalTargetFolder(file));
        } else {
            try {
                FileUtil.makeParentDirs(file);
                if (file.createNewFile()) {
                    return getUri(file);
                }
            } catch (Exception ex) { }
        }
        return null;
    }

    /**
     * The directory getters below return FilePathManager's values unchanged; this class adds no
     * path logic of its own.
     */
    @Override
    public String getBaseDirectory() {
        return mFilePathManager.getBaseDirectory();
    }

    @Override
    public String getAppFilesDirectory() {
        return mFilePathManager.getAppFilesDirectory();
    }

    @Override
    public String getUploadsDirectory() {
        return mFilePathManager.getUploadsDirectory();
    }

    @Override
    public String getDownloadsDirectory() {
        return mFilePathManager.getDownloadsDirectory();
    }

    @Override
    public String getCacheDirectory() {
        return mFilePathManager.getCacheDirectory();
    }

    @Override
    public String getPrivateDataDirectory() {
        return mFilePathManager.getPrivateDataDirectory();
    }

    @Override
    public String getPrivateTempDirectory() {
        return mFilePathManager.getPrivateTempDirectory();
    }

    @Override
    public String getSharedDirectory(String packageName) {
        return mFilePathManager.getSharedDirectory(packageName);
    }

    @Override
    public String getRecordingDirectory(boolean isEncrypted) {
        return mFilePathManager.getRecordingDirectory(isEncrypted);
    }

    @Override
    public String getStorageDirectory(int type, MediaType mediaType, int storageType) {
        return mFilePathManager.getStorageDirectory(type, mediaType, storageType);
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Migration
    @Override
    public void onContextInitialized() {
        // Runs FilesMigration's internal legacy-file migration at the point the context becomes
        // available.
        mFilesMigration.migrateInternalLegacyFiles();
    }

    @Override
    public boolean isUserPendingMigration() {
        return mFilesMigration.isUserPendingMigration();
    }

    @Override
    public boolean isMigrationInProgress() {
        return mFilesMigration.isMigrationInProgress(null);
    }

    /**
     * Hands the chosen documents and the listener to FilesMigration, which reports back through
     * the listener's onChanged.
     */
    @Override
    public void migrateExternalRecordings(List<DocumentFile> files, MigrationListener listener) {
        mFilesMigration.migrateExternalRecordings(files, listener);
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Persistable uri permission(s)
    @Override
    public void takePersistableUriPermission(List<Uri> uris, int modeFlags) {
        // Each URI is tried on its own. A SecurityException is logged at info level and the loop
        // moves on, so one URI without a grant does not block the rest.
        for (Uri uri : uris) {
            try {
                AndroidUtil.getContext().getContentResolver().takePersistableUriPermission(uri, modeFlags);
            } catch (SecurityException ex) {
                LOG.info(ex.getMessage());
            }
        }
    }

    @Override
    public void releasePersistableUriPermissions(List<Uri> uris, int modeFlags) {
        // Same per-URI handling as takePersistableUriPermission; a failure on one URI is logged
        // and skipped.
        final ContentResolver contentResolver = AndroidUtil.getContext().getContentResolver();
        for (Uri uri : uris) {
            try {
                contentResolver.releasePersistableUriPermission(uri, modeFlags);
            } catch (SecurityException ex) {
                LOG.info(ex.getMessage());
            }
        }
    }

    @Override
    public void releaseAllPersistableUriPermissions() {
        final ContentResolver contentResolver = AndroidUtil.getContext().getContentResolver();
        // Every persisted grant the resolver reports is released with both read and write flags,
        // whatever mode it was originally taken with.
        List<UriPermission> persistedPermissionUris = contentResolver.getPersistedUriPermissions();

        for (UriPermission permissionUri : persistedPermissionUris) {
            try {
                contentResolver.releasePersistableUriPermission(permissionUri.getUri(),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ex) {
                LOG.info(ex.getMessage());
            }
        }
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Utils
    @Override
    public boolean isEmpty(File file) {
        // A null file counts as empty. The size comes from the file's URI first, and a negative
        // result (-1 from getFileSize) falls back to File.length. Example: an unreadable URI for a
        // 0-byte file gives -1, then 0, so the result is true.
        if (file == null) {
            return true;
        }
        long fileSize = getFileSize(getUri(file));
        if (fileSize < 0) {
            fileSize = file.length();
        }
        return fileSize <= 0;
    }

    /**
     * Static so callers can size any URI without the instance. The descriptor is closed by
     * try-with-resources, and any exception, such as a null URI or a missing provider entry,
     * yields -1.
     */
    public static long getFileSize(Uri uri) {
        try (ParcelFileDescriptor descriptor = AndroidUtil.getContext()
                .getContentResolver().openFileDescriptor(uri, "r")) {
            return descriptor.getStatSize();
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public boolean mkDirs(File dir) {
        // An existing directory counts as success before any MediaStore work is done.
        if (dir.exists()) {
            return true;
        }
        // For MediaStore-backed folders, a placeholder file whose extension matches the folder's
        // media type is created inside the target relative path and its entry is deleted straight
        // away. Success is reported once the creation returned a URI, whatever the deletion
        // returned.
        if (isExternalStorageFile(dir)) {
            FilePathManager.ExternalDirectory externalDirectory = mFilePathManager.getBaseExternalDirectory(dir);
            if (externalDirectory == null) {
                return false;
            }
            String targetRelativePath = mFilePathManager.getExternalTargetFolder(dir);
            String fileName;
            switch (externalDirectory.getMediaType()) {
                case IMAGE: fileName = "emptyfile.jpg"; break;
                case VIDEO: fileName = "emptyfile.mp4"; break;
                case AUDIO: fileName = "emptyfile.wav"; break;
                case TEXT: fileName = "emptyfile.txt"; break;
                case APPLICATION: fileName = "emptyfile.pdf"; break;
                // Media types without a placeholder extension cannot be prepared this way, so
                // false is returned.
                default: return false;
            }
            Uri uri = mMediaStoreManager.createMediaStoreFile(
                    fileName, FileUtil.getMimeType(fileName),
                    externalDirectory.getName(), targetRelativePath);
            if (uri != null) {
                deleteOnMediaStore(uri);
                return true;
            }
        } else {
            // Paths outside external storage use File.mkdirs, which also creates missing parents.
            return dir.mkdirs();
        }
        return false;
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Create
    private Uri create(String fileName, int type, int storageType) {
        // Storage type 0 is backed by the MediaStore
        if (storageType == 0) {
            // MediaStore entries are placed under the base external directory chosen for this type
            // and name, in the target folder that FilePathManager gives for the type.
            FilePathManager.ExternalDirectory externalDirectory =
                    mFilePathManager.getBaseExternalDirectory(type, fileName);
            if (externalDirectory == null) {
                return null;
            }
            return mMediaStoreManager.createMediaStoreFile(
                    fileName, FileUtil.getMimeType(fileName),
                    externalDirectory.getName(), mFilePathManager.getTargetFolder(type, storageType));
        }
        MediaType mediaType = FileUtil.getMediaType(fileName);
        File file = new File(mFilePathManager.getStorageDirectory(type, mediaType, storageType), fileName);
        FileUtil.makeParentDirs(file);
        try {
            if (file.createNewFile()) {
                return getUri(file);
            }
        } catch (Exception ex) { }
        return null;
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Get
    @Override
    public File getFile(String name, int type, int storageType) {
        // Lookup depends on storageType. Values other than 0, 1 and 2 fall through the switch and
        // give null.
        MediaType mediaType = FileUtil.getMediaType(name);
        String relativePath = mFilePathManager.getTargetFolder(type, storageType);
        switch (storageType) {
            case 0: {
                String mediaExternalRelativePath = mFilePathManager.getMediaStoreRelativePath(name, type);

                // A MediaStore match alone is not enough: the file must also exist at the
                // storage-directory path, because a File is returned rather than the URI.
                Uri uri = mMediaStoreManager.getMediaStoreUri(name, mediaExternalRelativePath, mediaType);
                if (uri != null) {
                    File file = new File(mFilePathManager.getStorageDirectory(type, mediaType, 0), name);
                    if (file.exists()) {
                        return file;
                    }
                }
                break;
            }
            case 2: {
                File file = new File(mFilePathManager.getStorageDirectory(type, mediaType, 2), name);
                if (file.exists()) {
                    return file;
                }
                // Fall back to the cache directory
                file = new File(FilePathManager.constructPath(mFilePathManager.getCacheDirectory(), name));
                if (file.exists()) {
                    return file;
                }
                // Fall back to the target folder inside the private data directory
                file = new File(FilePathManager.constructPath(mFilePathManager.getPrivateDataDirectory(), relativePath, name));
                if (file.exists()) {
                    return file;
                }
                break;
            }
            case 1: {
                File file = new File(mFilePathManager.getStorageDirectory(type, mediaType, 1), name);
                if (file.exists()) {
                    return file;
                }
                break;
            }
        }
        return null;
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Save
    @Override
    public Uri save(File src, int type, int storageType) {
        // Delegates to the URI overload, using the source file's own name as the destination name.
        return save(getUri(src), src.getName(), type, storageType);
    }

    @Override
    public synchronized Uri save(Uri srcUri, String name, int type, int storageType) {
        // MediaStore saves copy straight from the source URI into a new MediaStore entry, with no
        // create-then-copy step.
        if (storageType == 0) {
            FilePathManager.ExternalDirectory externalDirectory =
                    mFilePathManager.getBaseExternalDirectory(type, name);
            if (externalDirectory == null) {
                return null;
            }
            return mMediaStoreManager.saveToMediaStore(srcUri, name, externalDirectory.getName(),
                    mFilePathManager.getTargetFolder(type, storageType));
        }
        
        // create returns null when a file of that name already exists, so non-MediaStore saves
        // never overwrite; they return null instead.
        Uri dstUri = create(name, type, storageType);
        if (dstUri == null) {
            return null;
        }
        
        if (FileUtil.copy(srcUri, dstUri)) {
            return dstUri;
        } else {
            // A failed copy removes the destination by looking it up again through getFile, so no
            // partial file is left in place.
            delete(name, type, storageType);
        }
        return null;
    }

    @Override
    public synchronized Uri save(InputStream inputStream, String name, int type, int storageType) {
        // Unlike the URI overload, storage type 0 also goes through create, and the new entry is
        // then filled through its output stream. The caller keeps ownership of inputStream, which
        // is not closed here; only the output stream is closed.
        Uri uri = create(name, type, storageType);
        if (uri == null) {
            return null;
        }
        try (OutputStream outputStream = getOutputStream(uri)) {
            if (FileUtil.copy(inputStream, outputStream)) {
                return uri;
            }
            // Runs only when the copy reported failure, removing the destination that create just
            // made.
            delete(name, type, storageType);
        } catch (IOException ex) { }
        return null;
    }
    
    @Override
    public synchronized boolean save(Uri uri, FileOutputStream fileOutputStream) {
        // Copies the URI's content into the caller's stream. The input stream is closed here but
        // the caller's FileOutputStream is left open, and any exception yields false.
        if (uri == null || fileOutputStream == null) {
            return false;
        }
        try (InputStream inputStream = getInputStream(uri)) {
            return FileUtil.copy(inputStream, fileOutputStream);
        } catch (Exception ex) { }
        return false;
    }
    
	@Override
    public synchronized boolean saveVirtualFile(Uri uri, FileOutputStream fileOutputStream) {
        if (uri == null || fileOutputStream == null) {
            return false;
        }
        try (InputStream inputStream = getInputStreamForVirtualFile(uri)) {
            return FileUtil.copy(inputStream, fileOutputStream);
        } catch (Exception ex) { }
        return false;
    }

    @Override
    public synchronized Uri save(Bitmap bitmap, String fileName, int storageType) {
        // Bitmaps always use type 0 for the target folder and IMAGE as the media type for the
        // directory lookup.
        if (storageType == 0) {
            return mMediaStoreManager.saveToMediaStore(bitmap, fileName,
                    mFilePathManager.getTargetFolder(0, storageType));
        } else {
            File file = new File(mFilePathManager.getStorageDirectory(0, MediaType.IMAGE, storageType), fileName);
            FileUtil.makeParentDirs(file);
            try {
                // savePhoto runs only if createNewFile succeeded. A file that already exists is
                // therefore never overwritten and yields null; a file created here that the photo
                // failed to fill is removed.
                if (file.createNewFile()) {
                    if (FileUtil.savePhoto(bitmap, file)) {
                        return getUri(file);
                    }
                    file.delete();
                }
            } catch (Exception exception) {
                // An exception from creating or writing the file yields null.
                return null;
            }
        }
        return null;
    }

    @Override
    public Uri save(byte[] data, String name, int type, int storageType) {
        // Wraps the array in a stream and uses the stream overload, so the same create, copy and
        // delete-on-failure steps apply.
        return save(new ByteArrayInputStream(data), name, type, storageType);
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Save 'temporary' file(s)
    @Override
    public synchronized Uri saveToCache(Uri srcUri, String fileName) {
        // createCacheFile replaces any earlier cache file of that name, so repeated saves
        // overwrite. If creation fails, getUri(null) gives a null destination URI.
        Uri dstUri = getUri(createCacheFile(fileName));

        if (FileUtil.copy(srcUri, dstUri)) {
            return dstUri;
        }
        return null;
    }

    @Override
    public synchronized Uri saveToCache(File file, String fileName) {
        // File-to-file variant of the cache save; on success the URI is resolved only after the
        // copy.
        File dstFile = createCacheFile(fileName);

        if (FileUtil.copy(file, dstFile)) {
            return getUri(dstFile);
        }
        return null;
    }

    @Override
    public File createCacheFile(String fileName) {
        // Unlike create and createPrivateFile, an existing file of the same name is deleted first,
        // so a cache path can always be created again.
        File file = new File(FilePathManager.constructPath(mFilePathManager.getCacheDirectory(), fileName));
        if (file.exists()) {
            file.delete();
        }
        FileUtil.makeParentDirs(file);
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (Exception ex) { }
        return null;
    }

    @Override
    public synchronized Uri saveToPrivateStorage(Uri srcUri, String fileName, int type) {
        // The destination sits under the private data directory in the target folder for storage
        // type 2. An existing file of that name makes createPrivateFile return null and the
        // destination URI null.
        File dstFile = createPrivateFile(fileName, type);
        Uri dstUri = getUri(dstFile);

        if (FileUtil.copy(srcUri, dstUri)) {
            return dstUri;
        }
        // A failed copy removes the file it created, so a later save of that name can create it.
        if (dstFile != null) {
            dstFile.delete();
        }
        return null;
    }

    @Override
    public File createPrivateFile(String fileName, int type) {
        // No pre-delete happens here, so an existing file yields null rather than being reused.
        File file = new File(FilePathManager.constructPath(mFilePathManager.getPrivateDataDirectory(),
                mFilePathManager.getTargetFolder(type, 2), fileName));
        FileUtil.makeParentDirs(file);
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (Exception ex) { }
        return null;
    }

    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Get uri|inputStream|outputStream & delete
    @Override
    public Uri getUri(File file) {
        // Files judged external are resolved by a MediaStore lookup on name, relative path and
        // media type, which can be null when no entry matches. All other files go through
        // FileProvider.
        if (file == null) {
            return null;
        }
        Uri uri;
        if (isExternalStorageFile(file)) {
            String mediaStoreRelativePath = mFilePathManager.getMediaStoreRelativePath(file);
            uri = mMediaStoreManager.getMediaStoreUri(file.getName(), mediaStoreRelativePath,
                    FileUtil.getMediaType(file.getName()));
        } else {
            try {
                uri = FileProvider.getUriForFile(AndroidUtil.getContext(), FILE_PROVIDER_AUTHORITY, file);
            } catch (IllegalArgumentException exception) {
                // FileProvider throws IllegalArgumentException for a file outside its configured
                // roots. Such files get a raw file URI instead.
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    @Override
    public InputStream getInputStream(Uri uri) {
        // Returns null after logging when the resolver cannot open the URI. The caller must check
        // for null and close the stream.
        InputStream inputStream = null;
        ContentResolver contentResolver = AndroidUtil.getContext().getContentResolver();
        try {
            inputStream = contentResolver.openInputStream(uri);
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }
        return inputStream;
    }
    
    private InputStream getInputStreamForVirtualFile(Uri uri) {
        if (!FileUtil.isVirtualFile(uri)) {
            return null;
        }
        
        ContentResolver contentResolver = AndroidUtil.getContext().getContentResolver();
        // Virtual documents have no raw bytes, so a MIME type the provider can convert to is
        // required. Without one, no stream is returned.
        final String mimeType = FileUtil.getVirtualFileMimeType(uri);
        if (mimeType == null) {
            return null;
        }
        try {
            // The typed descriptor asks the provider to produce the content in that MIME type.
            // Only the stream created from it is handed back.
            AssetFileDescriptor fd = contentResolver.openTypedAssetFileDescriptor(uri, mimeType, null);
            return fd.createInputStream();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public FileOutputStream getOutputStream(Uri uri) {
        FileOutputStream outputStream = null;
        ContentResolver contentResolver = AndroidUtil.getContext().getContentResolver();
        try {
            // The resolver's stream is cast to FileOutputStream inside the try, so a stream of
            // another class ends in the catch and gives null, just like an open failure.
            outputStream = (FileOutputStream) contentResolver.openOutputStream(uri);
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }
        return outputStream;
    }

    /**
     * A missing file counts as already deleted. External files are removed through their
     * MediaStore entry, found by name, relative path and media type.
     */
    private boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }
        if (isExternalStorageFile(file)) {
            Uri uri = mMediaStoreManager.getMediaStoreUri(file.getName(),
                    mFilePathManager.getMediaStoreRelativePath(file), FileUtil.getMediaType(file.getName()));
            return deleteOnMediaStore(uri);
        } else {
            return file.delete();
        }
    }

    @Override
    public boolean delete(String name, int type, int storageType) {
        // A name that getFile cannot find counts as success, matching delete(File) for missing
        // files.
        File file = getFile(name, type, storageType);
        if (file != null) {
            return delete(file);
        }
        return true;
    }

    @Override
    public boolean delete(File file) {
        // Null and missing files count as already deleted, so delete can be called freely after
        // failed creations.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // MediaStore's RELATIVE_PATH column exists from API 29 (Q), so only there can a whole
            // external folder be removed with one query. Every row whose relative path equals the
            // folder's path is deleted.
            if (isExternalStorageFile(file) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FilePathManager.ExternalDirectory externalDirectory =
                        mFilePathManager.getBaseExternalDirectory(file);
                if (externalDirectory == null) {
                    return false;
                }
                final String selection = String.format("%s=?", MediaStore.Files.FileColumns.RELATIVE_PATH);
                final String[] selectionArgs = new String[] {
                        mFilePathManager.getMediaStoreRelativePath(file)
                };
                final Uri uri;
                // Downloads rows are queried through the Downloads collection, while every other
                // folder uses the collection for its media type.
                if (externalDirectory.getName().equals(Environment.DIRECTORY_DOWNLOADS)) {
                    uri = mMediaStoreManager.getExternalStorageDownloadsUri();
                } else {
                    uri = mMediaStoreManager.getExternalStorageUri(externalDirectory.getMediaType());
                }
                mMediaStoreManager.deleteMediaStoreFile(uri, selection, selectionArgs);
            } else {
                // Only direct children are deleted and each result is ignored. A non-empty
                // subfolder stays, which makes the final directory delete fail.
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    for (File child : fileList) {
                        child.delete();
                    }
                }
            }
            // The directory's own delete result is what is returned, whichever branch emptied it.
            return file.delete();
        } else {
            return deleteFile(file);
        }
    }

    @Override
    public boolean deleteOnMediaStore(Uri uri) {
        // True only when at least one MediaStore row was removed, so a URI with no matching row
        // reports false.
        int affectedRows = mMediaStoreManager.deleteMediaStoreFile(uri, null, null);
        return affectedRows > 0;
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    //region: Check storage type
    private boolean isExternalStorageFile(File file) {
        // A path outside every base external directory is never external.
        MediaType mediaType = FileUtil.getMediaType(file.getName());
        FilePathManager.ExternalDirectory externalDirectory =
                mFilePathManager.getBaseExternalDirectory(file);
        if (externalDirectory == null) {
            return false;
        }
        // A missing file or a directory can only be judged by its path, here a substring match on
        // the external path.
        if (!file.exists() || file.isDirectory()) {
            return file.getPath().contains(externalDirectory.getExternalPath());
        }
        // An existing regular file also needs a MediaStore entry, so a file under an external
        // folder that MediaStore does not index is handled with plain File calls.
        return file.getPath().contains(externalDirectory.getExternalPath()) &&
                mMediaStoreManager.getMediaStoreUri(file.getName(),
                        mFilePathManager.getMediaStoreRelativePath(file), mediaType) != null;
    }

    private boolean isPrivateStorageFile(File file) {
        // Substring match against the private data directory path, not a prefix test.
        return file.getPath().contains(mFilePathManager.getPrivateDataDirectory());
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public String getExpandableRecordingPath(boolean isEncrypted) {
        return mFilePathManager.getExpandableRecordingPath(isEncrypted);
    }

    //------------------------------------------------------------------------------------------------------------------
    //region: Migration listener definition
    public static abstract class MigrationListener implements Observer<WorkInfo> {
        private LifecycleOwner mLifecycleOwner;

        public MigrationListener(LifecycleOwner lifecycleOwner) {
            this.mLifecycleOwner = lifecycleOwner;
        }

        public LifecycleOwner getLifecycleOwner() {
            return mLifecycleOwner;
        }

        @Override
        public void onChanged(WorkInfo workInfo) {
            // Null updates are ignored and fire no callback.
            if (workInfo == null) {
                return;
            }
            Data data = workInfo.getProgress();
            // Progress is read from the "progress" key on every update, defaulting to 0 when the
            // key is absent, and is reported before any completion callback.
            onProgress(data.getInt("progress", 0));
            if (workInfo.getState().isFinished()) {
                // Any finished state other than FAILED counts as success. For example, CANCELLED
                // calls onComplete(true), and FAILED calls onComplete(false).
                onComplete(!workInfo.getState().equals(WorkInfo.State.FAILED));
            }
        }

        public abstract void onProgress(int progress);
        public abstract void onComplete(boolean isSuccess);
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------
}
