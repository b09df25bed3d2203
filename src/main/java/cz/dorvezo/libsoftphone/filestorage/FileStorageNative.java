/*
 * Declares what the native layer calls back into: opening, deleting and sizing a file by path,
 * plus the app's directory paths, whose methods match those of the same names and parameters in
 * FilePathManager.
 */
package cz.dorvezo.libsoftphone.filestorage;

import cz.dorvezo.libsoftphone.internal.MediaType;

/**
 * What the native layer reaches through {@link FileStorageManager#getNative()}: file descriptors, deletes, sizes and
 * the app's directories.
 */
public interface FileStorageNative {
    int openFileNative(String filePath, boolean createIfNotExist);
    boolean deleteFileNative(String filePath);
    int getFileSizeNative(String filePath);

    String getBaseDirectory();
    String getAppFilesDirectory();
    String getUploadsDirectory();
    String getDownloadsDirectory();
    String getCacheDirectory();
    String getPrivateDataDirectory();
    String getPrivateTempDirectory();
    String getSharedDirectory(String packageName);
    String getRecordingDirectory(boolean isEncrypted);
    String getStorageDirectory(int type, MediaType mediaType, int storageType);
    String getExpandableRecordingPath(boolean isEncrypted);
}
