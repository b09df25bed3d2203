package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.fragment.ChimeFragment;

/** The main screen: a tab bar over the app's tabs, each a {@link HomeFragment}. */
public class HomeActivity extends Activity implements TabLayout.OnTabSelectedListener {
	private static final int[] TAB_TITLES = {R.string.tab_history, R.string.tab_conferencing};
	private TabLayout mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mTabs = findViewById(R.id.home_tabs);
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
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + position);
		if (fragment == null && create) {
			fragment = createFragment(position);
		}
		return (HomeFragment) fragment;
	}

	private HomeFragment createFragment(int position) {
		switch (position) {
			case 1:
				return new ChimeFragment();
		}
		return null;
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
		transaction.commitNow();
		getWindow().setSoftInputMode(fragment.getSoftInputMode());
		fragment.onSelected();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		HomeFragment fragment = getFragment(tab.getPosition(), false);
		if (fragment != null) {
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
		if (fragment == null || !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
