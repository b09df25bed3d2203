/*
 * Shows the call history as a paged list of groups of call events, fetched from Instance.Events
 * with the current search text and filter. loadNextPage fetches up to 50 events at an offset equal
 * to the events already held, and folds them into HistoryGroup entries in mEventList, which
 * HistoryAdapter renders. reloadAllEvents clears that list and the count, then starts again from
 * offset 0. Change notifications re-fetch single events and either merge them through the adapter
 * or drop them; the delete paths remove events from the store and from the list, and every path
 * keeps mLoadedCount in step. Nothing is loaded until onActivityCreated has built the adapter.
 */
package cz.dorvezo.softphone.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.softphone.app.EditModeFragment;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.message.handler.MessageHandler;
import cz.dorvezo.softphone.util.RecordingPlayer;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.softphone.widget.HomeActionBarAdapter;
import cz.dorvezo.util.DateTimeUtils;
import cz.dorvezo.util.ViewUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays a history list showing recent activity (both incoming, outgoing
 * and missed calls in a list)
 *
 * It is a wrapper for HistoryListView.
 */
public class HistoryFragment extends EditModeFragment implements
        Listeners.OnEventsChanged,
        Listeners.OnContactsChanged,
        HistoryListView.HistoryViewListener {
    private static final Log LOG = new Log(HistoryFragment.class);

    public static final int STREAMS_PER_REQUEST = 15;
    /**
     * Page size, given both to the list view as its paging count and as the fetch limit in
     * loadNextPage.
     */
    public static final int EVENTS_PER_REQUEST = 50;

    /**
     * Filter values read by the switches in loadNextPage and reloadEvent.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_MISSED = 1;
    public static final int FILTER_RECORDED = 2;

    private TextView mEmptyView;
    private DateTimeUtils mDateTimeUtils = new DateTimeUtils();
    /**
     * Created once in onCreate and afterwards only cleared or changed in place, never reassigned,
     * because this same list object is handed to HistoryAdapter in onActivityCreated.
     */
    private ArrayList<HistoryGroup> mEventList;
    private HistoryListView mListView;
    private HistoryAdapter mHistoryAdapter;

    /**
     * Both count events: mTotalCount holds the total match count of
     * the last fetch and mLoadedCount the number of events that the list holds (fetched, or put on top as
     * they came, less those taken out), used as the next fetch offset.
     */
    private int mTotalCount;
    private int mLoadedCount;

    /**
     * Search text sent as remoteUserPattern in every query; updateQueryString ignores a repeat of
     * the current text.
     */
    private String mQueryString = "";

    /**
     * Menu group and item id for the clear-history option; onOptionsItemSelected matches on the
     * item id alone.
     */
    public static final int MENU_GROUP_CLEAR = 0x30000;
    public static final int MENU_CLEAR_HISTORY = 2;
    private TextView mFilterTextView;
    private FloatingActionButton mFabToHistoryStart;

    /**
     * Applied both to page fetches and to single-event re-fetches, so a changed event is judged by
     * the same rules as the page that holds it.
     */
    private @Filter int mFilter = FILTER_ALL;

    @IntDef({FILTER_ALL, FILTER_MISSED, FILTER_RECORDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Filter {
    }

    /**
     * Redraws all rows when the system date changes, so they are re-bound against the new date
     * without fetching again.
     */
    private BroadcastReceiver mDateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHistoryAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        mEventList = new ArrayList<>();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        getActivity().registerReceiver(mDateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(MENU_GROUP_CLEAR, MENU_CLEAR_HISTORY, 0, getString(R.string.menu_clear_history));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case MENU_CLEAR_HISTORY:
                clearCallHistory();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        mListView = rootView.findViewById(R.id.list);
        mEmptyView = rootView.findViewById(R.id.empty);
        mFabToHistoryStart = rootView.findViewById(R.id.fab_to_start_history);
        mListView.setHistoryViewListener(this);
        mListView.setPagingCount(EVENTS_PER_REQUEST);
        setHasOptionsMenu(true);
        // The filter popup is wired only when the host activity supplies the action-bar filter
        // view; otherwise the method returns early, and the jump-to-start button gets no listener.
        if (getActivity() instanceof HomeActionBarAdapter.HomeActionBarActivity) {
            mFilterTextView = getHomeActionBarAdapter().getHistoryFilterTextView();
            mFilterTextView.setContentDescription(AndroidUtil.getString(R.string.histroy_filter_tb, mFilterTextView.getText()));
            mFilterTextView.setOnClickListener(v -> {
                // Taps are ignored in edit mode, because a new filter reloads mEventList while the
                // selection holds indexes into it.
                if (isEditMode()) {
                    return;
                }
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.history_filter_menu, popup.getMenu());
                // When recording is disabled, the recorded-calls choice is taken out of the popup,
                // so FILTER_RECORDED cannot be picked from here.
                if (SoftphoneGuiContext.instance().recordingDisabled.get()) {
                    popup.getMenu().removeItem(R.id.recorded_calls);
                }
                popup.setOnMenuItemClickListener(item -> {
                    // The label is set before setFilter, so the content description built below
                    // reads the new filter name.
                    mFilterTextView.setText(item.getTitle());
                    if (item.getItemId() == R.id.all_calls) {
                        setFilter(FILTER_ALL);
                    } else if (item.getItemId() == R.id.missed_calls) {
                        setFilter(FILTER_MISSED);
                    } else if (item.getItemId() == R.id.recorded_calls) {
                        setFilter(FILTER_RECORDED);
                    }
                    mFilterTextView.setContentDescription(AndroidUtil.getString(R.string.histroy_filter_tb, mFilterTextView.getText()));
                    return true;
                });
                ViewUtil.API.applyFontToMenu(popup.getMenu(), true);
                popup.show();
            });
        } else {
            LOG.fail("Host Activity does not implement HomeActionBarActivity interface");
            return rootView;
        }

        // Goes back to the newest events by reloading from offset 0, which also scrolls to the
        // top.
        mFabToHistoryStart.setOnClickListener(v -> reloadAllEvents());

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built only here, after the view exists; reloadAllEvents returns early
        // until then, so this call does the first load.
        mHistoryAdapter = new HistoryAdapter(getActivity(), getActivity().getLayoutInflater(),
                mEventList, getOnCheckedChangedListener());
        mListView.setAdapter(mHistoryAdapter);

        reloadAllEvents();
    }

    @Override
    public void onDestroy() {
        Application.onFlushCache.remove(mHistoryAdapter);
        getActivity().unregisterReceiver(mDateChangeReceiver);
        super.onDestroy();
    }

    /**
     * Shows either the list or the empty view, never both.
     */
    private void showHistory(boolean showHistory) {
        mListView.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(showHistory ? View.GONE : View.VISIBLE);
    }

    @Override
    public void loadNextPage() {

        // Stops once every matching event has been loaded, e.g. 120 matches loaded in pages of 50
        // end at offset 120; the mLoadedCount != 0 test lets the first fetch run before any total is
        // known.
        if ((mLoadedCount != 0) && (mLoadedCount == mTotalCount))
            return;

        CallEventQuery query = new CallEventQuery();
        query.remoteUserPattern = mQueryString;

        // This filter mapping also appears in reloadEvent; the two must stay in step, or a changed
        // event is re-checked under different rules than the page it belongs to.
        switch (mFilter) {
            case FILTER_ALL:
                break;

            case FILTER_MISSED:
                query.resultMask = 2;
                query.withRecording = null;
                break;
            case FILTER_RECORDED:
                query.withRecording = true;
                break;
        }

        EventPaging paging = new EventPaging();
        // The offset counts events, not pages, because mLoadedCount grows by the number of events
        // fetched.
        paging.offset = mLoadedCount;
        paging.limit = EVENTS_PER_REQUEST;

        EventFetchResult eventFetchResult = Instance.Events.fetch(query, paging);
        // Overwritten by every page fetch, so the stop test above compares against the latest
        // total.
        mTotalCount = eventFetchResult.totalCount;
        // A page goes on from the last group of the previous page: its first event is compared
        // with that group's last event.
        HistoryGroup lastGroup = mEventList.isEmpty() ? null : mEventList.get(mEventList.size() - 1);
        Event prevEvent = lastGroup == null ? null : lastGroup.get(lastGroup.size() - 1);
        String lastProtocol = prevEvent == null ? null : HistoryGroup.transportOf(prevEvent);
        for (Event event : eventFetchResult.events) {
            // Transport of the first remote user; an event with no remote users gets an empty
            // transport and so groups only with other such events.
            String protocol;
            if (event.getRemoteUserCount() > 0) {
                RemoteUser remoteUser = event.getRemoteUser(0);
                protocol = remoteUser.getTransportUri();
            } else {
                protocol = "";
            }

            // A new group starts when the transport differs (case-insensitive) or the direction
            // changes; for the list's first event lastProtocol is null, so prevEvent is never read
            // while still null.
            if ((lastProtocol == null) || (!lastProtocol.equalsIgnoreCase(protocol))
                    || (event.getDirection() != prevEvent.getDirection())) {
                lastProtocol = protocol;
                mEventList.add(new HistoryGroup());
            } else {
                // Same transport and direction but another calendar day still starts a new group;
                // for example, two outgoing calls on one transport at 23:50 and 00:10 the next day
                // land in separate groups.
                if (!DateTimeUtils.isSameDay(prevEvent.getTimestamp().toDate(), event.getTimestamp().toDate())) {
                    mEventList.add(new HistoryGroup());
                }
            }

            mEventList.get(mEventList.size() - 1).add((CallEvent) event);

            // prevEvent advances with every event, but lastProtocol changes only when a group
            // starts; inside a group the two transports already match apart from case.
            prevEvent = event;
        }

        // Ends the list's loading state whatever the fetch returned, so further paging can be
        // asked for.
        mListView.finishLoading();

        if (mHistoryAdapter != null) {
            mHistoryAdapter.notifyDataSetChanged();
            // mLoadedCount advances only when the adapter exists and the list holds groups. For
            // example, a page of 50 after 50 loaded makes the next offset 100, and an empty result
            // leaves the offset at 0.
            if (mEventList.size() > 0) {
                showHistory(true);
                mLoadedCount += eventFetchResult.events.length;
            } else
                showHistory(false);
        } else
            showHistory(false);
    }

    @Override
    public void onHistoryScrolling(boolean scrolling) {
        // The button is shown while the list scrolls and hidden when it stops; the isShown checks
        // skip calls when it is already in that state.
        if (!scrolling) {
            if (mFabToHistoryStart.isShown()) {
                mFabToHistoryStart.hide();
            }
        } else {
            if (!mFabToHistoryStart.isShown()) {
                mFabToHistoryStart.show();
            }
        }
    }

    @Override
    public void onEventsChanged(ChangedEvents changedEvents, ChangedStreams streams) {
        // Each changed id is re-fetched under the current search and filter. An event that still
        // matches is collected and merged; one that no longer matches, or is gone, is taken out of
        // the list. Stream changes trigger a full reload only when no event ids came with them.
        if (changedEvents.eventIds != null && changedEvents.eventIds.length > 0) {
            ArrayList<CallEvent> updatedEventList = new ArrayList<>();
            for (long eventId : changedEvents.eventIds) {
                EventFetchResult result = reloadEvent(eventId);
                if (result.totalCount > 0) {
                    updatedEventList.add((CallEvent) result.events[0]);
                } else {
                    removeEvent(eventId);
                }
            }
            if (!updatedEventList.isEmpty()) {
                updateHistory(updatedEventList);
            }
            mHistoryAdapter.notifyDataSetChanged();
        } else if (streams.streamKeys != null && streams.streamKeys.length > 0) {
            reloadAllEvents();
        }
    }

    /**
     * The labelled break stops at the first group holding the id; an id that is not in the list
     * changes nothing but still redraws.
     */
    private void removeEvent(long eventId) {
        CallEvent removeEvent = null;
        HistoryGroup removeGroup = null;
        search:
        for (HistoryGroup group : mEventList) {
            for (CallEvent event : group) {
                if (event.getEventId() == eventId) {
                    removeEvent = event;
                    removeGroup = group;
                    break search;
                }
            }
        }
        if (removeEvent != null) {
            removeGroup.remove(removeEvent);
            // The matching set lost this event, so the offset drops by one; for example, 50 loaded
            // with one removed fetches the next page from offset 49, right after the last event
            // held.
            mLoadedCount--;
            if (removeGroup.size() == 0) {
                mHistoryAdapter.removeGroup(removeGroup);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Queries one id with the same search and filter as the pages, without paging, so a total of 0
     * means the event is gone or falls outside the current view.
     */
    private EventFetchResult reloadEvent(long eventId) {
        CallEventQuery query = new CallEventQuery();
        query.eventIds = new Long[]{eventId};
        query.remoteUserPattern = mQueryString;

        switch (mFilter) {
            case FILTER_ALL:
                break;

            case FILTER_MISSED:
                query.resultMask = 2;
                query.withRecording = null;
                break;
            case FILTER_RECORDED:
                query.withRecording = true;
                break;
        }

        return Instance.Events.fetch(query);
    }

    private void reloadAllEvents() {
        // The state is reset before the null check, so a call made before the adapter exists still
        // leaves an empty list and a zero offset.
        mLoadedCount = 0;
        mEventList.clear();
        if (mListView == null || mHistoryAdapter == null) {
            return;
        }
        // mLoadedCount is now 0, which lets loadNextPage past its stop test even though
        // mTotalCount keeps the old total.
        loadNextPage();
        mListView.smoothScrollToPosition(0);
    }

    private void updateHistory(List<CallEvent> updatedEventList) {
        // The count returned by the adapter's updateEventList is added, so the next page offset
        // also covers events the adapter merged into the list.
        mLoadedCount += mHistoryAdapter.updateEventList(updatedEventList);
        // The list may have been hidden by an earlier empty result; an arriving event shows it
        // again.
        if (mListView.getVisibility() == View.GONE) {
            showHistory(true);
        }
    }

    @Override
    @CallSuper
    protected void onSelected() {
        super.onSelected();
        if (mFilterTextView != null) {
            mFilterTextView.setVisibility(View.VISIBLE);
        }
        // Opening the history clears the missed-call notification and resets the missed-call
        // counter.
        GuiCallHandler.getInstance().cancelMissedCallNotification();
        SoftphoneGuiContext.instance().missedCount.set(0);
    }

    @Override
    @CallSuper
    protected void onDeselected() {
        super.onDeselected();
        if (mFilterTextView != null) {
            mFilterTextView.setVisibility(View.GONE);
        }
        // Leaving the tab marks the streams on screen as read and stops any recording playback.
        setStreamLastSeenTimestamp();
        RecordingPlayer.getInstance().stopRecording();
    }

    public void setStreamLastSeenTimestamp() {
        // In legacy stream mode the whole legacy call-history stream is marked read; otherwise
        // only the groups on screen are.
        if (SoftphoneGuiContext.instance().useLegacyStream.get()) {
            MessageHandler.getInstance().markMessagesRead(StreamQuery.legacyCallHistoryStreamKey());
        } else {
            // The guards require a group at the first visible row and at least as many adapter
            // items as visible rows; for example, first visible row 3 with 5 visible rows marks
            // rows 3 to 7.
            if (mListView != null && mListView.getAdapter() != null &&
                    mListView.getAdapter().getItem(mListView.getFirstVisibleItem()) != null
                    && mListView.getAdapter().getCount() >= mListView.getVisibleItemCount()) {
                ArrayList<HistoryGroup> currentViewList = new ArrayList<>();
                // The loop covers the visible rows: from the first visible one, the visible item
                // count of them.
                for (int i = mListView.getFirstVisibleItem(); i < mListView.getFirstVisibleItem() + mListView.getVisibleItemCount(); i++) {
                    currentViewList.add((HistoryGroup) mListView.getAdapter().getItem(i));
                }
                // Empty when the visible item count is 0, in which case nothing is marked.
                if (currentViewList.size() == 0) {
                    return;
                }

                for (HistoryGroup group : currentViewList) {
                    MessageHandler.getInstance().markMessagesRead(Utils.getEventStream(group.getStreamParty()).key);
                }
            }
        }
    }

    /**
     * A new filter invalidates the loaded pages, so the list is rebuilt from offset 0.
     */
    public void setFilter(@Filter int filter) {
        mFilter = filter;
        reloadAllEvents();
    }

    @Override
    public void onContactsChanged(ContactSource source) {
        // Only redraws the rows; no events are fetched again.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        if (mHistoryAdapter != null) {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public AlertDialog.Builder createDeleteDialog() {
        // When any selected event has a protected recording, a three-way dialog offers to delete
        // everything selected, delete only the unprotected items, or cancel; otherwise the base
        // delete dialog is used.
        List<CallEvent> selectedEvents = HistoryUtil.getCallEvents(mHistoryAdapter.getSelectedGroups());
        if (HistoryUtil.hasRecordingProtected(selectedEvents)) {
            return super.createDeleteDialog()
                    .setTitle(R.string.delete_calls_title)
                    .setMessage(R.string.delete_selected_items_with_recording_protected)
                    .setPositiveButton(R.string.delete_anyway_option, (dialogInterface, i) -> {
                        deleteSelectedItems();
                        // Both delete choices clear the selection and leave edit mode, because the
                        // selection's indexes no longer match the list.
                        getAdapter().getSelectedEvents().clear();
                        exitEditMode();
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.delete_unprotected_option, (dialogInterface, i) -> {
                        deleteUnprotectedSelectedItems();
                        getAdapter().getSelectedEvents().clear();
                        exitEditMode();
                        dialogInterface.dismiss();
                    })
                    .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        }

        return super.createDeleteDialog();
    }

    @Override
    public void deleteSelectedItems() {
        List<HistoryGroup> itemsToDelete = new ArrayList<>();

        // Selected entries are indexes into mEventList, which the adapter keeps in step as rows
        // come and go.
        for (Integer selectedIndex : mHistoryAdapter.getSelectedEvents()) {

            // Groups are collected and removed only after the loop; removing them inside it would
            // shift the later indexes, so a selection of 1 and 3 would then hit the group that was
            // at 4.
            HistoryGroup selectedGroup = mEventList.get(selectedIndex);

            itemsToDelete.add(selectedGroup);
            // Each group's events leave both the store and the list, so the offset shrinks by the
            // group's size.
            mLoadedCount -= selectedGroup.size();

            long[] eventIds = new long[selectedGroup.size()];
            for (int i = 0; i < selectedGroup.size(); i++) {
                eventIds[i] = selectedGroup.get(i).getEventId();
            }
            // All events of one group are removed from the store in a single call.
            Instance.Events.remove(eventIds);
        }
        mEventList.removeAll(itemsToDelete);
        showHistory(mEventList.size() > 0);
        mHistoryAdapter.getSelectedEvents().clear();
        mHistoryAdapter.notifyDataSetChanged();
    }

    public void deleteUnprotectedSelectedItems() {
        ArrayList<HistoryGroup> notDeleteArray = new ArrayList<>(mHistoryAdapter.getSelectedGroups());
        ArrayList<HistoryGroup> protectedArray = new ArrayList<>();
        for (HistoryGroup selectedGroup : mHistoryAdapter.getSelectedGroups()) {
            // A group with any protected recording is kept whole; for example, a group of 3 calls
            // with one protected keeps all 3.
            if (HistoryUtil.hasRecordingProtected(selectedGroup)) {
                protectedArray.add(selectedGroup);
            }
        }

        notDeleteArray.removeAll(protectedArray);
        List<HistoryGroup> itemsToDelete = new ArrayList<>();
        for (HistoryGroup selectedGroup : notDeleteArray) {
            itemsToDelete.add(selectedGroup);
            mLoadedCount -= selectedGroup.size();
            long[] eventIds = new long[selectedGroup.size()];
            for (int i = 0; i < selectedGroup.size(); i++) {
                eventIds[i] = selectedGroup.get(i).getEventId();
            }
            Instance.Events.remove(eventIds);
        }

        mEventList.removeAll(itemsToDelete);
        showHistory(mEventList.size() > 0);
        mHistoryAdapter.getSelectedEvents().clear();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Removes by stream key, so the whole stored call history goes, not just the loaded pages;
     * mEventList is untouched, so callers reload afterwards.
     */
    private void deleteAllItems() {
        CallEventQuery query = new CallEventQuery();
        query.streamKey = StreamQuery.legacyCallHistoryStreamKey();
        Instance.Events.remove(query);
    }

    private void deleteAllUnprotectedItems() {
        CallEventQuery query = new CallEventQuery();
        query.streamKey = StreamQuery.legacyCallHistoryStreamKey();
        // Limits the same removal to events whose recording is not protected.
        query.withRecordingProtected = false;
        Instance.Events.remove(query);
    }

    public void clearCallHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Asks the store, not the loaded list, whether any protected recording exists anywhere in
        // the history.
        if (HistoryUtil.hasRecordingProtectedInHistory()) {
            builder.setTitle(R.string.delete_calls_title);
            builder.setMessage(R.string.delete_selected_items_with_recording_protected);
            builder.setPositiveButton(R.string.delete_anyway_option, (dialogInterface, i) -> {
                deleteAllItems();
                exitEditMode();
                dialogInterface.dismiss();
                // The list is reloaded after each store-wide delete, because deleteAllItems and
                // deleteAllUnprotectedItems do not change mEventList.
                reloadAllEvents();
            });
            builder.setNegativeButton(R.string.delete_unprotected_option, (dialogInterface, i) -> {
                deleteAllUnprotectedItems();
                exitEditMode();
                dialogInterface.dismiss();
                reloadAllEvents();
            });
            builder.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        } else {
            builder.setTitle(R.string.delete_selected_items);
            builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                deleteAllItems();
                exitEditMode();
                dialogInterface.dismiss();
                reloadAllEvents();
            });
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        }
        AlertDialog dialog = builder.create();
        ViewUtil.setDialogShowListener(dialog);
        dialog.show();
    }

    @Override
    protected int getEditModeType() {
        return 3;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    protected RemoteUser getEventForId(Integer eventId) {
        // eventId is used as an index into mEventList; the group's first event supplies the remote
        // user.
        HistoryGroup selectedGroup = mEventList.get(eventId);
        return selectedGroup.get(0).getRemoteUser();
    }

    @Override
    protected EditModeAdapter getAdapter() {
        return mHistoryAdapter;
    }

    @Override
    public void updateQueryString(String queryString) {
        // Repeating the current text does nothing, so the list and selection survive.
        if (mQueryString.equals(queryString)) {
            return;
        }
        // The selection is cleared before the reload, because its indexes refer to the list that
        // is about to be rebuilt.
        mHistoryAdapter.getSelectedEvents().clear();
        mQueryString = queryString;
        reloadAllEvents();
    }

}
