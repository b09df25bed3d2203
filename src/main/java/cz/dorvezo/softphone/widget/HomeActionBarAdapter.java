package cz.dorvezo.softphone.widget;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import cz.dorvezo.gui.softphone.R;

/** The main screen's action bar: beside the title it holds the history filter and the search field. */
public class HomeActionBarAdapter {
	/** An activity whose action bar this adapter serves. */
	public interface HomeActionBarActivity {
		/**
		 * Lets fragments reach the action bar through their activity.
		 */
		HomeActionBarAdapter getHomeActionBarAdapter();
	}

	private final TextView mHistoryFilterTextView;
	private final SearchView mSearchView;

	public HomeActionBarAdapter(AppCompatActivity activity) {
		// Null when the activity's theme has no action bar, which this constructor requires.
		ActionBar actionBar = activity.getSupportActionBar();
		// Inflated without a root; the layout params on the next line make it fill the bar.
		View view = activity.getLayoutInflater().inflate(R.layout.home_action_bar, null);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		// Without this the custom view is not shown.
		actionBar.setDisplayShowCustomEnabled(true);
		mHistoryFilterTextView = view.findViewById(R.id.history_filter);
		mSearchView = view.findViewById(R.id.home_search);
	}

	public TextView getHistoryFilterTextView() {
		return mHistoryFilterTextView;
	}

	public SearchView getSearchView() {
		return mSearchView;
	}
}
