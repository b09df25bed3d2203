package cz.dorvezo.softphone.chime.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the paged chime lists: the items plus, while another page can be loaded, one loading row.
 */
public abstract class ChimeBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	public interface Listener {
		boolean isNextPageAvailable();
	}

	/** The number of items, without the loading row. */
	public abstract int getSize();

	/** Whether the row at that position is the loading row. */
	public abstract boolean itemViewCondition(int position);

	/**
	 * While this is true, getItemCount adds one loading row.
	 */
	public abstract boolean isNextPageAvailable();

	/** Whether the next page is loaded at the end of the list (else at its start). */
	public boolean loadOnScrollingDown() {
		return true;
	}

	@Override
	public int getItemCount() {
		// Example: 20 items with a next page give 21 rows, and the last one is the loading row.
		return getSize() + (isNextPageAvailable() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return itemViewCondition(position) ? ChimeBaseMeetingAdapter.VIEW_TYPE_LOADING
				: ChimeBaseMeetingAdapter.VIEW_TYPE_COMMON_ITEM;
	}
}
