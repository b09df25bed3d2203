/*
 * Drives the main screen's call history tab under Robolectric, with calls put into the event store
 * through EngineFeed before or after the activity starts. Each test saves two enabled accounts,
 * builds calls at fixed times, then starts HomeActivity and idles the main looper so the list has
 * loaded. It reads the rows back through the adapter and acts through the same paths a user would:
 * the filter popup, the search view, long clicks for selection, the options menu and its
 * confirmation dialogs. It then checks both the rows shown and the event store, so grouping,
 * paging, live updates and deletion are checked against what is actually stored.
 */
package cz.dorvezo.softphone.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.Timestamp;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.message.TestContacts;

/** The history tab of the main screen, fed through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
	private static final Event.Direction IN = Event.Direction.Incoming;
	private static final Event.Direction OUT = Event.Direction.Outgoing;
	private ActivityController<HomeActivity> mController;
	private HomeActivity mActivity;
	private HistoryListView mList;
	/**
	 * Counts the calls made so far in a test; each new call is placed this many minutes before the
	 * fixed time, so newer calls are made first and show at the top.
	 */
	private int mMinute;

	@Before
	public void setUp() {
		// Account a1 is the default for the two-argument call helper, and its title is the group
		// label and the fallback account in the call-back tests.
		account("a1", "Work", true);
		account("a2", "Home", true);
	}

	@After
	public void tearDown() {
		// Only start() sets the controller, so a test that never starts the activity has nothing
		// to tear down.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	private static void account(String id, String title, boolean enabled) {
		AccountXml account = new AccountXml(id);
		account.mergeValue("title", title, null);
		account.mergeValue("enabled", enabled ? "1" : "0", null);
		Instance.Registration.saveAccount(account);
	}

	/**
	 * A call that has ended in the state (Terminated: answered first), each one a minute older than the one before, on
	 * a fixed day.
	 */
	private CallEvent call(String accountId, String uri, Event.Direction direction, Call.State end) {
		// The fixed time is 20:00, and each call subtracts the current counter before increasing
		// it; for example, the third call of a test is set to 19:58. Adding 24 * 60 to the counter
		// moves the next call back by one day.
		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.MARCH, 5, 20, 0, 0);
		time.add(Calendar.MINUTE, -mMinute++);
		CallEvent call = EngineFeed.call(accountId, uri, direction, Timestamp.fromDate(time.getTime()));
		// A Terminated call is passed through Established first, so it counts as an answered call;
		// other end states such as IncomingMissed or Busy are set directly.
		if (end == Call.State.Terminated) {
			EngineFeed.callState(call, Call.State.Established);
		}
		EngineFeed.callState(call, end);
		return call;
	}

	private CallEvent call(String uri, Event.Direction direction, Call.State end) {
		return call("a1", uri, direction, end);
	}

	private void start() {
		// setup() runs the activity through create, start and resume; the idle call that follows
		// lets posted loading work finish before the list view is looked up.
		mController = Robolectric.buildActivity(HomeActivity.class).setup();
		mActivity = mController.get();
		idle();
		mList = mActivity.findViewById(R.id.list);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		// A hidden list gives no rows, so an empty history shows up as an empty list here rather
		// than as stale adapter data.
		if (mList.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < mList.getAdapter().getCount(); i++) {
				// Passing a null convertView builds a fresh row for every position, so all adapter
				// items are read, not only the ones laid out on screen; each entry reads "name
				// result".
				View row = mList.getAdapter().getView(i, null, mList);
				rows.add(((TextView) row.findViewById(R.id.group_name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.call_result)).getText());
			}
		}
		return rows;
	}

	private View row(int position) {
		// Converts an adapter position to a child index, so it only works for rows that are
		// currently laid out.
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	private int stored() {
		// Counts every stored call event, ignoring the filter and search, which lets tests compare
		// the screen with the store.
		return Instance.Events.fetch(new CallEventQuery()).totalCount;
	}

	private void pickFilter(int itemId) {
		TextView filter = mActivity.getHomeActionBarAdapter().getHistoryFilterTextView();
		filter.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Clicking the filter text opens a popup; its item listener is then called directly with
		// the chosen item, as a tap on the menu would do.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	private Menu optionsMenu() {
		// A fresh menu is created and prepared on each call, so item visibility reflects the
		// current selection state.
		Menu menu = new MenuBuilder(mActivity);
		mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private void chooseOption(int itemId) {
		Menu menu = optionsMenu();
		// Fails on a hidden item instead of quietly running an action that a user could not reach.
		assertTrue(menu.findItem(itemId).isVisible());
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		idle();
	}

	private void press(int button) {
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void showsTheStoredCallsGroupedByPartyDirectionAndDay() {
		// Expected rows: the three incoming calls with the first party, one with an upper-case
		// user part and one missed, share a group counted (3); the outgoing Busy call gets its own
		// row shown as Rejected; the second party's two missed calls are split because the last
		// one falls on the previous day.
		call("sip:alice@x", IN, Call.State.Terminated);
		call("sip:alice@x", IN, Call.State.Terminated);
		call("sip:ALICE@x", IN, Call.State.IncomingMissed);
		call("sip:alice@x", OUT, Call.State.Busy);
		call("sip:bob@x", IN, Call.State.IncomingMissed);
		mMinute += 24 * 60;
		call("sip:bob@x", IN, Call.State.IncomingMissed);
		start();
		// Tab 0 is the one selected when the activity opens.
		assertEquals(0, ((TabLayout) mActivity.findViewById(R.id.home_tabs)).getSelectedTabPosition());
		assertEquals(List.of("sip:alice@x (3) Incoming", "sip:alice@x Rejected", "sip:bob@x Missed", "sip:bob@x Missed"),
				rows());
		assertEquals("Work", ((TextView) row(0).findViewById(R.id.group_label)).getText().toString());
	}

	@Test
	public void aPageGoesOnFromTheLastGroupOfThePreviousPage() {
		// EVENTS_PER_REQUEST + 10 missed calls with one party run past the first page. The
		// asserted count of 60 shows that the group continued on the next page instead of starting
		// a second group.
		for (int i = 0; i < HistoryFragment.EVENTS_PER_REQUEST + 10; i++) {
			call("sip:alice@x", IN, Call.State.IncomingMissed);
		}
		call("sip:bob@x", IN, Call.State.IncomingMissed);
		start();
		assertEquals(List.of("sip:alice@x (60) Missed", "sip:bob@x Missed"), rows());
	}

	@Test
	public void theFilterShowsMissedOrRecordedCalls() {
		call("sip:alice@x", IN, Call.State.Terminated);
		// Records a call with the flag false; the tests about kept recordings pass true for calls
		// that must survive a delete.
		EngineFeed.recorded(call("sip:bob@x", OUT, Call.State.Terminated), false);
		call("sip:carol@x", IN, Call.State.IncomingMissed);
		start();
		TextView filter = mActivity.getHomeActionBarAdapter().getHistoryFilterTextView();
		assertEquals(View.VISIBLE, filter.getVisibility());

		pickFilter(R.id.missed_calls);
		assertEquals(List.of("sip:carol@x Missed"), rows());
		assertEquals("Missed calls", filter.getText().toString());
		pickFilter(R.id.recorded_calls);
		assertEquals(List.of("sip:bob@x Outgoing"), rows());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.recording_indicator).getVisibility());
		pickFilter(R.id.all_calls);
		assertEquals(3, rows().size());
		// A long click starts selection; while a row is selected, clicking the filter opens no new
		// popup, so the latest popup stays the same one.
		row(0).performLongClick();
		PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
		filter.performClick();
		assertSame(shown, ShadowPopupMenu.getLatestPopupMenu());
		// Clicking the only selected row again deselects it.
		row(0).performClick();

		// With recording turned off, the filter popup no longer offers the recorded-calls item.
		SoftphoneGuiContext.instance().recordingDisabled.set(true);
		filter.performClick();
		assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.recorded_calls));
	}

	@Test
	public void theSearchKeepsTheMatchingCallsAlsoWhenTheyChange() {
		CallEvent bob = call("sip:bob@x", IN, Call.State.Terminated);
		call("sip:alice@x", IN, Call.State.Terminated);
		start();
		SearchView search = mActivity.findViewById(R.id.home_search);
		// The upper-case query still matches, so the search ignores case.
		search.setQuery("ALI", false);
		idle();
		assertEquals(List.of("sip:alice@x Incoming"), rows());

		// A change to a call that does not match must not bring it back into the search results.
		EngineFeed.recorded(bob, false);
		idle();
		assertEquals(List.of("sip:alice@x Incoming"), rows());
		search.setQuery("", false);
		idle();
		assertEquals(2, rows().size());
	}

	@Test
	public void newAndChangedCallsShowAtOnce() {
		call("sip:alice@x", IN, Call.State.Terminated);
		start();
		// A call created with a null timestamp and left in Trying is shown at the top as in
		// progress, before any end state is set.
		CallEvent bob = EngineFeed.call("a1", "sip:bob@x", OUT, null);
		EngineFeed.callState(bob, Call.State.Trying);
		idle();
		assertEquals(List.of("sip:bob@x In progress", "sip:alice@x Incoming"), rows());
		EngineFeed.callState(bob, Call.State.Established);
		EngineFeed.callState(bob, Call.State.Terminated);
		idle();
		assertEquals(List.of("sip:bob@x Outgoing", "sip:alice@x Incoming"), rows());
		// Removing the event from the store removes its row without restarting the activity.
		Instance.Events.remove(new long[] {bob.getEventId()});
		idle();
		assertEquals(List.of("sip:alice@x Incoming"), rows());
	}

	/** More calls than two pages, each with its own row; the first two pages are shown. */
	private List<CallEvent> pagedCalls() {
		List<CallEvent> calls = new ArrayList<>();
		// Each call has its own party, so each forms its own row; 2 * EVENTS_PER_REQUEST + 5 calls
		// leave five rows for a third page.
		for (int i = 0; i < 2 * HistoryFragment.EVENTS_PER_REQUEST + 5; i++) {
			calls.add(call("sip:caller" + i + "@x", IN, Call.State.Terminated));
		}
		start();
		assertEquals(2 * HistoryFragment.EVENTS_PER_REQUEST, rows().size());
		return calls;
	}

	/** Scrolls to the last row, which loads the next page; the rows then hold the stored calls, each once. */
	private void assertTheNextPageGoesOn() {
		// Selecting the last row loads the next page. Summing the group sizes and comparing with
		// the store shows that no call was repeated or skipped after the first page shifted.
		mList.setSelection(mList.getAdapter().getCount() - 1);
		idle();
		int calls = 0;
		for (int i = 0; i < mList.getAdapter().getCount(); i++) {
			calls += ((HistoryGroup) mList.getAdapter().getItem(i)).size();
		}
		assertEquals(stored(), calls);
	}

	@Test
	public void aNewCallWhilePagedDoesNotRepeatARowOfTheNextPage() {
		pagedCalls();
		// A new call while pages are loaded moves every stored position down by one.
		EngineFeed.callState(EngineFeed.call("a1", "sip:new@x", IN, null), Call.State.IncomingMissed);
		idle();
		assertEquals("sip:new@x Missed", rows().get(0));
		assertTheNextPageGoesOn();
	}

	@Test
	public void aRemovedCallWhilePagedDoesNotSkipARowOfTheNextPage() {
		List<CallEvent> calls = pagedCalls();
		// Removing two calls from the first page moves every stored position up by two.
		Instance.Events.remove(new long[] {calls.get(1).getEventId(), calls.get(2).getEventId()});
		idle();
		assertTheNextPageGoesOn();
	}

	@Test
	public void aSelectedRowStaysSelectedWhenARowAboveIsRemoved() {
		CallEvent alena = call("sip:alena@x", IN, Call.State.Terminated);
		call("sip:cyril@x", IN, Call.State.Terminated);
		call("sip:dana@x", IN, Call.State.Terminated);
		start();
		// Rows are newest first, so row 1 is the second call; after the first one is removed, that
		// row moves to position 0 and must still be activated and deleted.
		row(1).performLongClick();
		Instance.Events.remove(new long[] {alena.getEventId()});
		idle();
		assertTrue(row(0).isActivated());
		chooseOption(R.id.menu_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("sip:dana@x Incoming"), rows());
	}

	@Test
	public void contactChangesRenameTheRows() {
		// The contacts permission is granted so the app may resolve names through the provider
		// installed below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		call("sip:111222333@x", IN, Call.State.Terminated);
		start();
		TextView name = row(0).findViewById(R.id.group_name);
		assertEquals("sip:111222333@x", name.getText().toString());
		// The provider is installed only after the first check, so the raw URI shows until
		// contactsChanged makes the list rename the row.
		TestContacts.install();
		EngineFeed.contactsChanged(ContactSource.ADDRESS_BOOK);
		idle();
		assertEquals("Alice Smith", ((TextView) row(0).findViewById(R.id.group_name)).getText().toString());
	}

	@Test
	public void selectedRowsAreDeletedAfterAsking() {
		call("sip:alice@x", IN, Call.State.Terminated);
		call("sip:bob@x", IN, Call.State.Terminated);
		call("sip:carol@x", IN, Call.State.Terminated);
		start();
		// Delete is hidden until a row is selected, and hidden again once the selection is gone.
		assertFalse(optionsMenu().findItem(R.id.menu_delete).isVisible());
		// Selects the first and third rows, so only the middle call should remain, both on screen
		// and in the store.
		row(0).performLongClick();
		row(2).performClick();
		chooseOption(R.id.menu_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("sip:bob@x Incoming"), rows());
		assertEquals(1, stored());
		assertFalse(optionsMenu().findItem(R.id.menu_delete).isVisible());
	}

	@Test
	public void selectedRowsWithProtectedRecordingsCanBeKept() {
		// The first call's recording is kept (true). With it and the second row selected, the
		// negative button deletes only the second call.
		EngineFeed.recorded(call("sip:alice@x", IN, Call.State.Terminated), true);
		call("sip:bob@x", IN, Call.State.Terminated);
		call("sip:carol@x", IN, Call.State.Terminated);
		start();
		row(0).performLongClick();
		row(1).performClick();
		chooseOption(R.id.menu_delete);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("sip:alice@x Incoming", "sip:carol@x Incoming"), rows());
		assertEquals(2, stored());

		// Selected alone, the kept call is deleted by the positive button.
		row(0).performLongClick();
		chooseOption(R.id.menu_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("sip:carol@x Incoming"), rows());
	}

	@Test
	public void clearingTheHistoryDeletesAllOrTheUnprotectedCalls() {
		EngineFeed.recorded(call("sip:alice@x", IN, Call.State.Terminated), true);
		call("sip:bob@x", IN, Call.State.Terminated);
		start();
		chooseOption(HistoryFragment.MENU_CLEAR_HISTORY);
		// The negative button of the clear dialog deletes only the calls without kept recordings,
		// and it is drawn in the theme's accent color.
		Button keep = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Delete unprotected", keep.getText().toString());
		TypedValue accent = new TypedValue();
		mActivity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
		assertEquals(accent.data, keep.getCurrentTextColor());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("sip:alice@x Incoming"), rows());

		chooseOption(HistoryFragment.MENU_CLEAR_HISTORY);
		// The positive button deletes everything, including the kept call, and the empty view
		// takes the list's place.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, stored());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void tappingARowCallsBackFromTheCallsAccount() {
		call("a2", "sip:alice@x", IN, Call.State.IncomingMissed);
		start();
		row(0).performClick();
		idle();
		// The call-back is the newest stored event, so it is first in the fetch result; it must
		// use account a2, which owns the missed call.
		CallEvent callBack = (CallEvent) Instance.Events.fetch(new CallEventQuery()).events[0];
		assertEquals(OUT, callBack.getDirection());
		assertEquals("a2", callBack.getAccountId());
		assertEquals("sip:alice@x", callBack.getRemoteUser().getTransportUri());
	}

	@Test
	public void aCallBackFromADisabledAccountAsksToUseTheDefaultOne() {
		// A disabled account owns the missed call, so tapping the row asks first and offers the
		// Work account, a1.
		account("a3", "Old", false);
		call("a3", "sip:alice@x", IN, Call.State.IncomingMissed);
		start();
		row(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("The account Old is disabled. Call from Work?",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Two calls are stored, the missed one and the call-back, and the newest one uses a1.
		assertEquals(2, stored());
		assertEquals("a1", Instance.Events.fetch(new CallEventQuery()).events[0].getAccountId());
	}

	@Test
	public void selectingTheTabClearsTheMissedCountAndLeavingItMarksTheCallsSeen() {
		call("sip:alice@x", IN, Call.State.IncomingMissed);
		// Idling lets the missed call update the missed count and post a notification before the
		// activity opens.
		idle();
		assertEquals(1, (int) SoftphoneGuiContext.instance().missedCount.get());
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(notifications).size());
		start();
		// Opening the history tab clears the count and the notification, but the stream stays
		// unread until the tab is left.
		assertEquals(0, (int) SoftphoneGuiContext.instance().missedCount.get());
		assertEquals(0, shadowOf(notifications).size());
		String calls = StreamQuery.legacyCallHistoryStreamKey();
		assertEquals(1, EventStream.load(calls).getUnreadCount());
		TabLayout tabs = mActivity.findViewById(R.id.home_tabs);
		tabs.selectTab(tabs.getTabAt(1));
		idle();
		assertEquals(0, EventStream.load(calls).getUnreadCount());
		assertEquals(View.GONE, mActivity.getHomeActionBarAdapter().getHistoryFilterTextView().getVisibility());
	}

	@Test
	public void leavingTheTabMarksTheConversationsOfTheVisibleRowsSeen() {
		// Turns off the legacy stream, so each party has its own conversation stream whose unread
		// count can be checked.
		SoftphoneGuiContext.instance().useLegacyStream.set(false);
		for (int i = 0; i < 30; i++) {
			EngineFeed.message("a1", "sip:p" + i + "@x", "hi");
			call("sip:p" + i + "@x", IN, Call.State.Terminated);
		}
		start();
		// Rows are newest first, so position 20 holds the twenty-first party; scrolling away from
		// the top shows the button for going back to the start.
		mList.setSelection(20);
		idle();
		int first = mList.getFirstVisiblePosition();
		assertEquals(20, first);
		assertTrue(mActivity.findViewById(R.id.fab_to_start_history).isShown());
		TabLayout tabs = mActivity.findViewById(R.id.home_tabs);
		tabs.selectTab(tabs.getTabAt(1));
		idle();
		// Leaving the tab marks only the visible rows' conversations as read; the first row is
		// scrolled out of view and stays unread.
		assertEquals(0, EventStream.load(new EventStream("a1", "sip:p" + first + "@x").key).getUnreadCount());
		assertEquals(1, EventStream.load(new EventStream("a1", "sip:p0@x").key).getUnreadCount());
	}
}
