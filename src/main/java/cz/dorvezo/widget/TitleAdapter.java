/*
 * Shows each string in the platform's one-line list row and sets the row at the stored active
 * position in bold, every other row in normal weight.
 */
package cz.dorvezo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A list of titles, the active one in bold. */
public class TitleAdapter extends ArrayAdapter<String> {
	/**
	 * A position outside the list, such as -1, leaves every row normal.
	 */
	private int mActivePosition;

	public TitleAdapter(Context context, List<String> titles, int activePosition) {
		super(context, android.R.layout.simple_list_item_1, titles);
		mActivePosition = activePosition;
	}

	/**
	 * Only stores the position; rows already on screen keep their typeface until getView builds
	 * them again.
	 */
	public void setActivePosition(int position) {
		mActivePosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Both weights are set explicitly, because a recycled convertView may still be bold from
		// the row it showed before.
		view.setTypeface(null, position == mActivePosition ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}
}
