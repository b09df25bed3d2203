package cz.dorvezo.softphone.history;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.gui.softphone.databinding.HistoryItemGroupBinding;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.softphone.app.EditModeFragment;
import cz.dorvezo.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The rows of the history, one per {@link HistoryGroup}. Tapping a row calls its party back from the account of its
 * newest call; a long tap selects it, and while any row is selected a tap selects or deselects.
 */
public class HistoryAdapter extends EditModeFragment.EditModeAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ArrayList<HistoryGroup> mGroups;
    private final EditModeFragment.OnCheckedChangedListener mOnCheckedChangedListener;
    /** The positions of the selected rows. */
    private final TreeSet<Integer> mSelected = new TreeSet<>();

    public HistoryAdapter(Context context, LayoutInflater inflater, ArrayList<HistoryGroup> groups,
                          EditModeFragment.OnCheckedChangedListener onCheckedChangedListener) {
        mContext = context;
        mInflater = inflater;
        mGroups = groups;
        mOnCheckedChangedListener = onCheckedChangedListener;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    /** The group at the position, or null past the rows. */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mGroups.size() ? mGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Collection<Integer> getSelectedEvents() {
        // Returns the set itself, not a copy, so later changes show through it. The positions come
        // in ascending order.
        return mSelected;
    }

    /**
     * The selected groups in row order. Each selected position must still be inside the list.
     */
    public List<HistoryGroup> getSelectedGroups() {
        List<HistoryGroup> groups = new ArrayList<>();
        for (int position : mSelected) {
            groups.add(mGroups.get(position));
        }
        return groups;
    }

    /**
     * Puts the updated calls in place of the listed ones. A call not listed yet that is newer than the listed ones is a
     * new call and goes on top, into the first row when it belongs there; an older one comes with its page.
     *
     * @return the number of calls put on top
     */
    public int updateEventList(List<CallEvent> events) {
        // A listed call is always replaced, never added again. Newness is measured against the top
        // row's first call, which is the newest listed call. A timestamp equal to it counts as
        // new, and with no rows every unlisted call is new.
        int added = 0;
        for (CallEvent event : events) {
            if (!replace(event) && (mGroups.isEmpty()
                    || event.getTimestamp().toDate().compareTo(mGroups.get(0).get(0).getTimestamp().toDate()) >= 0)) {
                added++;
                // A call joins the top row only when that row's grouping rule accepts it. Index 0
                // keeps the row newest first.
                if (!mGroups.isEmpty() && mGroups.get(0).accepts(event)) {
                    mGroups.get(0).add(0, event);
                } else {
                    HistoryGroup group = new HistoryGroup();
                    group.add(event);
                    mGroups.add(0, group);
                    // The rows below moved down by one, and so do their selections.
                    moveSelections(0, 1);
                }
            }
        }
        return added;
    }

    /** Takes the group's row out; its selection goes, and the selections of the rows below move up by one. */
    public void removeGroup(HistoryGroup group) {
        // The group must be in the list.
        int position = mGroups.indexOf(group);
        mGroups.remove(position);
        // The row's selection is dropped before the shift, so it is not carried onto the row that
        // moves into its place.
        mSelected.remove(position);
        moveSelections(position, -1);
    }

    /** Moves the selections of the rows from the position on by the given count. */
    private void moveSelections(int from, int by) {
        // Builds a new set because a TreeSet cannot be changed while it is being iterated.
        TreeSet<Integer> selected = new TreeSet<>();
        for (int position : mSelected) {
            selected.add(position >= from ? position + by : position);
        }
        mSelected.clear();
        mSelected.addAll(selected);
    }

    /**
     * Puts the update in place of the first listed call with the same event id, and returns false
     * when there is none. The row is not regrouped, even if the update changes its party,
     * direction or day.
     */
    private boolean replace(CallEvent event) {
        for (HistoryGroup group : mGroups) {
            for (int i = 0; i < group.size(); i++) {
                if (group.get(i).getEventId() == event.getEventId()) {
                    group.set(i, event);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItemGroupBinding binding;
        if (convertView == null) {
            binding = HistoryItemGroupBinding.inflate(mInflater, parent, false);
            // The binding is kept on the row's tag, so a recycled row skips the view lookups.
            binding.getRoot().setTag(binding);
        } else {
            binding = (HistoryItemGroupBinding) convertView.getTag();
        }
        HistoryGroup group = mGroups.get(position);
        // Groups are newest first and hold at least one call, so index 0 is the newest call.
        CallEvent newest = group.get(0);

        StreamParty party = group.getStreamParty();
        // Without a display name, the newest call's address is shown.
        String name = party.displayName != null ? party.displayName : HistoryGroup.transportOf(newest);
        // The count is shown only for more than one call, as in "name (3)".
        binding.groupName.setText(group.size() > 1 ? name + " (" + group.size() + ")" : name);
        binding.groupLabel.setText(TextUtils.join(", ", HistoryUtil.getHistoryGroupAccounts(group)));

        Date date = newest.getTimestamp().toDate();
        // A call from today shows its time and an older call shows its date, both in the user's
        // formats.
        binding.callDate.setText(DateTimeUtils.isSameDay(date, new Date())
                ? DateFormat.getTimeFormat(mContext).format(date) : DateFormat.getDateFormat(mContext).format(date));
        binding.callResult.setText(getResultText(newest));

        // A missed call keeps its own icon whatever its direction.
        boolean missed = newest.getResult() == CallEvent.Result.Missed;
        binding.directionIndicator.setImageResource(missed ? R.drawable.history_missed
                : newest.getDirection() == Event.Direction.Incoming ? R.drawable.history_incoming : R.drawable.history_outgoing);

        // The icon shows when any call in the row has a recording, not only the newest one.
        boolean recorded = false;
        for (CallEvent event : group) {
            recorded |= event.hasRecording();
        }
        binding.recordingIndicator.setVisibility(recorded ? View.VISIBLE : View.GONE);

        binding.item.setActivated(mSelected.contains(position));
        // The listeners are set again on every bind because a recycled row can stand for another
        // position. Each lambda captures this row's position and its newest call.
        binding.item.setOnClickListener(v -> {
            // With nothing selected, a tap calls back; once anything is selected, taps change the
            // selection instead.
            if (mSelected.isEmpty()) {
                HistoryUtil.callUsingSameAccount(newest.getAccountId(), HistoryGroup.transportOf(newest), null);
            } else {
                toggle(position);
            }
        });
        binding.item.setOnLongClickListener(v -> {
            toggle(position);
            return true;
        });
        return binding.getRoot();
    }

    private void toggle(int position) {
        // add() returns false for a row that is already selected, and that row is then deselected.
        boolean checked = mSelected.add(position);
        if (!checked) {
            mSelected.remove(position);
        }
        // Redraws first so the rows' activated state matches the selection before the listener
        // hears of it.
        notifyDataSetChanged();
        mOnCheckedChangedListener.onCheckedChanged(position, checked);
    }

    private String getResultText(CallEvent event) {
        CallEvent.Result result = event.getResult();
        // A call with no result yet is still going on.
        if (result == null) {
            return mContext.getString(R.string.history_result_ongoing);
        }
        switch (result) {
            case Answered:
                return mContext.getString(event.getDirection() == Event.Direction.Incoming
                        ? R.string.history_result_incoming : R.string.history_result_outgoing);
            case Missed:
                return mContext.getString(R.string.history_result_missed);
            case Rejected:
                return mContext.getString(R.string.history_result_rejected);
            // Every other result is shown as failed.
            default:
                return mContext.getString(R.string.history_result_failed);
        }
    }
}
