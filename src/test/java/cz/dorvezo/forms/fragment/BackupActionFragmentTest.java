/*
 * Tests the backup sheet's four rows, share, restore, delete and cancel, as HomeActivity shows it.
 * setUp feeds the engine two messages, writes a backup of them to the path GuiContext gives, and
 * shows the sheet with a listener that records each value it is given. Each test taps one row
 * through click, which also checks that the sheet closed, and then checks files, events, started
 * intents, dialogs and toasts.
 */
package cz.dorvezo.forms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.filestorage.FileStorage;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManagerTest;
import cz.dorvezo.softphone.app.HomeActivity;

/** The sheet as a settings screen shows it, over a backup of two messages that the engine made. */
@RunWith(RobolectricTestRunner.class)
public class BackupActionFragmentTest {
	private HomeActivity mActivity;
	private BackupActionFragment mSheet;
	/**
	 * Collects each value the sheet passes to its widget refresh listener, in call order.
	 */
	private final List<Boolean> mDeleted = new ArrayList<>();
	private File mBackup;

	@Before
	public void setUp() {
		// FileProvider's cached directories are cleared, so shared URIs point into this test's
		// app.
		FileStorageManagerTest.resetFileProvider();
		EngineFeed.message("account", "sip:alice@example.com", "Hello");
		EngineFeed.message("account", "sip:bob@example.com", "Hi");
		// The same path the sheet's actions work on, as the share, restore and delete tests check.
		mBackup = new File(GuiContext.instance().getEventHistoryBackupFilePath());
		assertTrue(Instance.Events.backup(mBackup.getPath()));

		mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mSheet = new BackupActionFragment();
		mSheet.setWidgetRefreshListener(mDeleted::add);
		mSheet.show(mActivity.getSupportFragmentManager(), "backup");
		// Runs the fragment transaction, so the sheet's view and dialog exist before any test taps
		// a row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sharesACopyOfTheBackup() throws IOException {
		click(BackupActionFragment.ACTION_SHARE);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share event history", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Event history backup", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The stream URI comes from the app's FileProvider, and what it serves must match the
		// backup byte for byte.
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(FileStorage.FILE_PROVIDER_AUTHORITY, uri.getAuthority());
		try (InputStream shared = FileStorageManager.get().getInputStream(uri)) {
			assertEquals(new String(Files.readAllBytes(mBackup.toPath()), StandardCharsets.UTF_8),
					new String(shared.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void restoresTheEventsThenEndsTheApp() {
		// The history is emptied first, so the count of 2 afterwards can only come from the
		// backup.
		Instance.Events.remove(new EventQuery());
		assertEquals(0, Instance.Events.fetch(new EventQuery()).totalCount);
		click(BackupActionFragment.ACTION_RESTORE);
		assertEquals(2, Instance.Events.fetch(new EventQuery()).totalCount);

		// After a successful restore a dialog must appear; its positive button finishes the
		// activity.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void aFailedRestoreSaysSoAndKeepsTheEvents() throws IOException {
		// Overwrites the backup with text that is not a backup, so the restore must fail.
		try (FileOutputStream out = new FileOutputStream(mBackup)) {
			out.write("not a backup".getBytes(StandardCharsets.UTF_8));
		}
		Instance.Events.remove(new EventQuery());
		// One event is left in the history; the count of 1 afterwards shows the failed restore
		// kept it.
		EngineFeed.message("account", "sip:carol@example.com", "Hey");
		click(BackupActionFragment.ACTION_RESTORE);
		assertEquals("Unable to restore the event history", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Instance.Events.fetch(new EventQuery()).totalCount);
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void deletesTheBackupAndTellsTheListener() {
		click(BackupActionFragment.ACTION_DELETE);
		assertFalse(mBackup.exists());
		// The listener is called exactly once, with true.
		assertEquals(List.of(true), mDeleted);
	}

	@Test
	public void cancelLeavesEverythingAsItWas() {
		ListView list = (ListView) mSheet.getView();
		// The row at ACTION_CANCEL must read "Cancel", so the position constants match the rows
		// shown.
		assertEquals("Cancel", list.getAdapter().getItem(BackupActionFragment.ACTION_CANCEL).toString());
		click(BackupActionFragment.ACTION_CANCEL);
		assertTrue(mBackup.exists());
		assertTrue(mDeleted.isEmpty());
		// No intent was started by cancelling.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	/** Taps the action's row; the sheet closes after any of them. */
	private void click(int position) {
		ListView list = (ListView) mSheet.getView();
		// The sheet's dialog is taken before the tap, so its state can be checked after the sheet
		// is dismissed.
		Dialog sheet = mSheet.getDialog();
		// The row's view comes from the adapter, and its position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isShowing());
	}
}
