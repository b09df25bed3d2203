package cz.dorvezo.softphone.app;

import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.Collection;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.softphone.widget.HomeActionBarAdapter;

/**
 * A tab whose rows can be selected and deleted. Selecting a row starts the edit mode and it lasts while any row is
 * selected; HomeActivity then offers the delete action, which asks through {@link #createDeleteDialog()}.
 */
public abstract class EditModeFragment extends HomeFragment {
	/** An adapter whose selection is the set of selected row positions. */
	public abstract static class EditModeAdapter extends BaseAdapter {
		/**
		 * Must be modifiable: exitEditMode clears it to deselect every row.
		 */
		public abstract Collection<Integer> getSelectedEvents();
	}

	/** Told by the adapter when a row is selected or deselected. */
	public interface OnCheckedChangedListener {
		void onCheckedChanged(int position, boolean checked);
	}

	private final OnCheckedChangedListener mOnCheckedChangedListener = (position, checked) -> {
		if (getActivity() != null) {
			// Rebuilds the menu so that the delete action follows the selection.
			getActivity().invalidateOptionsMenu();
		}
	};

	protected abstract int getEditModeType();

	protected abstract RemoteUser getEventForId(Integer eventId);

	protected abstract EditModeAdapter getAdapter();

	public abstract void deleteSelectedItems();

	protected boolean isEditMode() {
		// With no adapter yet, the tab is not in edit mode.
		return getAdapter() != null && !getAdapter().getSelectedEvents().isEmpty();
	}

	/** Deselects every row, which ends the edit mode. */
	protected void exitEditMode() {
		if (getAdapter() != null) {
			getAdapter().getSelectedEvents().clear();
			// Redraws the rows so that their checks go.
			getAdapter().notifyDataSetChanged();
		}
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	protected OnCheckedChangedListener getOnCheckedChangedListener() {
		return mOnCheckedChangedListener;
	}

	protected HomeActionBarAdapter getHomeActionBarAdapter() {
		// The host must implement HomeActionBarActivity, or this cast throws.
		return ((HomeActionBarAdapter.HomeActionBarActivity) getActivity()).getHomeActionBarAdapter();
	}

	/** Asks before the selected rows are deleted. */
	public AlertDialog.Builder createDeleteDialog() {
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.delete_selected_items)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					deleteSelectedItems();
					// Clears the selection after deleting, ending the edit mode.
					exitEditMode();
				})
				.setNegativeButton(R.string.cancel, null);
	}

	/** The search text of the action bar. */
	public void updateQueryString(String queryString) {
	}
}
