/*
 * Checks the settings screen, the locale-dependent feed and banner, and the start-up prompts
 * driven by a launch counter kept in AppPref. Tests write preferences before startApp to place a
 * launch at a chosen count, then find dialogs by tag, answer them, and check the stored flags and
 * the intents that were started.
 */
package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * Builds a new AppPref each call, so every read sees what the app stored most recently.
	 */
	private static AppPref pref() {
		return new AppPref(RuntimeEnvironment.getApplication());
	}

	/** What the activity's own ad slot holds (a ranking screen has a layoutAd too). */
	private View banner() {
		// Takes the content root's second child as the activity's ad container and returns its
		// first child; this depends on the layout keeping that position.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) root.getChildAt(1)).getChildAt(0);
	}

	private DialogFragment dialog(String tag) {
		// Returns null when no dialog with that tag is attached.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void press(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void settingsStoresRepeatShowsTheVersionAndStartsReviewShareAndMail() {
		startApp();
		selectMenu(R.id.menuSettings);
		assertEquals("Settings", title());
		Fragment settings = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(settings instanceof SettingsFragment);
		View view = settings.getView();
		CheckBox repeat = (CheckBox) view.findViewById(R.id.checkRepeat);
		// Repeat starts checked; unchecking stores "0" under "loop", read here with "1" as the
		// fallback.
		assertTrue(repeat.isChecked());
		repeat.performClick();
		assertEquals("0", pref().read("loop", "1"));
		assertEquals("1.0", ((TextView) view.findViewById(R.id.textVersion)).getText().toString());

		view.findViewById(R.id.buttonReview).performClick();
		// Review opens the store page through the market scheme.
		assertEquals("market://details?id=com.torvetra.tuber", shadowOf(activity).getNextStartedActivity().getDataString());
		view.findViewById(R.id.buttonRequest).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		// Both mail buttons start a SENDTO intent; they differ only in the subject string.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(activity.getString(R.string.appinfo_request_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		view.findViewById(R.id.buttonContact).performClick();
		assertEquals(activity.getString(R.string.appinfo_contact_title),
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		view.findViewById(R.id.buttonShare).performClick();
		idle();
		DialogFragment share = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("share");
		// Opened from settings, the share dialog hides its browser and playlist buttons.
		assertEquals(View.GONE, share.getDialog().findViewById(R.id.buttonBrowser).getVisibility());
		assertEquals(View.GONE, share.getDialog().findViewById(R.id.buttonAddPlaylist).getVisibility());
		share.dismiss();

		activity.onBackPressed();
		idle();
		assertEquals("Tuber", title());
		// Back removes the settings fragment and restores the app title.
		assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void inJapanTheLocaleMenuSwitchesTheFeedsAndTheBannerIsAdg() {
		startApp();
		assertTrue(banner() instanceof ADG);
		assertEquals("音楽", text(row(loaded(tab(YoutubeActivity.TAB_POS_VIDEO)), 0), R.id.categoryName));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(menu().findItem(R.id.menuLocale).isVisible());

		selectMenu(R.id.menuLocale);
		DialogFragment locale = dialog("locale");
		// Row 1 of the locale chooser stores "en".
		clickRow(((AlertDialog) locale.getDialog()).getListView(), 1);
		assertEquals("en", pref().read("locale", ""));
		// Polls until the reloaded feed's first row shows the English category name.
		waitFor("the English feed", () -> text(row(listOf(tab(YoutubeActivity.TAB_POS_VIDEO)), 0), R.id.categoryName).equals("Music"));
	}

	@Test
	public void outsideJapanContentIsEnglishAndTheLocaleMenuHidden() {
		startApp();
		assertTrue(banner() instanceof AdView);
		// Outside Japan the start stores "en" as the locale.
		assertEquals("en", pref().read("locale", ""));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		assertFalse(menu().findItem(R.id.menuLocale).isVisible());
	}

	@Test
	public void reviewPromptShowsEveryFifthStartUntilAnswered() {
		pref().write("review_count", 5);
		startApp();
		// With the counter at 5 before the start the prompt appears; the positive button closes it
		// without setting review_shown.
		press(dialog("review_dialog"), AlertDialog.BUTTON_POSITIVE);
		assertNull(dialog("review_dialog"));
		assertFalse(pref().read("review_shown", false));

		pref().write("review_count", 10);
		startApp();
		press(dialog("review_dialog"), AlertDialog.BUTTON_NEGATIVE);
		// At 10 the negative button opens the store page and sets review_shown.
		assertEquals("market://details?id=com.torvetra.tuber", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(pref().read("review_shown", false));

		pref().write("review_count", 15);
		startApp();
		// At 15 a prompt would be due again, but review_shown keeps it away.
		assertNull(dialog("review_dialog"));
	}

	@Test
	public void cheerPromptShowsOnTheThirdStartUntilAPlusOneComesBackOk() {
		pref().write("review_count", 3);
		startApp();
		DialogFragment cheer = dialog("cheer_dialog");
		cheer.getDialog().findViewById(R.id.btnPlusOne).performClick();
		Intent plusOne = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled result leaves plusone_shown unset.
		shadowOf(activity).receiveResult(plusOne, Activity.RESULT_CANCELED, null);
		assertFalse(pref().read("plusone_shown", false));

		pref().write("review_count", 8);
		startApp();
		dialog("cheer_dialog").getDialog().findViewById(R.id.btnPlusOne).performClick();
		// A RESULT_OK result sets plusone_shown and closes the dialog.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(pref().read("plusone_shown", false));
		assertNull(dialog("cheer_dialog"));

		pref().write("review_count", 13);
		startApp();
		// Once plusone_shown is set the prompt stays away.
		assertNull(dialog("cheer_dialog"));
	}

	@Test
	public void everyStartCountsAndEveryTenthFlagsTheWebCache() {
		startApp();
		// A first start leaves the counter at 2 and does not set the web cache flag.
		assertEquals(2, pref().read("review_count", 0));
		assertFalse(pref().read("webcache_clear", false));
		pref().write("review_count", 10);
		startApp();
		// Each start adds one: 10 becomes 11, and this start sets webcache_clear.
		assertEquals(11, pref().read("review_count", 0));
		assertTrue(pref().read("webcache_clear", false));
	}
}
