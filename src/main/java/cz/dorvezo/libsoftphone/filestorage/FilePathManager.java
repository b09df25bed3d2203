package cz.dorvezo.libsoftphone.filestorage;

import android.content.Context;
import android.os.Environment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.internal.MediaType;

import java.io.File;

/**
 * Where files go. Storage type 0 is the shared external storage behind the MediaStore: a standard directory
 * ({@link ExternalDirectory}, chosen by media type) with a folder named after the app. Storage type 1 is the app's
 * own external storage, with the same standard directories. Storage type 2 is the private data directory. Inside
 * each, files of one {@code type} share a folder: 0 photos, 1 recordings, 2 attachments, others "Files".
 * Directories are looked up on every call, as the context gives them.
 */
public class FilePathManager {
    /**
     * Indexed by type: 0 photos, 1 recordings, 2 attachments; any other type gets OTHER_FOLDER.
     */
    private static final String[] TYPE_FOLDERS = {"Photos", "Recordings", "Attachments"};
    private static final String OTHER_FOLDER = "Files";

    /** A standard directory of the shared external storage and the media type that it holds. */
    public enum ExternalDirectory {
        PICTURES(Environment.DIRECTORY_PICTURES, MediaType.IMAGE),
        MOVIES(Environment.DIRECTORY_MOVIES, MediaType.VIDEO),
        MUSIC(Environment.DIRECTORY_MUSIC, MediaType.AUDIO),
        DOCUMENTS(Environment.DIRECTORY_DOCUMENTS, MediaType.TEXT),
        DOWNLOADS(Environment.DIRECTORY_DOWNLOADS, MediaType.APPLICATION);

        private final String mName;
        private final MediaType mMediaType;

        ExternalDirectory(String name, MediaType mediaType) {
            mName = name;
            mMediaType = mediaType;
        }

        public String getName() {
            return mName;
        }

        public MediaType getMediaType() {
            return mMediaType;
        }

        public String getExternalPath() {
            return Environment.getExternalStoragePublicDirectory(mName).getAbsolutePath();
        }

        /** The directory of a media type; files of no known media type go to Downloads. */
        static ExternalDirectory of(MediaType mediaType) {
            // First match in declaration order; a media type without an entry, null included,
            // falls through to DOWNLOADS.
            for (ExternalDirectory directory : values()) {
                if (directory.mMediaType == mediaType) {
                    return directory;
                }
            }
            return DOWNLOADS;
        }
    }

    /** Joins the non-empty parts with the path separator, without doubled or trailing separators. */
    public static String constructPath(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, so an optional part can be passed as null.
            if (part == null || part.isEmpty()) {
                continue;
            }
            // No separator is added when the path so far already ends in one.
            if (path.length() > 0 && path.charAt(path.length() - 1) != File.separatorChar) {
                path.append(File.separatorChar);
            }
            // Only one leading separator is dropped, and never on the first part, so an absolute
            // path stays absolute. Example: ("/a/", "/b", null, "c/") gives "/a/b/c".
            path.append(path.length() > 0 && part.startsWith(File.separator) ? part.substring(1) : part);
        }
        // A lone "/" is kept, so the root stays the root; no parts at all give "".
        while (path.length() > 1 && path.charAt(path.length() - 1) == File.separatorChar) {
            path.setLength(path.length() - 1);
        }
        return path.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    //region: External (MediaStore) directories
    public ExternalDirectory getBaseExternalDirectory(int type, String fileName) {
        // The directory follows from the file name's media type alone.
        return ExternalDirectory.of(FileUtil.getMediaType(fileName));
    }

    /** The standard directory that the path lies in, or null when it lies in none. */
    public ExternalDirectory getBaseExternalDirectory(File file) {
        String path = file.getAbsolutePath();
        for (ExternalDirectory directory : ExternalDirectory.values()) {
            String externalPath = directory.getExternalPath();
            // The separator check keeps a sibling such as ".../Pictures2" from matching
            // ".../Pictures".
            if (path.equals(externalPath) || path.startsWith(externalPath + File.separator)) {
                return directory;
            }
        }
        return null;
    }

    /** The folder inside its standard directory that a file (or a folder itself) lies in, e.g. "App/Photos". */
    public String getExternalTargetFolder(File file) {
        ExternalDirectory directory = getBaseExternalDirectory(file);
        if (directory == null) {
            return null;
        }
        return relativeTo(directory.getExternalPath(), folderOf(file));
    }

    /** The MediaStore RELATIVE_PATH of the folder that a file (or a folder itself) lies in, e.g. "Pictures/App/". */
    public String getMediaStoreRelativePath(File file) {
        ExternalDirectory directory = getBaseExternalDirectory(file);
        if (directory == null) {
            return null;
        }
        // RELATIVE_PATH ends in a separator, but constructPath strips trailing ones, so it is
        // added back. A file directly in Pictures gives "Pictures/".
        return constructPath(directory.getName(), relativeTo(directory.getExternalPath(), folderOf(file))) + File.separator;
    }

    /** The MediaStore RELATIVE_PATH under which a file of that name and type is stored. */
    public String getMediaStoreRelativePath(String name, int type) {
        // With storage type 0 the folder includes the app label, e.g. "Pictures/App/Photos/".
        return constructPath(getBaseExternalDirectory(type, name).getName(), getTargetFolder(type, 0)) + File.separator;
    }

    /** An existing directory, or a name without an extension, is a folder; anything else is a file in its parent. */
    private static String folderOf(File file) {
        // A name with no dot, or whose only dot comes first, counts as a folder even when it does
        // not exist yet.
        if (file.isDirectory() || file.getName().lastIndexOf('.') <= 0) {
            return file.getAbsolutePath();
        }
        return file.getParentFile().getAbsolutePath();
    }

    private static String relativeTo(String root, String path) {
        // path must lie under root; the +1 skips the separator after it. A path equal to root
        // gives "".
        return path.length() > root.length() ? path.substring(root.length() + 1) : "";
    }
    //endregion
    //------------------------------------------------------------------------------------------------------------------

    /** The folder of a type of file; in the shared storage (type 0) it lies in a folder named after the app. */
    public String getTargetFolder(int type, int storageType) {
        // Negative and too large types both fall back to "Files".
        String folder = type >= 0 && type < TYPE_FOLDERS.length ? TYPE_FOLDERS[type] : OTHER_FOLDER;
        if (storageType == 0) {
            Context context = AndroidUtil.getContext();
            // The app label is loaded on every call and becomes one path part.
            return constructPath(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                    folder);
        }
        return folder;
    }

    public String getStorageDirectory(int type, MediaType mediaType, int storageType) {
        switch (storageType) {
            case 0:
                // Type 0 is an absolute public directory; type 1 puts the same standard directory
                // name under the app's own storage, without the app label.
                return constructPath(ExternalDirectory.of(mediaType).getExternalPath(), getTargetFolder(type, 0));
            case 1:
                return constructPath(getBaseDirectory(), ExternalDirectory.of(mediaType).getName(),
                        getTargetFolder(type, 1));
            // Every storage type besides 0 and 1, negative ones included, goes to the private data
            // directory.
            default:
                return constructPath(getPrivateDataDirectory(), getTargetFolder(type, storageType));
        }
    }

    /** The app's own external storage, or its files directory while no external storage is mounted. */
    public String getBaseDirectory() {
        File directory = AndroidUtil.getContext().getExternalFilesDir(null);
        // getExternalFilesDir gives null while shared storage is unavailable.
        return directory != null ? directory.getAbsolutePath() : getAppFilesDirectory();
    }

    public String getAppFilesDirectory() {
        return AndroidUtil.getContext().getFilesDir().getAbsolutePath();
    }

    public String getUploadsDirectory() {
        return constructPath(getCacheDirectory(), "uploads");
    }

    public String getDownloadsDirectory() {
        return constructPath(getBaseDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    public String getCacheDirectory() {
        return AndroidUtil.getContext().getCacheDir().getAbsolutePath();
    }

    public String getPrivateDataDirectory() {
        return constructPath(getAppFilesDirectory(), "data");
    }

    public String getPrivateTempDirectory() {
        return constructPath(getCacheDirectory(), "temp");
    }

    /** The base directory of another app of the given package. */
    public String getSharedDirectory(String packageName) {
        // Replaces every occurrence of this app's package name in the path, not only the directory
        // name.
        return getBaseDirectory().replace(AndroidUtil.getContext().getPackageName(), packageName);
    }

    public String getRecordingDirectory(boolean isEncrypted) {
        // A null part is skipped, so unencrypted recordings lie directly in Recordings, the folder
        // of type 1.
        return constructPath(getBaseDirectory(), TYPE_FOLDERS[1], isEncrypted ? "Encrypted" : null);
    }

    /** The path of a recording, with %s where the native layer puts the recording's file name. */
    public String getExpandableRecordingPath(boolean isEncrypted) {
        // "%s" stays a literal last path part.
        return constructPath(getRecordingDirectory(isEncrypted), "%s");
    }
}
