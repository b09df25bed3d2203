package cz.dorvezo.libsoftphone.filestorage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.internal.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Copies, MIME and media types, descriptors and photos for the file storage. */
public final class FileUtil {
    private FileUtil() {
    }

    /** Opens the URI and hands its descriptor over to the caller (the native layer); -1 when it can't be opened. */
    public static int getNativeFileDescriptor(Uri uri, String mode) {
        // Any failure, a null descriptor included, ends in -1.
        try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, mode)) {
            // detachFd hands the descriptor over, so closing the ParcelFileDescriptor leaves it
            // open; whoever receives it must close it.
            return descriptor.detachFd();
        } catch (Exception ex) {
            return -1;
        }
    }

    /** The MIME type of the file name's extension, or null. */
    public static String getMimeType(String fileName) {
        // A null name, or one without a dot, has no MIME type.
        int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
        if (dot < 0) {
            return null;
        }
        // Lowercased because MimeTypeMap matches lowercase extensions; Locale.ROOT keeps "I" from
        // becoming a dotless i. "Photo.JPG" gives "image/jpeg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The type that the content's provider reports, or for other URIs the type of the path's extension. */
    public static String getMimeType(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getContentResolver().getType(uri);
        }
        // A null last segment gives null through the null check above.
        return getMimeType(uri.getLastPathSegment());
    }

    public static MediaType getMediaType(String fileName) {
        return MediaType.fromMimeType(getMimeType(fileName));
    }

    public static boolean makeParentDirs(File file) {
        File parent = file.getParentFile();
        // True when there is no parent or it already exists; false only when mkdirs fails.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** Writes the bitmap to the file, as PNG when the name says so, else as JPEG. */
    public static boolean savePhoto(Bitmap bitmap, File file) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // For PNG the quality of 100 is ignored, since PNG is lossless. An existing file is
            // overwritten.
            return bitmap.compress(getCompressFormat(file.getName()), 100, outputStream);
        } catch (IOException ex) {
            return false;
        }
    }

    static Bitmap.CompressFormat getCompressFormat(String fileName) {
        return "image/png".equals(getMimeType(fileName)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    public static boolean copy(Uri srcUri, Uri dstUri) {
        if (srcUri == null || dstUri == null) {
            return false;
        }
        ContentResolver contentResolver = getContentResolver();
        try (InputStream inputStream = contentResolver.openInputStream(srcUri);
             OutputStream outputStream = contentResolver.openOutputStream(dstUri, "wt")) {
            // A null stream from the resolver makes the copy return false.
            return copy(inputStream, outputStream);
        } catch (Exception ex) {
            // Any failure, such as a missing provider or a denied permission, gives false.
            return false;
        }
    }

    public static boolean copy(File src, File dst) {
        if (src == null || dst == null) {
            return false;
        }
        try (InputStream inputStream = new FileInputStream(src);
             OutputStream outputStream = new FileOutputStream(dst)) {
            return copy(inputStream, outputStream);
        } catch (IOException ex) {
            return false;
        }
    }

    /** Copies everything; false when either stream is missing or fails. Neither stream is closed. */
    public static boolean copy(InputStream inputStream, OutputStream outputStream) {
        if (inputStream == null || outputStream == null) {
            return false;
        }
        // The copy runs in 8 KiB chunks, so the whole content is never held in memory.
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            // Flushed so that buffered bytes reach their target before the caller closes or reads
            // it.
            outputStream.flush();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** Whether the URI is a document with no bytes of its own, which can only be read converted to another type. */
    public static boolean isVirtualFile(Uri uri) {
        // Virtual documents exist only from Android 7.0 (API 24) on, and only for document URIs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !DocumentsContract.isDocumentUri(AndroidUtil.getContext(), uri)) {
            return false;
        }
        try (Cursor cursor = getContentResolver().query(uri,
                new String[] {DocumentsContract.Document.COLUMN_FLAGS}, null, null, null)) {
            // Index 0 is COLUMN_FLAGS, the only column asked for; a URI with no row counts as not
            // virtual.
            return cursor != null && cursor.moveToFirst()
                    && (cursor.getInt(0) & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /** The first type that the virtual document can be read as, or null. */
    public static String getVirtualFileMimeType(Uri uri) {
        String[] mimeTypes = getContentResolver().getStreamTypes(uri, "*/*");
        return mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : null;
    }

    private static ContentResolver getContentResolver() {
        return AndroidUtil.getContext().getContentResolver();
    }
}
