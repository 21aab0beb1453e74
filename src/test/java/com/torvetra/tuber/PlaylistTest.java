/*
 * Exercises playlists through the running activity: creating them from the menu and from the add
 * choosers of search results, the player and the share dialog; showing, playing, deleting and
 * reordering a playlist's videos; and the database layer underneath. Tests drive the UI with
 * clicks, dialog input and dispatched touch events, then compare each list's row texts, in order,
 * against expected values. Where a test needs existing videos it writes rows straight to the movie
 * table through DBAMovie. A test obtains the playlist ListView once and keeps checking that same
 * instance after later edits, so it expects the rows to refresh in place.
 */
package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DBHelper;
import com.torvetra.tuber.dialog.ShareDialogFragment;
import com.torvetra.tuber.fragment.PlayListFragment;
import com.torvetra.tuber.fragment.PlayListMoviesFragment;
import com.torvetra.tuber.fragment.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends AppTestBase {
	/**
	 * Video ids used as playlist entries; the tests expect the titles shown for them to follow the
	 * order the ids are stored in.
	 */
	private static final String PAPER_MOON = "RuNw5GCf-hA";
	private static final String HARU = "MuHbEL31IeL";
	private static final String HARU_LIVE = "cHyGcFRl1SP";

	/**
	 * Idles after switching the page so work queued by the page change runs before the tab's list
	 * is read.
	 */
	private ListView playlists() {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(YoutubeActivity.TAB_POS_PLAYLIST);
		idle();
		return loaded(tab(YoutubeActivity.TAB_POS_PLAYLIST));
	}

	/**
	 * Reads the view with the given id from every adapter row, in adapter order; an empty adapter
	 * gives an empty list.
	 */
	private List<String> names(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(row(list, i), id));
		return names;
	}

	private void waitForRows(final ListView list, final int id, final String... expected) {
		// The condition compares order and count exactly, so a missing, extra or misplaced row
		// keeps the wait going; the array text names what was awaited.
		waitFor(Arrays.toString(expected), () -> names(list, id).equals(Arrays.asList(expected)));
	}

	/**
	 * Idles first so a dialog whose show was just requested is attached before the search.
	 */
	private static DialogFragment dialogIn(FragmentManager fm) {
		idle();
		List<Fragment> fragments = fm.getFragments();
		// Walks from the last fragment back to the first so the newest dialog wins when several
		// are up, e.g. a name prompt over a playlist chooser; the isAdded check passes over
		// fragments that are no longer attached.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i) instanceof DialogFragment && fragments.get(i).isAdded()) return (DialogFragment) fragments.get(i);
		}
		// Fails the test outright when no attached dialog is found.
		throw new AssertionError("no dialog");
	}

	/**
	 * The cast to AlertDialog lets the BUTTON_POSITIVE and BUTTON_NEGATIVE constants select a
	 * button; the idle lets the click's results land before the caller checks them.
	 */
	private static void press(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		idle();
	}

	private static void nameAndOk(DialogFragment dialog, String name) {
		((EditText) dialog.getDialog().findViewById(R.id.editName)).setText(name);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Stores the ids in argument order with sort positions 1, 2, 3 and so on; e.g. (1, HARU,
	 * PAPER_MOON) puts HARU at 1 and PAPER_MOON at 2 in playlist 1.
	 */
	private void addToPlaylist(int listId, String... videoIds) {
		DBAMovie dba = new DBAMovie(activity);
		dba.loadDataBase();
		for (int i = 0; i < videoIds.length; i++) {
			dba.insert(new com.torvetra.tuber.db.DataMovie(listId, videoIds[i], i + 1));
		}
		dba.closeDataBase();
	}

	/** Drags the row at from onto the row at to, as a finger would. */
	private static void drag(ListView list, int from, int to) {
		// Idles first so the rows are laid out and getChildAt returns positioned views.
		idle();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// Presses 5 pixels below the source row's top, at the list's horizontal centre; getChildAt
		// counts visible children, so from and to match adapter positions only while the list is
		// scrolled to its top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + 5, 0));
		float y = list.getChildAt(to).getTop() + 5;
		// The move and the lift both use the target row's point, 100 ms and 200 ms after the
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void menuAddCreatesANamedPlaylistBesideTheDefaultOne() {
		startApp();
		ListView list = playlists();
		// A fresh start holds only the default playlist, and it has no videos.
		assertEquals(Arrays.asList("Favorites"), names(list, R.id.listName));
		assertEquals("No videos", text(row(list, 0), R.id.movieNum));
		selectMenu(R.id.menuAdd);
		nameAndOk(dialogIn(activity.getSupportFragmentManager()), "Road trip");
		waitForRows(list, R.id.listName, "Favorites", "Road trip");
	}

	@Test
	public void confirmAndPlayerAddVideosToAChosenOrANewPlaylist() {
		startApp();
		Fragment movies = childIn(search("paper moon nova ray"), R.id.layoutResult);
		clickRow(loaded(movies), 0);
		// In this flow the negative button of the row's dialog leads to a playlist chooser; row 0
		// of that chooser is the default playlist.
		press(dialogIn(movies.getChildFragmentManager()), AlertDialog.BUTTON_NEGATIVE);
		clickRow(choicesOf(dialogIn(movies.getChildFragmentManager())), 0);

		// the same video added again stays once
		clickRow(loaded(movies), 0);
		press(dialogIn(movies.getChildFragmentManager()), AlertDialog.BUTTON_NEGATIVE);
		clickRow(choicesOf(dialogIn(movies.getChildFragmentManager())), 0);
		ListView list = playlists();
		// Adding the same video to the same playlist twice still leaves the count at one.
		waitForRows(list, R.id.movieNum, "1 video");

		// "new playlist" asks a name and creates the playlist holding the video
		clickRow(loaded(movies), 1);
		press(dialogIn(movies.getChildFragmentManager()), AlertDialog.BUTTON_NEGATIVE);
		// With one playlist listed, index 1 is the entry after it, which asks for a new playlist's
		// name.
		clickRow(choicesOf(dialogIn(movies.getChildFragmentManager())), 1);
		nameAndOk(dialogIn(movies.getChildFragmentManager()), "Live");
		waitForRows(list, R.id.listName, "Favorites", "Live");
		waitForRows(list, R.id.movieNum, "1 video", "1 video");

		// the player's add button
		activity.dispPlayer(new ArrayList<String>(Arrays.asList(HARU)));
		idle();
		PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutPlayer);
		player.getView().findViewById(R.id.imageAdd).performClick();
		// Row 0 is the default playlist again, so its count rises to two while the new one stays
		// at one.
		clickRow(choicesOf(dialogIn(player.getChildFragmentManager())), 0);
		waitForRows(list, R.id.movieNum, "2 videos", "1 video");

		// a share dialog with the playlist button: "new playlist" asks a name there too
		ShareDialogFragment share = ShareDialogFragment.getInstance("Haru", "https://youtu.be/" + HARU, HARU, true);
		share.show(activity.getSupportFragmentManager(), "share");
		idle();
		share.getDialog().findViewById(R.id.buttonAddPlaylist).performClick();
		// With two playlists listed, index 2 is the entry after them.
		clickRow(choicesOf(dialogIn(share.getChildFragmentManager())), 2);
		nameAndOk(dialogIn(share.getChildFragmentManager()), "Shared");
		waitForRows(list, R.id.listName, "Favorites", "Live", "Shared");
		waitForRows(list, R.id.movieNum, "2 videos", "1 video", "1 video");
	}

	private static ListView choicesOf(DialogFragment select) {
		// The chooser's ListView is taken as the first child of the AlertDialog's custom-view
		// container, so the chooser must be built with a custom view that has the list first.
		return (ListView) ((ViewGroup) select.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void aPlaylistShowsItsVideosInOrderPlaysThemAndIsEdited() {
		startApp();
		// Playlist id 1 is the default playlist created at start.
		addToPlaylist(1, HARU, PAPER_MOON, HARU_LIVE);
		// Reloading the tab makes it read the rows written behind its back.
		activity.reload(YoutubeActivity.TAB_POS_PLAYLIST);
		ListView list = playlists();
		waitForRows(list, R.id.movieNum, "3 videos");
		clickRow(list, 0);
		// Opening a playlist puts its name in the title.
		assertEquals("Favorites", title());
		PlayListFragment playlistTab = (PlayListFragment) tab(YoutubeActivity.TAB_POS_PLAYLIST);
		PlayListMoviesFragment movies = (PlayListMoviesFragment) childIn(playlistTab, R.id.list_main);
		ListView videos = loaded(movies);
		waitForRows(videos, R.id.title, "Sakura Drops - Haru no Uta (Official Video)",
				"Nova Ray - Paper Moon (Official Video)", "Sakura Drops - Haru no Uta Live at Budokan");

		PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutPlayer);
		movies.getView().findViewById(R.id.buttonAllPlay).performClick();
		idle();
		// Play all starts from the first video in sort order.
		assertEquals(HARU, player.getPlayVideoId());
		movies.getView().findViewById(R.id.buttonShuffle).performClick();
		idle();
		// Shuffle may start from any of the three, so only membership is checked.
		assertTrue(Arrays.asList(HARU, PAPER_MOON, HARU_LIVE).contains(player.getPlayVideoId()));
		clickRow(videos, 1);
		idle();
		assertEquals(PAPER_MOON, player.getPlayVideoId());
		// The player is hidden before editing.
		activity.hidePlayer();

		selectMenu(R.id.menuEdit);
		assertTrue(menu().findItem(R.id.menuEditOk).isVisible());
		// Edit mode shows a sort handle on each row.
		assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.imageSort).getVisibility());
		// Deletes the third video; the confirm dialog must be answered before the row goes.
		row(videos, 2).findViewById(R.id.imageDelete).performClick();
		press(dialogIn(activity.getSupportFragmentManager()), AlertDialog.BUTTON_POSITIVE);
		waitForRows(videos, R.id.title, "Sakura Drops - Haru no Uta (Official Video)",
				"Nova Ray - Paper Moon (Official Video)");
		// Dragging row 0 onto row 1 swaps the two remaining videos.
		drag(videos, 0, 1);
		waitForRows(videos, R.id.title, "Nova Ray - Paper Moon (Official Video)",
				"Sakura Drops - Haru no Uta (Official Video)");
		selectMenu(R.id.menuEditOk);

		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
		// Reopening the playlist rebuilds its list, so the swapped order must come from what was
		// saved.
		clickRow(list, 0);
		waitForRows(loaded(childIn(playlistTab, R.id.list_main)), R.id.title,
				"Nova Ray - Paper Moon (Official Video)", "Sakura Drops - Haru no Uta (Official Video)");
	}

	@Test
	public void editingPlaylistsDeletesAndReordersAndARestartKeepsIt() {
		startApp();
		ListView list = playlists();
		for (String name : new String[] { "Road trip", "Live", "Gym" }) {
			selectMenu(R.id.menuAdd);
			nameAndOk(dialogIn(activity.getSupportFragmentManager()), name);
		}
		waitForRows(list, R.id.listName, "Favorites", "Road trip", "Live", "Gym");
		// The test takes the third playlist created, "Live", to have id 3, and gives it one video.
		addToPlaylist(3, PAPER_MOON);
		// outside edit mode a drag moves nothing
		drag(list, 2, 0);
		// Without edit mode the same drag leaves every row where it was.
		assertEquals(Arrays.asList("Favorites", "Road trip", "Live", "Gym"), names(list, R.id.listName));

		selectMenu(R.id.menuEdit);
		// Row 2 is "Live", the playlist holding the seeded video.
		row(list, 2).findViewById(R.id.imageDelete).performClick();
		DialogFragment delete = dialogIn(activity.getSupportFragmentManager());
		press(delete, AlertDialog.BUTTON_POSITIVE);
		waitForRows(list, R.id.listName, "Favorites", "Road trip", "Gym");
		// Dragging "Gym" from row 2 onto row 0 moves it to the top and pushes the others down.
		drag(list, 2, 0);
		waitForRows(list, R.id.listName, "Gym", "Favorites", "Road trip");
		selectMenu(R.id.menuEditOk);

		// A second start rebuilds the activity, so the order seen next must come from storage.
		startApp();
		waitForRows(playlists(), R.id.listName, "Gym", "Favorites", "Road trip");
		DBAMovie dba = new DBAMovie(activity);
		dba.readDataBase();
		com.torvetra.tuber.db.DataMovie deleted = new com.torvetra.tuber.db.DataMovie();
		deleted.playlistId = 3;
		// Deleting a playlist also removes the videos stored under its id.
		assertEquals(0, dba.search(deleted).size());
		dba.closeDataBase();
	}

	@Test
	public void deletingTheLastPlaylistEmptiesTheList() {
		startApp();
		final ListView list = playlists();
		selectMenu(R.id.menuEdit);
		row(list, 0).findViewById(R.id.imageDelete).performClick();
		press(dialogIn(activity.getSupportFragmentManager()), AlertDialog.BUTTON_POSITIVE);
		// The list is final so the lambda can read it.
		waitFor("no playlists", () -> list.getAdapter().getCount() == 0);
		// With no rows left, the tab shows its empty view.
		assertEquals(View.VISIBLE, tab(YoutubeActivity.TAB_POS_PLAYLIST).getView().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void anEditThatCannotBeStoredKeepsThePlaylistsAndTheirVideos() {
		startApp();
		addToPlaylist(1, HARU, PAPER_MOON);
		ListView list = playlists();
		selectMenu(R.id.menuAdd);
		nameAndOk(dialogIn(activity.getSupportFragmentManager()), "Road trip");
		waitForRows(list, R.id.listName, "Favorites", "Road trip");
		// from here the database stores no more rows, as on a full disk
		SQLiteDatabase db = DBHelper.getInstance(activity).getWritableDatabase();
		// Both triggers make every later insert into the playlist and movie tables abort with an
		// error.
		db.execSQL("create trigger full_playlist before insert on playlist begin select raise(abort, 'full'); end");
		db.execSQL("create trigger full_movie before insert on movie begin select raise(abort, 'full'); end");

		selectMenu(R.id.menuEdit);
		drag(list, 1, 0);
		// The test expects a reorder that cannot be stored to leave the shown order as stored,
		// with nothing lost.
		selectMenu(R.id.menuEditOk);
		waitForRows(list, R.id.listName, "Favorites", "Road trip");

		clickRow(list, 0);
		ListView videos = loaded(childIn(tab(YoutubeActivity.TAB_POS_PLAYLIST), R.id.list_main));
		waitForRows(videos, R.id.title, "Sakura Drops - Haru no Uta (Official Video)",
				"Nova Ray - Paper Moon (Official Video)");
		selectMenu(R.id.menuEdit);
		drag(videos, 0, 1);
		selectMenu(R.id.menuEditOk);
		// The same holds for a playlist's videos: both stay, in their stored order.
		waitForRows(videos, R.id.title, "Sakura Drops - Haru no Uta (Official Video)",
				"Nova Ray - Paper Moon (Official Video)");
	}

	@Test
	public void storedVideosReadBackWholeInTheirOrderAndAnUpgradeRebuildsTheTables() {
		DBAMovie movies = new DBAMovie(RuntimeEnvironment.getApplication());
		movies.loadDataBase();
		// a batch keeps each video's place: Paper Moon first, though stored second
		movies.insert(new ArrayList<com.torvetra.tuber.db.DataMovie>(Arrays.asList(
				new com.torvetra.tuber.db.DataMovie(1, HARU, 2), new com.torvetra.tuber.db.DataMovie(1, PAPER_MOON, 1))));
		com.torvetra.tuber.db.DataMovie request = new com.torvetra.tuber.db.DataMovie();
		request.playlistId = 1;
		// search returns the playlist's videos by sort, so PAPER_MOON with sort 1 comes first.
		ArrayList<com.torvetra.tuber.db.DataMovie> inOrder = movies.search(request);
		assertEquals(PAPER_MOON, inOrder.get(0).videoId);
		assertEquals(HARU, inOrder.get(1).videoId);
		// findAll returns rows as stored, so the first is HARU with its sort of 2 kept.
		com.torvetra.tuber.db.DataMovie first = movies.findAll().get(0);
		assertEquals(1, first.playlistId);
		assertEquals(HARU, first.videoId);
		assertEquals(2, first.sort);

		DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Running the upgrade from version 1 to 2 leaves the movie table empty, and the open
		// DBAMovie can still query it.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, movies.findAll().size());
		movies.closeDataBase();
	}

	@Test
	public void oneCallerClosingTheDatabaseLeavesItOpenForAnother() {
		// the playlists' and the open playlist's loaders run at once on the one database
		DBAMovie movies = new DBAMovie(RuntimeEnvironment.getApplication());
		DBAPlayList playlists = new DBAPlayList(RuntimeEnvironment.getApplication());
		// The movie side opens first, then the playlist side opens and closes on the same
		// database.
		movies.loadDataBase();
		playlists.readDataBase();
		playlists.closeDataBase();
		com.torvetra.tuber.db.DataMovie movie = new com.torvetra.tuber.db.DataMovie(1, HARU, 1);
		// The insert and search must still work after the other caller's close, so that close must
		// leave the database open.
		movies.insert(movie);
		assertEquals(1, movies.search(movie).size());
		movies.closeDataBase();
	}
}
