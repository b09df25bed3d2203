/*
 * Tests the FileStorage that FileStorageManager.get() returns: saving from a URI, a file, a stream
 * or bytes; finding files by name and two numbers; mapping files to URIs; deleting files and
 * directories; and migrating picked recordings on WorkManager. As the asserts show, the last
 * number picks the place: 0 the MediaStore under the public Pictures directory, 1 the app's
 * external files, 2 its private files, with the cache as a fallback only for 2. Each test resets
 * FileProvider's cache first; tests that use the MediaStore install TestMediaStore before saving.
 * The write and read helpers, also used by other tests, create files and read a stream fully.
 */
package cz.dorvezo.libsoftphone.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cz.dorvezo.softphone.app.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class FileStorageManagerTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final FileStorage mStorage = FileStorageManager.get();
	/**
	 * Set only by the migration test; tearDown checks it to know whether WorkManager needs
	 * undoing.
	 */
	private ExecutorService mWorkerThread;

	@Before
	public void setUp() {
		resetFileProvider();
	}

	/** FileProvider keeps the directories of the first app that asked, while each test's app has its own. */
	public static void resetFileProvider() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@After
	public void tearDown() {
		if (mWorkerThread != null) {
			// Drops the test's WorkManager and stops its thread, so a later test neither reuses it
			// nor shares a running worker.
			WorkManagerImpl.setDelegate(null);
			mWorkerThread.shutdownNow();
		}
	}

	@Test
	public void savesToPrivateStorageAndReadsBack() throws IOException {
		Uri source = Uri.fromFile(write(new File(mContext.getCacheDir(), "in.txt"), "hello"));
		// A file URI from the cache is copied into private storage, and a FileProvider URI is
		// returned.
		Uri uri = mStorage.saveToPrivateStorage(source, "note.txt", 2);
		assertEquals(FileStorage.FILE_PROVIDER_AUTHORITY, uri.getAuthority());
		assertEquals("hello", read(mStorage.getInputStream(uri)));
		// getFile(name, 2, 2) finds the copy under the private files directory, and getUri maps it
		// back to the same URI.
		File file = mStorage.getFile("note.txt", 2, 2);
		assertTrue(file.getPath().startsWith(mContext.getFilesDir().getPath()));
		assertEquals(uri, mStorage.getUri(file));
		// A private file is never replaced.
		assertNull(mStorage.saveToPrivateStorage(source, "note.txt", 2));
	}

	@Test
	public void savesToTheCacheReplacingAnOlderCopy() throws IOException {
		File backup = write(new File(mContext.getFilesDir(), "history.bak"), "new");
		// The cache already holds a longer file of the same name: "new" (3 bytes) must replace
		// "older and longer" (16 bytes) completely, with no tail left over.
		write(new File(mContext.getCacheDir(), "history.bak"), "older and longer");
		Uri uri = mStorage.saveToCache(backup, "history.bak");
		assertEquals("content://" + FileStorage.FILE_PROVIDER_AUTHORITY + "/cache/history.bak", uri.toString());
		assertEquals("new", read(mStorage.getInputStream(uri)));
	}

	@Test
	public void savesFindsAndDeletesOnTheMediaStore() throws IOException {
		TestMediaStore.install();
		// A MediaStore URI comes back, and the file lands in Pictures under Softphone/Photos.
		Uri uri = mStorage.save(write(new File(mContext.getCacheDir(), "photo.jpg"), "jpeg"), 0, 0);
		assertEquals(MediaStore.AUTHORITY, uri.getAuthority());
		File file = mStorage.getFile("photo.jpg", 0, 0);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Softphone/Photos/photo.jpg"), file);
		assertEquals("jpeg", read(new FileInputStream(file)));
		assertEquals(uri, mStorage.getUri(file));
		// Delete must remove both the file and its row, since getFile then returns null.
		assertTrue(mStorage.delete("photo.jpg", 0, 0));
		assertFalse(file.exists());
		assertNull(mStorage.getFile("photo.jpg", 0, 0));
	}

	@Test
	public void deletesDirectories() throws IOException {
		// Two files are saved as bytes into private storage, so their shared parent directory
		// holds more than one entry when deleted.
		mStorage.save(bytes("a"), "a.txt", 2, 2);
		mStorage.save(bytes("b"), "b.txt", 2, 2);
		File privateDirectory = mStorage.getFile("a.txt", 2, 2).getParentFile();
		assertTrue(mStorage.delete(privateDirectory));
		assertFalse(privateDirectory.exists());

		TestMediaStore.install();
		mStorage.save(write(new File(mContext.getCacheDir(), "c.jpg"), "c"), 0, 0);
		mStorage.save(write(new File(mContext.getCacheDir(), "d.jpg"), "d"), 0, 0);
		File mediaDirectory = mStorage.getFile("c.jpg", 0, 0).getParentFile();
		assertTrue(mStorage.delete(mediaDirectory));
		assertFalse(mediaDirectory.exists());
		// The other file's row is gone too, so deleting a media directory also clears the rows of
		// its files.
		assertNull(mStorage.getFile("d.jpg", 0, 0));
	}

	@Test
	public void storageTypesKeepFilesApart() throws IOException {
		// The same name in external (1) and private (2) storage gives two separate files with
		// their own contents.
		mStorage.save(bytes("external"), "a.txt", 2, 1);
		mStorage.save(bytes("private"), "a.txt", 2, 2);
		File external = mStorage.getFile("a.txt", 2, 1);
		File internal = mStorage.getFile("a.txt", 2, 2);
		assertTrue(external.getPath().startsWith(mContext.getExternalFilesDir(null).getPath()));
		assertTrue(internal.getPath().startsWith(mContext.getFilesDir().getPath()));
		assertEquals("external", read(new FileInputStream(external)));
		assertEquals("private", read(new FileInputStream(internal)));
		// Storage 0 is the MediaStore: without a row there is no file.
		assertNull(mStorage.getFile("a.txt", 2, 0));
	}

	@Test
	public void onlyPrivateStorageFallsBackToTheCache() {
		// A cache file is found through getFile only with storage 2; storage 1 and 3 return null.
		File cached = mStorage.createCacheFile("b.txt");
		assertEquals(cached, mStorage.getFile("b.txt", 2, 2));
		assertNull(mStorage.getFile("b.txt", 2, 1));
		assertNull(mStorage.getFile("b.txt", 2, 3));
	}

	@Test
	public void failedSavesDeleteTheHalfWrittenFile() {
		// Yields ten 'x' bytes, then fails, so a file has been partly written when the save breaks
		// off.
		InputStream failing = new InputStream() {
			int mCount;

			@Override
			public int read() throws IOException {
				if (mCount++ < 10) {
					return 'x';
				}
				throw new IOException("gone");
			}
		};
		assertNull(mStorage.save(failing, "c.txt", 2, 2));
		assertNull(mStorage.getFile("c.txt", 2, 2));
		// A source URI that does not exist also gives null and leaves no file.
		assertNull(mStorage.save(Uri.fromFile(new File(mContext.getCacheDir(), "missing.txt")), "d.txt", 2, 2));
		assertNull(mStorage.getFile("d.txt", 2, 2));
	}

	@Test
	public void migrationReportsProgressToTheListener() throws IOException {
		// The activity is needed only to construct the migration listener.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mWorkerThread = Executors.newSingleThreadExecutor();
		// Work runs on the single worker thread while WorkManager's own tasks run inline on the
		// caller.
		Configuration configuration = new Configuration.Builder().setExecutor(mWorkerThread)
				.setTaskExecutor(Runnable::run).build();
		// Installed as the delegate, so the storage's WorkManager calls reach this instance.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(mContext, configuration,
				new WorkManagerTaskExecutor(Runnable::run), true));
		Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
		File first = write(new File(mContext.getCacheDir(), "picked/first.wav"), "1");
		write(new File(mContext.getCacheDir(), "picked/second.wav"), "2");
		// The first document is a plain file and the second a content URI, so only the second
		// passes through the provider's gate.
		List<DocumentFile> picked = Arrays.asList(DocumentFile.fromFile(first),
				DocumentFile.fromSingleUri(mContext, Uri.parse("content://" + PickedDocuments.AUTHORITY + "/second.wav")));

		List<Integer> progress = new ArrayList<>();
		List<Boolean> result = new ArrayList<>();
		mStorage.migrateExternalRecordings(picked, new FileStorageManager.MigrationListener(activity) {
			@Override
			public void onProgress(int value) {
				progress.add(value);
			}

			@Override
			public void onComplete(boolean isSuccess) {
				result.add(isSuccess);
			}
		});
		// The second document is held back until the first one's progress has arrived.
		idleUntil(() -> progress.contains(50));
		// With the gate closed, the migration must still report itself as in progress.
		assertTrue(mStorage.isMigrationInProgress());
		// Opening the gate lets the provider serve the second document.
		PickedDocuments.sGate.countDown();
		idleUntil(() -> !result.isEmpty());

		assertEquals(Arrays.asList(true), result);
		assertFalse(mStorage.isMigrationInProgress());
		// Both recordings end up in the native recording directory with their original contents.
		File recordings = new File(FileStorageManager.getNative().getRecordingDirectory(false));
		assertEquals("1", read(new FileInputStream(new File(recordings, "first.wav"))));
		assertEquals("2", read(new FileInputStream(new File(recordings, "second.wav"))));
	}

	/** A documents app from which the user picked recordings; it serves a document once the gate opens. */
	public static class PickedDocuments extends ContentProvider {
		static final String AUTHORITY = "picked";
		/**
		 * Static and counted down once; after that, await returns at once.
		 */
		static final CountDownLatch sGate = new CountDownLatch(1);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			// The display name is the URI's last segment, such as "second.wav".
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				// Waits at most 10 seconds; after a timeout the file is served anyway, and an
				// interrupt becomes FileNotFoundException.
				sGate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				throw new FileNotFoundException();
			}
			// Serves the file of the same name from the cache's "picked" directory.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked/" + uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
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

	private static void idleUntil(BooleanSupplier condition) {
		// Polls for up to 10 seconds, idling the main looper every 5 ms so results posted by the
		// worker arrive.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				// An interrupt stops the wait early; the assert below then decides.
				break;
			}
		}
		// Fails the test if the condition has not come true within the time.
		assertTrue(condition.getAsBoolean());
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static File write(File file, String text) throws IOException {
		// Creates missing parent directories, such as the cache's "picked", and overwrites any
		// existing file.
		file.getParentFile().mkdirs();
		try (OutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(bytes(text));
		}
		return file;
	}

	static String read(InputStream inputStream) throws IOException {
		// Closes the stream it is given, even if reading fails.
		try (InputStream in = inputStream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
