/*
 * Starts the app and checks the four tab titles in order, that a fresh database holds exactly one
 * playlist with the first_playlist_name string as its name, and that API keys arrive from the
 * feed.
 */
package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataPlayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void startShowsFourTabsAndCreatesTheDefaultPlaylist() {
		startApp();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Video", pager.getAdapter().getPageTitle(0));
		assertEquals("Music", pager.getAdapter().getPageTitle(1));
		assertEquals("Category", pager.getAdapter().getPageTitle(2));
		assertEquals("Playlist", pager.getAdapter().getPageTitle(3));

		// Reads through its own DBAPlayList and closes it before asserting.
		DBAPlayList dba = new DBAPlayList(activity);
		dba.readDataBase();
		ArrayList<DataPlayList> lists = dba.findAll();
		dba.closeDataBase();
		assertEquals(1, lists.size());
		assertEquals(activity.getString(R.string.first_playlist_name), lists.get(0).name);

		// the API keys come from the feed host
		waitFor("the API keys", () -> activity.getApiKeys().startsWith("standin-key"));
	}
}
