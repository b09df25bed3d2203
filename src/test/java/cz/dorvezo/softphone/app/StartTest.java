/*
 * Checks that the Robolectric application is SoftphoneApplication and that AndroidUtil hands out
 * that same context. It then builds HomeActivity and confirms it is resumed with two tabs, the
 * first one selected.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsOnTheMainScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SoftphoneApplication);
		assertEquals(RuntimeEnvironment.getApplication(), AndroidUtil.getApplicationContext());
		// setup() takes the activity through create, start and resume, so the resumed check below
		// follows from it.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(activity.isActivityResumed());
		TabLayout tabs = activity.findViewById(R.id.home_tabs);
		assertEquals(2, tabs.getTabCount());
		assertEquals(0, tabs.getSelectedTabPosition());
	}
}
