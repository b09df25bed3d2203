/*
 * Shows the main screen's tabs. Each tab's fragment is created on its first selection and kept
 * afterwards under the tag "tab" plus its position, hidden while another tab is selected.
 * onTabSelected and onTabUnselected show, add or hide the fragments and call their onSelected and
 * onDeselected. The selected tab's fragment also gets the search text and the back key, and the
 * delete action when it is an EditModeFragment in edit mode. The selected position is saved under
 * "tab" and selected again when the activity is re-created.
 */
package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.fragment.ChimeFragment;
import cz.dorvezo.softphone.history.HistoryFragment;
import cz.dorvezo.softphone.widget.HomeActionBarAdapter;

/** The main screen: a tab bar over the app's tabs, each a {@link HomeFragment}. */
public class HomeActivity extends Activity implements TabLayout.OnTabSelectedListener,
		HomeActionBarAdapter.HomeActionBarActivity {
	/**
	 * Titles in tab order: index 0 and 1 must match the positions that createFragment maps to
	 * HistoryFragment and ChimeFragment.
	 */
	private static final int[] TAB_TITLES = {R.string.tab_history, R.string.tab_conferencing};
	private TabLayout mTabs;
	private HomeActionBarAdapter mHomeActionBarAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mHomeActionBarAdapter = new HomeActionBarAdapter(this);
		mHomeActionBarAdapter.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				HomeFragment fragment = getFragment(mTabs.getSelectedTabPosition(), false);
				if (fragment instanceof EditModeFragment) {
					((EditModeFragment) fragment).updateQueryString(newText);
				}
				return true;
			}
		});
		mTabs = findViewById(R.id.home_tabs);
		// A tab fragment selected before it had a view gets onSelected here once its view exists.
		// Fragments of other tabs are skipped by comparing them with the selected tab's fragment.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
				if (f == getFragment(mTabs.getSelectedTabPosition(), false)) {
					((HomeFragment) f).onSelected();
				}
			}
		}, false);
		// Tabs are added unselected and the listener is attached afterwards, so the selectTab
		// below is what first fires onTabSelected and adds a fragment.
		for (int title : TAB_TITLES) {
			mTabs.addTab(mTabs.newTab().setText(title), false);
		}
		mTabs.addOnTabSelectedListener(this);
		mTabs.selectTab(mTabs.getTabAt(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab")));
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/** The missed-call notification opens the history tab. */
	private void handleIntent(Intent intent) {
		if ("cz.dorvezo.softphone.MISSED_CALL".equals(intent.getAction())) {
			// When the history tab is already selected, this only reaches onTabReselected, which
			// does nothing.
			mTabs.selectTab(mTabs.getTabAt(0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", mTabs.getSelectedTabPosition());
	}

	/** The fragment of the tab at that position, created once. */
	private HomeFragment getFragment(int position, boolean create) {
		// The tag lookup finds a fragment only after onTabSelected has added it; with create
		// false, a tab never opened gives null.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + position);
		if (fragment == null && create) {
			fragment = createFragment(position);
		}
		return (HomeFragment) fragment;
	}

	private HomeFragment createFragment(int position) {
		switch (position) {
			case 0:
				return new HistoryFragment();
			case 1:
				return new ChimeFragment();
		}
		// Positions other than 0 and 1 give null, which onTabSelected skips.
		return null;
	}

	@Override
	public HomeActionBarAdapter getHomeActionBarAdapter() {
		return mHomeActionBarAdapter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, R.string.menu_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/** The delete action is there while the selected tab is in its edit mode. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		HomeFragment fragment = getFragment(mTabs.getSelectedTabPosition(), false);
		menu.findItem(R.id.menu_delete).setVisible(fragment instanceof EditModeFragment
				&& ((EditModeFragment) fragment).isEditMode());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete) {
			HomeFragment fragment = getFragment(mTabs.getSelectedTabPosition(), false);
			if (fragment instanceof EditModeFragment) {
				((EditModeFragment) fragment).createDeleteDialog().show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		HomeFragment fragment = getFragment(tab.getPosition(), true);
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.home_content, fragment, "tab" + tab.getPosition());
		}
		// A fragment without a view yet (new, or before the activity has started) is told once it has one.
		boolean hasView = fragment.getView() != null;
		transaction.commitNow();
		getWindow().setSoftInputMode(fragment.getSoftInputMode());
		// hasView was read before commitNow. If the commit created the view, the lifecycle
		// callback has already called onSelected, so checking now would call it a second time.
		if (hasView) {
			fragment.onSelected();
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		HomeFragment fragment = getFragment(tab.getPosition(), false);
		if (fragment != null) {
			// The fragment hears onDeselected while still visible, then is hidden rather than
			// removed, so it keeps its state for the next selection.
			fragment.onDeselected();
			getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onBackPressed() {
		HomeFragment fragment = getFragment(mTabs.getSelectedTabPosition(), false);
		// The system handles back only when no fragment exists for the tab or the fragment did not
		// consume the key.
		if (fragment == null || !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
