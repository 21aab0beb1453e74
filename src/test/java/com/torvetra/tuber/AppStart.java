package com.torvetra.tuber;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.activity.YoutubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, kept out of the default test run: starts the stand-in server, launches
 * YoutubeActivity under Robolectric as its host does, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		startApp();
		final ListView list = listOf(tab(YoutubeActivity.TAB_POS_VIDEO));
		waitFor("the video categories", () -> list.getAdapter().getCount() > 0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			tabs.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
		}
		System.out.println("Tabs: " + tabs);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.categoryName);
			System.out.println("  " + name.getText());
		}
	}
}
