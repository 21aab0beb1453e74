/*
 * Hosts the app's main screen: a four-page tab pager of video, ranking, category and playlist
 * fragments, a player fragment that starts hidden, a banner ad chosen by device locale, and an
 * action bar whose title and menu items follow navigation. Titles are kept in one stack per tab
 * plus a stack for activity-level back-stack screens. back() unwinds in order: full-screen player,
 * visible player, activity back stack, then the current tab's child back stack. onCreate counts
 * launches in preferences to seed a default playlist and time prompt dialogs, and starts a loader
 * whose result fills the API key list that getApiKeys samples from. Menu item fields are set only
 * in onCreateOptionsMenu, so showMenus, back() and the player helpers depend on it having run.
 */
package com.torvetra.tuber.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.Consts;
import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataPlayList;
import com.torvetra.tuber.dialog.CheerDialogFragment;
import com.torvetra.tuber.dialog.LocaleDialogFragment;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.ReviewDialogFragment;
import com.torvetra.tuber.dialog.ShareDialogFragment;
import com.torvetra.tuber.fragment.CategoryListFragment;
import com.torvetra.tuber.fragment.PlayListFragment;
import com.torvetra.tuber.fragment.PlayListMoviesFragment;
import com.torvetra.tuber.fragment.PlayerFragment;
import com.torvetra.tuber.fragment.RankingFragment;
import com.torvetra.tuber.fragment.SearchResultFragment;
import com.torvetra.tuber.fragment.SettingsFragment;
import com.torvetra.tuber.fragment.VideoCategoryFragment;
import com.torvetra.tuber.fragment.YoutubeController;
import com.torvetra.tuber.loader.ApiKeyLoader;
import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

public class YoutubeActivity extends ActionBarActivity {

	/**
	 * Indices 0 to 3 are the pager pages built by SectionsPagerAdapter; 4 and 5 are not pages and
	 * only select menu layouts in showMenus.
	 */
	public static final int TAB_POS_VIDEO = 0;
	private static final int TAB_POS_MUSIC = 1;
	private static final int TAB_POS_CATEGORY = 2;
	public static final int TAB_POS_PLAYLIST = 3;
	private static final int TAB_POS_SETTING = 4;
	public static final int TAB_POS_PLAYER = 5;

	/**
	 * Static, so other classes can send hits through the tracker set up in onCreate; each onCreate
	 * replaces both.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	private class App {
		public static final String tagName = "YoutubeActivity";
	}

	SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;

	/**
	 * Replaced wholesale by the loader result in onLoadFinished; while still empty, getApiKeys
	 * draws from the built-in key array instead.
	 */
	private ArrayList<String> apiKeys = new ArrayList<String>();

    private int currentTabIndex;
    // 各タブごとの作業タイトルを保持するスタック
	private ArrayList<Stack<String>> stackTitles = new ArrayList<Stack<String>>();
	/**
	 * Titles to restore when an activity-level back-stack entry is popped, pushed by switchContent
	 * and showSettingFragment and popped in backTitle; kept apart from the per-tab stacks.
	 */
	private Stack<String> stacMainTitles = new Stack<String>();
	/**
	 * Title the action bar shows as far as tab switching knows; onPageSelected compares against it
	 * to decide whether to save it on the tab being left.
	 */
	private String currentTitle = "";
	
	/**
	 * Player visibility captured in onStop and reapplied in onResume, because onStart hides the
	 * player.
	 */
	boolean playerFragmentShown = false;

	Handler handler = new Handler();
	
	private AdView adView;

	private ADG adg;

	private LinearLayout layoutAd;
	
	private PlayerFragment playerFragment;
	
	ActionBar actionbar;

	// 各種メニュー
	MenuItem menuSettings;
	MenuItem menuLocale;
	MenuItem menuPlay;
	MenuItem menuAdd;
	MenuItem menuEdit;
	MenuItem menuEditOk;
	MenuItem menuShare;
	MenuItem searchItem;
	
	SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		analytics = GoogleAnalytics.getInstance(this);
		// Hits are batched locally and dispatched every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		actionbar = getSupportActionBar();
		getSupportActionBar().setHomeButtonEnabled(true);
		Drawable backgroundDrawable = getApplicationContext()
				.getResources().getDrawable(R.color.app_base);
		actionbar.setBackgroundDrawable(backgroundDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// One title stack per pager page, indexed by position 0 to 3; onPageSelected, setTitle and
		// backTitle all index this list by page position.
		stackTitles.add(new Stack<String>());
		stackTitles.add(new Stack<String>());
		stackTitles.add(new Stack<String>());
		stackTitles.add(new Stack<String>());

		mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 keeps all four pages attached, so findFragmentByPosition can look up every
        // tab's fragment by tag.
        mViewPager.setOffscreenPageLimit(4);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setCurrentItem(TAB_POS_VIDEO);
		currentTabIndex = TAB_POS_VIDEO;
		currentTitle = getString(R.string.app_name);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Restores the selected tab's saved title and saves the one being left.
						// Example: on tab 0 showing a search title, selecting tab 3 with an empty
						// stack shows the app name and pushes the search title onto stack 0;
						// returning to tab 0 pops it back and pushes the app name onto stack 3.
						showMenus(position);
						String title = getString(R.string.app_name);
						if (!stackTitles.get(position).empty()) {
							title = stackTitles.get(position).pop();
						}
						actionbar.setTitle(title);
						// Equal titles are not pushed, so switching between tabs that both show
						// the app name does not grow the stacks.
						if(!title.equals(currentTitle)){
							stackTitles.get(currentTabIndex).push(currentTitle);						
						}
						currentTabIndex = position;
						currentTitle = title;
					}
				});

		final AppPref pref = new AppPref(this);
		layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
		// Japanese system locales get the ADG banner; all others get an AdMob banner and have the
		// stored language forced to English on every launch, so the initialisation below only has
		// work to do on Japanese devices.
		if (isLocaleJapan()) {
			// ADG広告を表示
			adg = new ADG(this);
			adg.setLocationId("YOUR_ADG_LOCATION_ID");
			adg.setAdFrameSize(ADG.AdFrameSize.SP);
			layoutAd.addView(adg);
		} else {
			// Admob
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			layoutAd.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			// 日本以外ではデフォルトで言語設定を英語に固定
			pref.write("locale", Locale.ENGLISH.toString());
		}
		
		// 言語設定がない場合は初期化
		if (pref.read("locale", "") == "") {
			if (isLocaleJapan()) {
				pref.write("locale", Locale.JAPANESE.toString());
			} else {
				pref.write("locale", Locale.ENGLISH.toString());
			}
		}
		
		// 起動回数をカウント
		int count = pref.read("review_count", 1);
		// review_count starts at 1 and is incremented once per onCreate, so it holds the number of
		// this launch; the default playlist with listId 1 is inserted only on the first. A failed
		// insert is only printed, and the database is closed either way.
		if(count == 1){
			// 当アプリ初回起動時にデフォルトのプレイリストを作っておく
			DBAPlayList dba = new DBAPlayList(this);
			try {
				dba.loadDataBase();
				DataPlayList data = new DataPlayList();
				data.listId = 1;
				data.sort = 0;
				data.name = getString(R.string.first_playlist_name);
				dba.insert(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dba.closeDataBase();
			}
		}
		
		// 未レビューのユーザーに対してレビューを促すダイアログ
		final boolean shown = pref.read("review_shown", false);
		// Review prompt on launches 5, 10, 15 and so on until review_shown is set.
		if((shown == false) && (count % 5 == 0)){
			ReviewDialogFragment dialog = new ReviewDialogFragment();
			dialog.show(getSupportFragmentManager(), "review_dialog");
		}

		// +1未実施のユーザーに対して応援を促すダイアログ
		final boolean plusOne = pref.read("plusone_shown", false);
		// && binds tighter than ||, so this reads as plusone_shown unset and either count is 3 or
		// count minus 3 is a multiple of 5: launches 3, 8, 13 and so on. For launches 1 and 2 the
		// remainders are -2 and -1, so no dialog.
		if((plusOne == false) && (count == 3) || (plusOne == false) && ((count - 3) % 5 == 0)){
			CheerDialogFragment dialog = new CheerDialogFragment();
			dialog.show(getSupportFragmentManager(), "cheer_dialog");
		}
		
		// 10回起動ごとにWebCache消去フラグを立てる
		if(count % 10 == 0){
			// Every tenth launch (10, 20, ...) sets the webcache_clear preference.
			pref.write("webcache_clear", true);
			Utils.logD(App.tagName, "webcache flag on");
		}
		
		// Incremented only after the checks above so they all see this launch's number; the stored
		// value is what the next launch reads.
		count++;
		pref.write("review_count", count);
		Utils.logD(App.tagName, "app count=" + count);
		
		// アプリ起動時にAPIキーを読み込む
		loadApiKeys();
	
		// Playerは初めから作っておく
		playerFragment = PlayerFragment.getInstance();
		// The player is added once, hidden, into its own container beside the pager, so
		// switchContent replacing main_content does not remove it.
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.layoutPlayer, playerFragment);
		ft.hide(playerFragment);
		ft.commit();
	}

	/**
	 * 言語設定が日本語か否かを返す（未設定時は日本語とみなす）
	 *
	 * @return 日本語か否か
	 */
	public boolean isJapanPref() {
		// An unset locale preference reads as Japanese here, whereas isLocaleJapan looks at the
		// device default locale, not the preference.
		final AppPref pref = new AppPref(this);
		final String locale = pref.read("locale", 
				Locale.JAPANESE.toString());
		return (locale.equals(Locale.JAPANESE.toString())) ? true : false;
	}

	/**
	 * 日本の言語設定（日本・日本語）か否かを判定して結果を返す
	 *
	 * @return 日本か否か
	 */
	public boolean isLocaleJapan() {
		// True only when the default locale equals ja_JP or plain ja; any other country or variant
		// makes it false.
		boolean ret = false;
		if (Locale.getDefault().equals(Locale.JAPAN)
				|| Locale.getDefault().equals(Locale.JAPANESE)) {
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (analytics != null) analytics.reportActivityStart(this);
		if (tracker != null){
			tracker.setScreenName("TuberMain");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		// The player's own hide() runs first, then the fragment is shown in a transaction, so it
		// is attached and shown as a fragment while its content starts hidden; onResume may show
		// it again.
		playerFragment.hide();
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(playerFragment);
		ft.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 状態は保存しない
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) adView.resume();		
		// Restores the visibility recorded in onStop, undoing the hide() from onStart.
		if(playerFragmentShown) playerFragment.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) adView.pause();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (analytics != null) analytics.reportActivityStop(this);
		playerFragmentShown = playerFragment.isShow();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	/**
	 * タイトルを設定します。addの場合は現在のタイトルをバックスタックに追加します。
	 *
	 * @param title
	 * @param add
	 */
	public void setTitle(String title, boolean add) {
		// With add, the title being replaced is pushed onto the current tab's stack so backTitle
		// can restore it, and the Up arrow appears; without add, the title is only replaced.
		if (add) {
			stackTitles.get(mViewPager.getCurrentItem()).push(
					actionbar.getTitle().toString());
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		actionbar.setTitle(title);
		currentTitle = title;
	}

	public void switchContent(Fragment fragment, String title, boolean add) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// With add, the transaction joins the activity back stack and the old title goes to
		// stacMainTitles, keeping both at the same depth for backTitle. Without add, currentTitle
		// is left unchanged while the bar shows the new title.
		if (add) {
			ft.addToBackStack(null);
			stacMainTitles.push(actionbar.getTitle().toString());
			currentTitle = title;
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		ft.replace(R.id.main_content, fragment);
		ft.commit();
		actionbar.setTitle(title);
	}

	LoaderManager manager;

	/**
	 * Loader id 10000 is created on the first call and restarted on later ones, so each call
	 * reloads the keys through ApiKeyLoader and ends in cbApiKey.onLoadFinished.
	 */
	public void loadApiKeys(){
		Bundle bundle = new Bundle();
		if (manager == null) {
			manager = getSupportLoaderManager();
			manager.initLoader(10000, bundle, cbApiKey);
		} else {
			manager.restartLoader(10000, bundle, cbApiKey);
		}
	}
	
	public String getApiKeys(){
		String ret;
		// Shuffling and taking the first element picks a random key, and also reorders the shared
		// list on every call.
		if(apiKeys.size() > 0){
			// APIキーをランダムに選択
			Collections.shuffle(apiKeys);
			ret = apiKeys.get(0);
		} else {
			// Fallback before the loader has delivered: a random index in 0 to length minus 1 of
			// the built-in array; nextInt needs the array to be non-empty.
			int len = Consts.YOUTUBE_DEV_KEY.length;
			int index = new Random().nextInt(len);
			ret = Consts.YOUTUBE_DEV_KEY[index];
		}
		return ret;
	}

	private void backTitle(){
		String title;
		// Chooses which stack to pop: the activity stack while any activity back-stack entry
		// exists, else the current tab's stack, else the app name. popBackStack is asynchronous,
		// so a call right after it still counts the entry being popped and takes its saved title
		// from stacMainTitles.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			title = stacMainTitles.pop();
		} else if (stackTitles.get(mViewPager.getCurrentItem()).size() > 0) {
			title = stackTitles.get(mViewPager.getCurrentItem()).pop();
		} else {
			title = getString(R.string.app_name);
		}
		actionbar.setTitle(title);
		currentTitle = title;		
	}
	
	/**
	 * 前画面に戻るイベント
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean back() {
		// Returns true when it consumed the back action, false when nothing was left to undo so
		// the caller can fall through to the default handling.
		boolean ret = false;
		if (YoutubeController.isFullScreen) {
			playerFragment.setFullscreen(false);
			ret = true;
		} else {
			// キーボードを強制的に閉じる
			final InputMethodManager imm =
			(InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			// Except when leaving full screen, every back press first closes the keyboard and
			// collapses the search view; searchView and searchItem come from onCreateOptionsMenu.
			imm.hideSoftInputFromWindow(
					searchView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(android.os.Build.VERSION.SDK_INT >= 14){
				// 4.0以上では検索UIを閉じる
				searchItem.collapseActionView();
			}

			// A visible player is hidden and nothing else is popped on that press.
			if (playerFragment.isShow()) {
				hidePlayer();
				ret = true;
			} else {
				// The play item is offered again whenever the player still holds a video id, so
				// the user can reopen it.
				if(!TextUtils.isEmpty(playerFragment.getPlayVideoId())){
					menuPlay.setVisible(true);
				} else {
					menuPlay.setVisible(false);				
				}
	
				// 「サブ」フラグメントが含まれるかどうか（バックスタックがある場合）
				int count = getSupportFragmentManager().getBackStackEntryCount();
				// Activity-level screens, such as search results or settings, are popped before
				// any tab's own child fragments.
				if (count > 0) {
					getSupportFragmentManager().popBackStack();
					backTitle();
					showMenus(mViewPager.getCurrentItem());
					ret = true;
				} else {
					// タブ内でサブフラグメントが含まれる場合、これを終了する。
					Fragment mContent = findFragmentByPosition(mViewPager.getCurrentItem());
					FragmentManager cfm = mContent.getChildFragmentManager();
					int childCount = 0;
					if(cfm != null){
						childCount = cfm.getBackStackEntryCount();
						backTitle();
					}
					// Otherwise the current tab's child back stack is unwound; for the playlist
					// tab, showMenus is reapplied with the playlist layout so its add and edit
					// buttons match the restored screen.
					if (childCount > 0) {
						mContent.getChildFragmentManager()
								.popBackStack();
						backTitle();
						
						if(mContent instanceof PlayListFragment){
							showMenus(YoutubeActivity.TAB_POS_PLAYLIST);
						}
						ret = true;
					} else {
	
						// メインのバックスタックが残っていればポップする
						childCount = getSupportFragmentManager()
								.getBackStackEntryCount();
						if(childCount > 0){
							getSupportFragmentManager().popBackStack();
							backTitle();
							ret = true;
						}
					}
	
					// ポップ後に戻る先が無ければホームの戻る表示を消す
					if (--childCount <= 0) {
						// childCount holds the count before the pop, so the pre-decrement gives
						// the entries left: popping the only entry leaves 0 and hides the Up
						// arrow. When nothing was popped the count goes from 0 to -1, which also
						// hides it.
						getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					}
					showMenus(mViewPager.getCurrentItem());
				}
			}
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Leaving full screen consumes the press here; otherwise back() decides, and only when it
		// returns false does the superclass handling run, which by default finishes the activity.
		if (YoutubeController.isFullScreen) {
			playerFragment.setFullscreen(false);
		} else {
			if (!back()) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * プレイヤーの表示処理
	 * 
	 * @param videos
	 */
	public void dispPlayer(ArrayList<String> videos) {
		// Hands the id list to the player and hides the play item; this method does not call
		// show() itself.
		playerFragment.loadVideos(videos);
		menuPlay.setVisible(false);
	}

	public void showPlayer() {
		playerFragment.show();
		menuPlay.setVisible(false);
	}

	public void hidePlayer() {
		playerFragment.hide();
		// The play item comes back only when a video id is set, so it can reopen the hidden
		// player.
		if(playerFragment.getPlayVideoId() != null){
			menuPlay.setVisible(true);
		}
	}

	/**
	 * プレイリスト編集のモード変更
	 */
	private void editMode(boolean editable) {
		// Edit mode goes to the playlist tab's open child list if there is one, otherwise to the
		// list of playlists. Turning it off also reloads the playlist tab so the edits are shown.
		Fragment mContent = findFragmentByPosition(TAB_POS_PLAYLIST);
		if (mContent instanceof PlayListFragment) {
			if (((PlayListFragment) mContent).getChildFragment() == null) {
				((PlayListFragment) mContent).setEditMode(editable);
			} else {
				Fragment f = (((PlayListFragment) mContent).getChildFragment());
				if (f instanceof PlayListMoviesFragment) {
					((PlayListMoviesFragment) f).setEditMode(editable);
				}
			}
		}
		if (!editable) {
			reload(TAB_POS_PLAYLIST);
		}
	}

	/**
	 * オプションメニューの選択イベント
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; play and home also run the superclass handler and return its
		// result.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.menuPlay:
			showPlayer();
			ret = super.onOptionsItemSelected(item);
			break;
		case R.id.menuSettings:
			showSettingFragment();
			break;
		case R.id.menuLocale:
			showLocaleDialog();
			break;
		case R.id.menuAdd:
			showNewPlayListDialog();
			break;
		case R.id.menuEdit:
			menuAdd.setVisible(false);
			menuEdit.setVisible(false);
			menuEditOk.setVisible(true);
			editMode(true);
			break;
		case R.id.menuEditOk:
			menuAdd.setVisible(true);
			menuEdit.setVisible(true);
			menuEditOk.setVisible(false);
			editMode(false);
			break;
		case R.id.menuShare:
			showShareDialog();
			break;
		case android.R.id.home:
			// アイコンクリックでfinish（元のactivityへ戻る）のではなく、
			// 履歴管理を行う
			back();
			ret = super.onOptionsItemSelected(item);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void showLocaleDialog() {
		LocaleDialogFragment dialog = LocaleDialogFragment
				.getInstance();
		dialog.show(getSupportFragmentManager(), "locale");
	}

	private void showNewPlayListDialog() {
		NewPlayListDialogFragment dialog = NewPlayListDialogFragment
				.getInstance();
		dialog.show(getSupportFragmentManager(), "newlist");
	}

	private void showSettingFragment() {
		// Playlist editing is switched off and every menu item hidden before settings opens.
		SettingsFragment fragment = SettingsFragment.getInstance();

		editMode(false);
		showMenus(TAB_POS_SETTING);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		stacMainTitles.push(actionbar.getTitle().toString());
		actionbar.setTitle(getString(R.string.title_settings));
		actionbar.setDisplayHomeAsUpEnabled(true);
		// Replaces android.R.id.content, the whole content area, rather than main_content, and
		// records the old title in stacMainTitles so back() restores it along with the activity
		// back-stack pop.
		ft.replace(android.R.id.content, fragment);
		ft.commit();
	}

	private void showShareDialog() {
		// Does nothing when the player has no current data. The share text is the song title, an
		// app link and a hashtag, each followed by a space; the shared link is the short video
		// address built from videoId.
		final DataMovie data = playerFragment.getPlayData();
		if (data != null) {
			String title = String.format("%s %s %s ", data.songTitle,
					"http://share.example/app", "#tuber");
			String url = "https://youtu.be/" + data.videoId;
			ShareDialogFragment dialog = ShareDialogFragment.getInstance(
					title, url, data.videoId, false);
			dialog.show(getSupportFragmentManager(), "share");
		}
	}

	/**
	 * すべてのフラグメントをリロードする
	 */
	public void reload() {
		// Covers the four pager tabs only; the settings and player positions have no tab fragment
		// to reload.
		reload(TAB_POS_VIDEO);
		reload(TAB_POS_MUSIC);
		reload(TAB_POS_CATEGORY);
		reload(TAB_POS_PLAYLIST);
	}

	public void reload(int position) {
		// Requires the tab fragment to exist, as findFragmentByPosition returns null otherwise;
		// the casts match the types SectionsPagerAdapter.getItem creates, and the playlist child
		// is taken to be a PlayListMoviesFragment.
		Fragment fragment = findFragmentByPosition(position);
		switch (position) {
		case TAB_POS_VIDEO:
			((VideoCategoryFragment) fragment).update();
			break;
		case TAB_POS_MUSIC:
			((RankingFragment) fragment).update();
			break;
		case TAB_POS_CATEGORY:
			((CategoryListFragment) fragment).update();
			break;
		case TAB_POS_PLAYLIST:
			((PlayListFragment) fragment).update();
			Fragment childFragment = ((PlayListFragment) fragment).getChildFragment();
			if (childFragment != null) {
				((PlayListMoviesFragment) childFragment).update();
			}
			break;
		default:
			break;
		}
	}

	public Fragment findFragmentByPosition(int position) {
		// Rebuilds the tag FragmentPagerAdapter gives each page it adds, from the pager's view id
		// and getItemId, which returns the position unless overridden. Example: position 3 in a
		// pager whose id is 42 maps to tag android:switcher:42:3.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":"
						+ mSectionsPagerAdapter.getItemId(position));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 現在のタブに合わせてアクションバー上の各種メニューの表示制御を行う
	 */
	public void showMenus() {
		showMenus(mViewPager.getCurrentItem());
	}

	/**
	 * アクションバー上の各種メニューの表示制御を行う
	 *
	 * @param tabIndex
	 */
	public void showMenus(int tabIndex) {		
		// Video, ranking and category show the same set: search, settings and, on Japanese
		// devices, the language item. The playlist tab swaps search for add and edit. Settings
		// hides everything including play, and the player position shows share. menuPlay is
		// touched only under settings. Every branch needs the fields filled by
		// onCreateOptionsMenu; before that they are null.
		if (tabIndex == TAB_POS_VIDEO || tabIndex == TAB_POS_MUSIC) {
			// 言語設定
			if (isLocaleJapan()) {
				menuLocale.setVisible(true);
			} else {
				menuLocale.setVisible(false);
			}
			menuAdd.setVisible(false);
			menuEdit.setVisible(false);
			menuEditOk.setVisible(false);
			menuSettings.setVisible(true);
			searchItem.setVisible(true);
			menuShare.setVisible(false);
		} else if (tabIndex == TAB_POS_CATEGORY) {
			if (isLocaleJapan()) {
				menuLocale.setVisible(true);
			} else {
				menuLocale.setVisible(false);
			}
			menuAdd.setVisible(false);
			menuEdit.setVisible(false);
			menuEditOk.setVisible(false);
			menuSettings.setVisible(true);
			searchItem.setVisible(true);
			menuShare.setVisible(false);
		} else if (tabIndex == TAB_POS_PLAYLIST) {

			menuLocale.setVisible(false);

			// プレイリスト追加
			menuAdd.setVisible(true);

			// プレイリスト編集
			menuEdit.setVisible(true);
			menuEditOk.setVisible(false);
			
			menuSettings.setVisible(true);
			searchItem.setVisible(false);
			menuShare.setVisible(false);
		} else if (tabIndex == TAB_POS_SETTING) { // Settings
			menuLocale.setVisible(false);

			// プレイリスト追加
			menuAdd.setVisible(false);

			// プレイリスト編集
			menuEdit.setVisible(false);
			menuEditOk.setVisible(false);

			menuSettings.setVisible(false);
			searchItem.setVisible(false);
			menuShare.setVisible(false);
			
			menuPlay.setVisible(false);
		} else if (tabIndex == TAB_POS_PLAYER) { // Player

			menuLocale.setVisible(false);

			// プレイリスト追加
			menuAdd.setVisible(false);

			// プレイリスト編集
			menuEdit.setVisible(false);
			menuEditOk.setVisible(false);

			menuSettings.setVisible(false);
			searchItem.setVisible(false);
			menuShare.setVisible(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Captures the menu items into fields for showMenus, back() and the other helpers.
		getMenuInflater().inflate(R.menu.main, menu);

		// メニューアイテムの取得
		menuPlay = menu.findItem(R.id.menuPlay);
		menuLocale = menu.findItem(R.id.menuLocale);
		menuAdd = menu.findItem(R.id.menuAdd);
		menuEdit = menu.findItem(R.id.menuEdit);
		menuEditOk = menu.findItem(R.id.menuEditOk);
		menuSettings = menu.findItem(R.id.menuSettings);
		menuShare = menu.findItem(R.id.menuShare);

		searchItem = menu.findItem(R.id.action_search);
		searchView =
			(SearchView)MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(
			new SearchView.OnQueryTextListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting opens a SearchResultFragment through switchContent with add, so
					// the search joins the activity back stack and back() restores the previous
					// title.
					String queryWords = searchView.getQuery().toString();
					SearchResultFragment fragment = SearchResultFragment.getInstance(queryWords);
					switchContent(fragment, String.format("%s",queryWords), true);
					
					// キーボードを強制的に閉じる
					final InputMethodManager imm =
					(InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					
					if(android.os.Build.VERSION.SDK_INT >= 14){
						// 4.0以上では検索UIを閉じる
						searchItem.collapseActionView();
					}
					
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Returning false leaves text changes to the default behaviour; only
					// submission starts a search.
					return false;
				}
			});

		menuPlay.setVisible(false);
		// TAB_POS_MUSIC shares its branch with TAB_POS_VIDEO, so this matches the initial tab 0.
		showMenus(TAB_POS_MUSIC);
		return true;
	}

	/**
	 * Supplies the four tab fragments in the order of the TAB_POS constants 0 to 3; any other
	 * position yields a null fragment and an empty page title.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case TAB_POS_VIDEO:
				fragment = VideoCategoryFragment.getInstance();
				break;
			case TAB_POS_MUSIC:
				fragment = RankingFragment.getInstance();
				break;
			case TAB_POS_CATEGORY:
				fragment = CategoryListFragment.getInstance();
				break;
			case TAB_POS_PLAYLIST:
				fragment = PlayListFragment.getInstance();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Four pages; TAB_POS_SETTING and TAB_POS_PLAYER lie outside this range.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case TAB_POS_VIDEO:
				title = getString(R.string.tab_title_video);
				break;
			case TAB_POS_MUSIC:
				title = getString(R.string.tab_title_music);
				break;
			case TAB_POS_CATEGORY:
				title = getString(R.string.tab_title_category);
				break;
			case TAB_POS_PLAYLIST:
				title = getString(R.string.tab_title_playlist);
				break;
			}
			return title;
		}
	}

	/**
	 * Callbacks for loader 10000: ApiKeyLoader does the loading and the delivered list replaces
	 * apiKeys.
	 */
	LoaderManager.LoaderCallbacks<ArrayList<String>> cbApiKey
	= new LoaderManager.LoaderCallbacks<ArrayList<String>>(){

		@Override
		public AsyncTaskLoader<ArrayList<String>> onCreateLoader(int id,
				Bundle args) {
			return new ApiKeyLoader(YoutubeActivity.this);
		}

		@Override
		public void onLoadFinished(
				Loader<ArrayList<String>> loader, ArrayList<String> data) {
			// The loader's list becomes apiKeys itself; an empty result is filled with every
			// built-in key, so getApiKeys then draws from the list instead of the fallback.
			apiKeys = data;
			if(apiKeys.size() == 0){
				// APIキーが無い場合は初期値を入れる
				for (String key : Consts.YOUTUBE_DEV_KEY) {
					apiKeys.add(key);
				}
			}			
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<String>> loader) {
		}
	};
}
