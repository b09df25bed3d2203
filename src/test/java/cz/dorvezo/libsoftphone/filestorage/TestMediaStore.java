/*
 * Backs MediaStore URIs in tests with an in-memory SQLite table plus real files. insert creates
 * the file under the public directory and stores its path in _data. query, delete and openFile
 * find rows either by a trailing numeric id or by the caller's selection. delete removes each
 * matched file before its row. install registers the provider under the MediaStore authority, so
 * it must run before the code under test resolves that authority.
 */
package cz.dorvezo.libsoftphone.filestorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's MediaStore for the tests (Robolectric has none): one table of rows, each with its file at
 * RELATIVE_PATH/DISPLAY_NAME in the shared storage, made on insert and removed on delete, whatever the collection.
 */
public class TestMediaStore extends ContentProvider {
	private SQLiteDatabase mDatabase;

	static void install() {
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so every provider instance starts with an empty
		// table.
		mDatabase = SQLiteDatabase.create(null);
		mDatabase.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
				+ " mime_type TEXT, relative_path TEXT, _data TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The path is the public directory for RELATIVE_PATH, then DISPLAY_NAME. For example
		// "Download/x" and "a.txt" give <public>/Download/x/a.txt.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		try {
			file.getParentFile().mkdirs();
			// An existing file is kept as it is, because createNewFile then just returns false.
			file.createNewFile();
		} catch (IOException ex) {
			// An I/O failure adds no row and hands the caller a null URI.
			return null;
		}
		// The path goes into the caller's own ContentValues, so that object gains _data.
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		// The new row id is appended to the collection URI, for example …/files plus id 5 gives
		// …/files/5.
		return ContentUris.withAppendedId(uri, mDatabase.insert("files", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For a row URI the caller's selection and sort order are dropped and only the id from the
		// path is used.
		if (isRow(uri)) {
			return mDatabase.query("files", projection, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
		}
		return mDatabase.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try (Cursor cursor = query(uri, new String[] {"_id", "_data"}, selection, selectionArgs, null)) {
			while (cursor.moveToNext()) {
				// The file goes first, and its delete result is ignored, so the row is removed
				// even if the file was already gone.
				new File(cursor.getString(1)).delete();
				count += mDatabase.delete("files", "_id=?", new String[] {cursor.getString(0)});
			}
		}
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// parseMode turns a mode string such as "r" or "rw" into the open flags.
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	private static boolean isRow(Uri uri) {
		// Only an all-digit last segment counts as a row, for example …/files/12 but not …/files.
		return uri.getLastPathSegment().matches("\\d+");
	}
}
