/*
 * Robolectric tests of the player, reached from a search through playFirstResultOf, which taps the
 * first result and presses Play in the confirm dialog. They check the playing video's details and
 * related videos and a tap on one of them. They also check the screen toggle, close, reopen from
 * the menu, full screen and back steps, and that static references are released when the activity
 * is destroyed. The remaining tests cover repeat on and off at the end of a two-video list, and
 * sharing plus adding to a playlist.
 */
package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.torvetra.tuber.dialog.ConfirmDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.dialog.ShareDialogFragment;
import com.torvetra.tuber.fragment.PlayerFragment;
import com.torvetra.tuber.fragment.YoutubeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {
	/**
	 * Two video ids that playToTheEnd plays back to back. The tests only compare them with what
	 * the player reports.
	 */
	private static final String FIRST = "MuHbEL31IeL";
	private static final String SECOND = "cHyGcFRl1SP";

	private PlayerFragment player() {
		return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutPlayer);
	}

	private String shown(int id) {
		return ((TextView) player().getView().findViewById(id)).getText().toString();
	}

	/** Searches, taps the first result and presses Play in the confirm dialog. */
	private PlayerFragment playFirstResultOf(String query) {
		startApp();
		Fragment movies = childIn(search(query), R.id.layoutResult);
		clickRow(loaded(movies), 0);
		// The confirm dialog is taken as the first child fragment of the result list. Its positive
		// button starts playback.
		ConfirmDialogFragment confirm = (ConfirmDialogFragment) movies.getChildFragmentManager().getFragments().get(0);
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The details arrive from a background load, so a non-empty title marks them as shown.
		waitFor("the playing video's details", () -> !shown(R.id.textTitle).isEmpty());
		return player();
	}

	@Test
	public void playShowsTheDetailsAndRelatedVideosAndPlaysATappedOne() {
		PlayerFragment player = playFirstResultOf("paper moon nova ray");
		assertTrue(player.isShow());
		assertEquals("RuNw5GCf-hA", player.getPlayVideoId());
		assertEquals("Nova Ray - Paper Moon (Official Video)", shown(R.id.textTitle));
		assertEquals("95%", shown(R.id.textGoodPct));
		assertEquals("4,057,765", shown(R.id.textPlayCount));
		assertEquals("05:37", shown(R.id.textDuration));
		assertEquals("Nova Ray", shown(R.id.textChannel));
		TextView desc = (TextView) player.getView().findViewById(R.id.textDesc);
		// The description must be linkified with exactly one URL span.
		assertEquals(1, ((Spanned) desc.getText()).getSpans(0, desc.length(), URLSpan.class).length);

		final ListView related = (ListView) player.getView().findViewById(R.id.listView);
		waitFor("the related videos", () -> related.getAdapter().getCount() > 0);
		for (int i = 0; i < related.getAdapter().getCount(); i++) {
			int good = Integer.parseInt(text(row(related, i), R.id.goodPct).replace("%", ""));
			// Related videos go through the same 70 % rating filter as the lists.
			assertTrue(good >= 70);
		}
		// The first related title is read before the click, and the wait passes once the details
		// show that title.
		final String next = ((DataMovie) related.getAdapter().getItem(0)).songTitle;
		clickRow(related, 0);
		waitFor("the related video's details", () -> shown(R.id.textTitle).equals(next));
	}

	@Test
	public void closeReopenResizeAndBackSteps() {
		PlayerFragment player = playFirstResultOf("paper moon nova ray");
		assertTrue(menu().findItem(R.id.menuShare).isVisible());

		ImageView screen = (ImageView) player.getView().findViewById(R.id.imageScrn);
		// The screen icon toggles the info panel. The first click hides the panel and shows the
		// open icon, and the second shows the panel again with the close icon.
		screen.performClick();
		assertEquals(View.GONE, player.getView().findViewById(R.id.layoutInfo).getVisibility());
		assertEquals(R.drawable.ic_action_action_open_in_browser, shadowOf(screen.getDrawable()).getCreatedFromResId());
		screen.performClick();
		assertEquals(View.VISIBLE, player.getView().findViewById(R.id.layoutInfo).getVisibility());
		assertEquals(R.drawable.ic_action_action_close_in_browser, shadowOf(screen.getDrawable()).getCreatedFromResId());

		// Closing hides the player and shows the Play menu item, which reopens the player and
		// hides itself again.
		player.getView().findViewById(R.id.imageClose).performClick();
		assertFalse(player.isShow());
		assertTrue(menu().findItem(R.id.menuPlay).isVisible());
		selectMenu(R.id.menuPlay);
		assertTrue(player.isShow());
		assertFalse(menu().findItem(R.id.menuPlay).isVisible());

		// a click on the player's view is its full screen button
		((ViewGroup) player.getView().findViewById(R.id.layoutYoutube)).getChildAt(0).performClick();
		assertTrue(YoutubeController.isFullScreen);
		// Back steps out one level at a time: first full screen with the player still shown, then
		// the player, then the search, which restores the app title.
		activity.onBackPressed();
		assertFalse(YoutubeController.isFullScreen);
		assertTrue(player.isShow());
		activity.onBackPressed();
		assertFalse(player.isShow());
		assertEquals("paper moon nova ray", title());
		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
	}

	@Test
	public void closingTheAppLetsThePlayerGoOfItsScreen() throws Exception {
		playFirstResultOf("paper moon nova ray");
		controller.pause().stop().destroy();
		controller = null;
		// After the activity is destroyed, YoutubeController's static parent and activity fields
		// must both be null. They are read by reflection.
		for (String name : new String[] { "parent", "activity" }) {
			Field held = YoutubeController.class.getDeclaredField(name);
			held.setAccessible(true);
			assertNull(name, held.get(null));
		}
	}

	private void playToTheEnd(String loop) {
		startApp();
		// The loop pref is written as a string, "1" for repeat and "0" for off, before dispPlayer
		// starts the two-video list.
		new AppPref(activity).write("loop", loop);
		activity.dispPlayer(new ArrayList<String>(Arrays.asList(FIRST, SECOND)));
		idle();
		assertEquals(FIRST, player().getPlayVideoId());
		// Advancing the main looper by one video length must end FIRST and start SECOND. The next
		// advance adds 1000 ms of slack so that SECOND has ended as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerSupportFragment.VIDEO_LENGTH_MILLIS));
		assertEquals(SECOND, player().getPlayVideoId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerSupportFragment.VIDEO_LENGTH_MILLIS + 1000));
	}

	@Test
	public void theListStartsAgainAtItsEndWhenRepeatIsOn() {
		playToTheEnd("1");
		// With repeat on, playback wraps to FIRST and reports a positive play time.
		assertEquals(FIRST, player().getPlayVideoId());
		assertTrue(player().getPlayTime() > 0);
	}

	@Test
	public void theListStopsAtItsEndWhenRepeatIsOff() {
		playToTheEnd("0");
		assertEquals(SECOND, player().getPlayVideoId());
		// With repeat off, SECOND stays current and its play time is 0.
		assertEquals(0, player().getPlayTime());
	}

	@Test
	public void shareOffersThePlayingVideoAndSaysWhenNoAppTakesIt() {
		PlayerFragment player = playFirstResultOf("paper moon nova ray");
		selectMenu(R.id.menuShare);
		ShareDialogFragment share = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
		View view = share.getDialog().findViewById(R.id.buttonTwitter);
		view.performClick();
		// The share buttons start view intents. The tweet intent carries the URL-encoded title and
		// short link, and the browser button opens the short link directly.
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertTrue(tweet.getDataString().startsWith("http://twitter.com/intent/tweet?text=Nova+Ray+-+Paper+Moon"));
		assertTrue(tweet.getDataString().contains("youtu.be%2FRuNw5GCf-hA"));
		share.getDialog().findViewById(R.id.buttonBrowser).performClick();
		assertEquals("https://youtu.be/RuNw5GCf-hA", shadowOf(activity).getNextStartedActivity().getDataString());

		// checkActivities(true) makes Robolectric refuse intents with no matching activity, so the
		// next share button fails and the app shows its launch-failure toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		share.getDialog().findViewById(R.id.buttonLine).performClick();
		assertEquals(activity.getString(R.string.errmsg_launchapp_fail), ShadowToast.getTextOfLatestToast());

		// The add button opens the playlist picker as a child dialog tagged "select".
		player.getView().findViewById(R.id.imageAdd).performClick();
		idle();
		assertTrue(player.getChildFragmentManager().findFragmentByTag("select") instanceof SelectPlayListDialogFragment);
	}
}
