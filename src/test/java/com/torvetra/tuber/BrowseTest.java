package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.dialog.ConfirmDialogFragment;
import com.torvetra.tuber.fragment.ArtistListFragment;
import com.torvetra.tuber.fragment.MovieListFragment;
import com.torvetra.tuber.fragment.RankingFragment;
import com.torvetra.tuber.fragment.SearchResultFragment;
import com.torvetra.tuber.fragment.SongListFragment;
import com.torvetra.tuber.fragment.VideoListFragment;
import com.torvetra.tuber.loader.VideoCategoryLoader;
import com.torvetra.tuber.loader.VideoListLoader;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	@Test
	public void videoTabOpensACategoryThenAVideosConfirmDialog() {
		startApp();
		ListView categories = loaded(tab(YoutubeActivity.TAB_POS_VIDEO));
		assertEquals("Music", text(row(categories, 0), R.id.categoryName));
		final ImageView icon = (ImageView) categories.getChildAt(0).findViewById(R.id.imageIcon);
		// The thumbnail arrives through a background download, so the test waits for a bitmap
		// instead of checking at once. getChildAt(0) is the laid-out first row, not a freshly
		// built view.
		waitFor("the category thumbnail", () -> icon.getDrawable() instanceof BitmapDrawable);

		clickRow(categories, 0);
		assertEquals("Music", title());
		Fragment videos = childIn(tab(YoutubeActivity.TAB_POS_VIDEO), R.id.category_main);
		assertTrue(videos instanceof VideoListFragment);
		ListView list = loaded(videos);
		// Every row must pass the rating filter. Its duration must read as mm:ss or h:mm:ss, and
		// its play count must use thousands separators.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			int good = Integer.parseInt(text(row, R.id.goodPct).replace("%", ""));
			assertTrue("rated " + good, good >= 70);
			assertTrue(text(row, R.id.duration).matches("\\d{2}:\\d{2}|\\d+:\\d{2}:\\d{2}"));
			assertTrue(text(row, R.id.playCount).matches("\\d{1,3}(,\\d{3})*"));
		}
		// the catalogue has 48 music videos, the first 30 by views are asked for and 2 of those are rated under 70 %
		assertEquals(28, list.getAdapter().getCount());

		clickRow(list, 0);
		// The confirm dialog is taken as the first child fragment of the video list after the row
		// click.
		DialogFragment confirm = (DialogFragment) videos.getChildFragmentManager().getFragments().get(0);
		assertTrue(confirm instanceof ConfirmDialogFragment);
		// The dialog's ad slot must hold an AdView as its first child.
		View ad = ((android.widget.RelativeLayout) confirm.getDialog().findViewById(R.id.layoutAd)).getChildAt(0);
		assertTrue(ad instanceof AdView);
		AlertDialog dialog = (AlertDialog) confirm.getDialog();
		assertEquals("Play", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Add to list", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		confirm.dismiss();
		// Back removes the video list from the tab's category container and restores the app
		// title.
		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
		assertEquals(null, childIn(tab(YoutubeActivity.TAB_POS_VIDEO), R.id.category_main));
	}

	@Test
	public void musicTabSwitchesRankingsAndSearchesATappedSong() {
		startApp();
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Tab 1 holds the ranking fragment, which opens on the artist ranking.
		RankingFragment ranking = (RankingFragment) tab(1);
		assertTrue(childIn(ranking, R.id.layoutRanking) instanceof ArtistListFragment);
		View artist = row(loaded(childIn(ranking, R.id.layoutRanking)), 0);
		assertEquals("1", text(artist, R.id.textRank));
		assertEquals("Nova Ray", text(artist, R.id.artistName));

		// The song button swaps the ranking's child fragment for a song list and marks itself
		// selected.
		ranking.getView().findViewById(R.id.buttonSong).performClick();
		idle();
		Fragment songs = childIn(ranking, R.id.layoutRanking);
		assertTrue(songs instanceof SongListFragment);
		assertTrue(ranking.getView().findViewById(R.id.buttonSong).isSelected());
		View song = row(loaded(songs), 0);
		assertEquals("Paper Moon", text(song, R.id.songName));
		assertEquals("Nova Ray", text(song, R.id.artistName));
		assertEquals("Pop", text(song, R.id.categoryName));

		// Tapping a song searches for it. The title becomes "song - artist", and a
		// SearchResultFragment in the ranking's main container lists the 2 matching videos.
		clickRow(listOf(songs), 0);
		assertEquals("Paper Moon - Nova Ray", title());
		SearchResultFragment result = (SearchResultFragment) childIn(ranking, R.id.ranking_main);
		ListView videos = loaded(childIn(result, R.id.layoutResult));
		assertEquals(2, videos.getAdapter().getCount());
		assertEquals("Nova Ray - Paper Moon (Official Video)", text(row(videos, 0), R.id.title));

		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
		// After back, the artist button brings the artist list back into the same container.
		ranking.getView().findViewById(R.id.buttonArtist).performClick();
		idle();
		assertTrue(childIn(ranking, R.id.layoutRanking) instanceof ArtistListFragment);
	}

	@Test
	public void categoryTabOpensASearchOrARankingOfItsOwnFeeds() {
		startApp();
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		// Tab 2 lists the categories. Row 3 opens a keyword search, while row 0 opens a
		// RankingFragment.
		Fragment categories = tab(2);
		ListView list = loaded(categories);
		assertEquals("Acoustic", text(row(list, 3), R.id.categoryName));
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.imageIcon)).getDrawable());

		clickRow(list, 3);
		assertEquals("Acoustic", title());
		SearchResultFragment search = (SearchResultFragment) childIn(categories, R.id.category_main);
		ListView videos = loaded(childIn(search, R.id.layoutResult));
		for (int i = 0; i < videos.getAdapter().getCount(); i++) {
			// Every result of the category search must carry the category's session label in its
			// title.
			assertTrue(text(row(videos, i), R.id.title).contains("Acoustic Session"));
		}
		activity.onBackPressed();
		idle();

		clickRow(list, 0);
		assertEquals("Rock", title());
		RankingFragment rock = (RankingFragment) childIn(categories, R.id.category_main);
		assertEquals("Midnight Tokyo", text(row(loaded(childIn(rock, R.id.layoutRanking)), 0), R.id.artistName));
		rock.getView().findViewById(R.id.buttonSong).performClick();
		idle();
		assertEquals("Neon Rain", text(row(loaded(childIn(rock, R.id.layoutRanking)), 0), R.id.songName));
		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
	}

	@Test
	public void keywordSearchListsRatedVideosAndLoadsTheNextPageAtTheEnd() throws Exception {
		startApp();
		SearchResultFragment result = search("live");
		assertEquals("live", title());
		// Popular is the default sort, shown by its button being selected.
		assertTrue(result.getView().findViewById(R.id.buttonPopular).isSelected());
		MovieListFragment movies = (MovieListFragment) childIn(result, R.id.layoutResult);
		final ListView list = loaded(movies);
		// 32 videos match; the first page holds 30, 24 of them rated 70 % or more
		assertEquals(24, list.getAdapter().getCount());

		// Selecting index 23, the last of the 24 rows, brings the list to its end, which starts
		// loading the next page.
		list.setSelection(23);
		// the next page holds the last 2, 1 of them rated 70 % or more
		waitFor("the next page", () -> list.getAdapter().getCount() == 25);

		// refreshed, the list shows the first page again and loads the next one at its end again
		((android.widget.ArrayAdapter<?>) list.getAdapter()).clear();
		// After the refresh, the first wait accepts 24 or more rows. The second wait then checks
		// that reaching the end appends the next page again, to exactly 25.
		pullToRefresh(movies);
		waitFor("the first page", () -> list.getAdapter().getCount() >= 24);
		list.setSelection(23);
		waitFor("the next page again", () -> list.getAdapter().getCount() == 25);

		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
	}

	@Test
	public void searchSortsByPlayCountOrNewestAndShowsTheEmptyText() {
		startApp();
		SearchResultFragment result = search("live");
		// Sorting by play count: the loop checks that views never increase down the list. It
		// starts from Long.MAX_VALUE, so the first row always passes.
		result.getView().findViewById(R.id.buttonPlayCnt).performClick();
		idle();
		assertTrue(result.getView().findViewById(R.id.buttonPlayCnt).isSelected());
		ListView byViews = loaded(childIn(result, R.id.layoutResult));
		long previous = Long.MAX_VALUE;
		for (int i = 0; i < byViews.getAdapter().getCount(); i++) {
			long views = Long.parseLong(text(row(byViews, i), R.id.playCount).replace(",", ""));
			assertTrue(views <= previous);
			previous = views;
		}

		result.getView().findViewById(R.id.buttonNewest).performClick();
		idle();
		// 9 "live" videos are under two weeks old, 8 of them rated 70 % or more
		assertEquals(8, loaded(childIn(result, R.id.layoutResult)).getAdapter().getCount());

		activity.onBackPressed();
		idle();
		// A query with no matches must end with the empty view shown and an adapter of zero items.
		// The wait first requires the child fragment to have a view.
		final Fragment none = childIn(search("zzzz"), R.id.layoutResult);
		waitFor("the empty text", () -> none.getView() != null
				&& none.getView().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, listOf(none).getAdapter().getCount());
	}

	@Test
	public void pullToRefreshLoadsTheListAgain() throws Exception {
		startApp();
		Fragment categories = tab(2);
		final ListView list = loaded(categories);
		((android.widget.ArrayAdapter<?>) list.getAdapter()).clear();
		pullToRefresh(categories);
		// 4 is the full category count, so the wait passes only once the reload refills the
		// cleared adapter.
		waitFor("the reloaded categories", () -> list.getAdapter().getCount() == 4);
	}

	private static void pullToRefresh(Fragment fragment) throws Exception {
		// Reaches SwipeRefreshLayout's private mListener by reflection and calls onRefresh
		// directly, the call a completed swipe would make.
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refreshLayout);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}

	@Test
	public void aLoaderStartedAgainDuringACancelledLoadLoadsAgain() throws Exception {
		startApp();
		// After a restart during a request, the category loader must deliver all 4 categories, and
		// the video list loader the 30 videos that maxResults=30 asks for.
		assertEquals(4, loadedAfterARestartDuringItsLoad(new VideoCategoryLoader(activity)).size());
		assertEquals(30, loadedAfterARestartDuringItsLoad(new VideoListLoader(activity, "https://www.googleapis.com/youtube/"
				+ "v3/videos?part=snippet%2CcontentDetails%2Cstatistics&chart=mostPopular&maxResults=30&videoCategoryId=10")).size());
	}

	/** Stops the loader while its request waits on a server that does not answer, starts it again and returns what it delivers. */
	private static <D extends List<?>> D loadedAfterARestartDuringItsLoad(Loader<D> loader) throws Exception {
		String server = System.getProperty(HttpUtils.SERVER_PROPERTY);
		final List<D> delivered = new ArrayList<D>();
		loader.registerListener(0, (l, data) -> delivered.add(data));
		// A loopback server socket with a backlog of 1 accepts the loader's connection but never
		// answers, so the load blocks until it is stopped.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		silent.setSoTimeout(10000);
		System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
		loader.startLoading();
		// accept returns once the request has connected, which proves the load is in flight before
		// stopLoading cancels it. setSoTimeout makes accept throw after 10 s if no request comes.
		Socket request = silent.accept();
		loader.stopLoading();
		System.setProperty(HttpUtils.SERVER_PROPERTY, server);
		loader.startLoading();
		request.close();
		silent.close();
		// get(0) must be the restarted load's full list. A result from the cancelled load, if
		// delivered first, would fail the size checks.
		waitFor("a delivered list", () -> !delivered.isEmpty());
		return delivered.get(0);
	}

	@Test
	public void thumbnailsAreShownLeftAsTheyWereOnFailureOrHiddenWithoutUrl() {
		startApp();
		ImageView empty = new ImageView(activity);
		// An empty URL hides the view instead of starting a download.
		Utils.setThumbnail(activity, "", empty);
		assertEquals(View.GONE, empty.getVisibility());

		ImageView missing = new ImageView(activity);
		// A path the server does not serve makes that download fail. The view is then left with no
		// drawable and still visible.
		Utils.setThumbnail(activity, System.getProperty(HttpUtils.SERVER_PROPERTY) + "/nothing.png", missing);
		final ImageView shown = new ImageView(activity);
		Utils.setThumbnail(activity, System.getProperty(HttpUtils.SERVER_PROPERTY) + "/img/a.png", shown);
		// downloads run one after another, so the failed one has ended too
		waitFor("the thumbnail", () -> shown.getDrawable() instanceof BitmapDrawable);
		assertEquals(null, missing.getDrawable());
		assertEquals(View.VISIBLE, missing.getVisibility());
	}

	@Test
	public void aFeedThatCannotBeReachedShowsTheEmptyText() {
		// Points every request at a local port expected to refuse connections. The video tab must
		// end with its empty text, and getApiKeys must fall back to one of the keys in
		// Consts.YOUTUBE_DEV_KEY.
		System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		startApp();
		final Fragment videos = tab(YoutubeActivity.TAB_POS_VIDEO);
		waitFor("the empty text", () -> videos.getView().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, listOf(videos).getAdapter().getCount());
		assertTrue(java.util.Arrays.asList(Consts.YOUTUBE_DEV_KEY).contains(activity.getApiKeys()));
	}
}
