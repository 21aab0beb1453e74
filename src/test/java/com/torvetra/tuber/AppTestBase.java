package com.torvetra.tuber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.fragment.SearchResultFragment;
import com.torvetra.tuber.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the app as its host does, with the stand-in server up and a fresh database and prefs. */
public abstract class AppTestBase {
	/**
	 * One server is shared by every test in the JVM and started lazily on a free port, asked for
	 * with 0.
	 */
	private static StandInServer server;

	protected ActivityController<YoutubeActivity> controller;
	protected YoutubeActivity activity;

	@Before
	public void setUpServer() throws Exception {
		if (server == null) server = StandInServer.start(0);
		// The property is reset before each test, so a test that pointed it elsewhere, for example
		// at a port that refuses connections, does not affect the next one.
		System.setProperty(HttpUtils.SERVER_PROPERTY, server.address());
		// the app keeps these in statics across activities; a test starts from a fresh install
		resetStatic("com.torvetra.tuber.db.DBHelper", "dbHelper", null);
		resetStatic("com.torvetra.tuber.fragment.PlayerFragment", "playerFragment", null);
		resetStatic("com.torvetra.tuber.fragment.CategoryListFragment", "me", null);
		resetStatic("com.torvetra.tuber.fragment.PlayListFragment", "me", null);
		resetStatic("com.torvetra.tuber.fragment.RankingFragment", "fragment", null);
		resetStatic("com.torvetra.tuber.fragment.YoutubeController", "isFullScreen", false);
		resetStatic("com.torvetra.tuber.fragment.YoutubeController", "playingVideoId", null);
	}

	@After
	public void tearDownApp() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/**
	 * Reflection reaches the app's private statics. A renamed class or field makes setup throw
	 * instead of silently skipping the reset.
	 */
	private static void resetStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts YoutubeActivity as the launcher does and runs what it posts. */
	protected YoutubeActivity startApp() {
		// Any previous activity is torn down first, so only one instance holds the app's statics.
		if (controller != null) controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(YoutubeActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (loaders and downloads run on real threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// Polls every 20 ms for up to 30 s, draining the main looper before each check so posted
		// deliveries land. An exception thrown by the condition fails the test at once.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	/** The options menu that AppCompat shows in the action bar. */
	protected Menu menu() {
		// AppCompat hosts the options menu in its own Toolbar, so the menu is read from that view
		// rather than from the activity.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	protected void selectMenu(int id) {
		menu().performIdentifierAction(id, 0);
		idle();
	}

	protected Fragment tab(int position) {
		return activity.findFragmentByPosition(position);
	}

	protected static ListView listOf(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/**
	 * Builds a fresh row view for the position, so the click works even for rows that are not laid
	 * out on screen.
	 */
	protected static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	protected static Fragment childIn(Fragment parent, int containerId) {
		FragmentManager fm = parent.getChildFragmentManager();
		return fm.findFragmentById(containerId);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the fragment has a view and its list has a non-empty adapter. A list that stays
	 * empty times out after 30 s.
	 */
	protected static ListView loaded(final Fragment fragment) {
		waitFor("a list in " + fragment, () -> fragment.getView() != null
				&& listOf(fragment).getAdapter() != null && listOf(fragment).getAdapter().getCount() > 0);
		return listOf(fragment);
	}

	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/**
	 * Submits the query through the action bar's SearchView as a user would. It then returns the
	 * fragment now in the main content area, which must be a SearchResultFragment.
	 */
	protected SearchResultFragment search(String query) {
		idle();
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.action_search));
		searchView.setQuery(query, true);
		idle();
		return (SearchResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
}
