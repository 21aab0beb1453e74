/*
 * Holds a single YouTube player for the app in static fields, and provides helpers that format
 * like percentages, counts and durations. setYoutubePlayerFragment must run first: it reads the
 * API key from the host YoutubeActivity, creates the player fragment, starts its asynchronous
 * initialization and attaches it to R.id.layoutYoutube. youtubePlayer is set and the listeners
 * registered only when initialization succeeds. The instance methods act on that shared player,
 * and loadVideo and loadVideos record the queue in videoIds so onVideoEnded can replay it when
 * looping is on. releaseYoutubePlayerFragment drops the references when the registering fragment
 * goes away.
 */
package com.torvetra.tuber.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeController {
	/**
	 * Replaced by the activity's key each time setYoutubePlayerFragment runs.
	 */
	public static String DEVELOPER_KEY = "";
	
    /**
     * The fullscreen listener keeps this in step with the player, so toggling starts from the
     * player's real state even after the user changes it from the player's own controls.
     */
    public static boolean isFullScreen = false;

	private class App {
		public static final String tagName = "Tuber";
	}

	private static Fragment parent = null;
	private static YoutubeActivity activity = null;
	private static YouTubePlayer youtubePlayer;
	private static String playingVideoId;
	
	/**
	 * Holds the list last handed to loadVideo or loadVideos; onVideoEnded replays it when looping.
	 */
	private static ArrayList<String> videoIds = new ArrayList<String>();

	
	/**
	 * 高評価の割合をパーセンテージで計算してStringを返す。
	 * @param goodCount
	 * @param badCount
	 * @return
	 */
    public static String calcGoodPercent(final String goodCount, final String badCount) {
    	String goodCnt = goodCount;
    	String badCnt = badCount;
    	
    	// Null or empty counts become "0" (TextUtils.isEmpty is true for null). The int cast
    	// truncates the ratio: 3 likes and 1 dislike give 75.0 and "75%", while 2 and 1 give 66.66
    	// and "66%". When both are zero, 0/0 is NaN and casting NaN to int gives 0, so the result
    	// is "0%".
    	if (TextUtils.isEmpty(goodCnt)) goodCnt = "0";
    	if (TextUtils.isEmpty(badCnt)) badCnt = "0";
    	
        final Double all = Double.parseDouble(goodCnt) + Double.parseDouble(badCnt);
        final String p = String.valueOf((int)(Double.parseDouble(goodCnt) / all * 100));
        final String ans = p + "%";

        return ans;
    }
	
    /**
     * 指定された文字列を数値とみなして3桁カンマで区切る。
     * @return 3桁カンマで区切られた文字列。
     */
    public static String formattedCount(final String data) {
        String comma = "";

        if (data != null) {
            // Groups digits with commas and pads on the left to a minimum width of 3: 1234567
            // gives "1,234,567" and 5 gives "  5". The grouping separator follows the default
            // locale. Null gives "", and a non-numeric string throws NumberFormatException.
            final String format = "%1$,3d";
            comma = String.format(format, Long.parseLong(data));
        }

        return comma;
    }
    

	/**
	 * ISO 8601形式の再生時間文字列を表示用に変換する。
	 * @param duration
	 */
    public static String convertDuration(final String duration) {
    	String ans = "";

    	if ((duration != null) && (!duration.isEmpty())) {
	    	// Each unit is optional, and find accepts a match anywhere in the string. "PT1H2M3S"
	    	// gives "1:02:03", "PT4M5S" gives "04:05" and "PT45S" gives "00:45". Minutes are not
	    	// carried into hours, so "PT90M" gives "90:00". Input without "PT" leaves the result
	    	// "".
	    	final Pattern match = Pattern.compile("PT([0-9]+H)?([0-9]+M)?([0-9]+S)?");
	    	final Matcher matcher = match.matcher(duration);
	    	int hour = 0;
	    	int min = 0;
	    	int sec = 0;
			if (matcher.find()) {
				String hourStr = matcher.group(1);
				String minStr = matcher.group(2);
				String secStr = matcher.group(3);
				if (hourStr != null) hour = Integer.parseInt(hourStr.replace("H", ""));
				if (minStr != null) min = Integer.parseInt(minStr.replace("M", ""));
				if (secStr != null) sec = Integer.parseInt(secStr.replace("S", ""));
				
		    	if (hour > 0) {
		    		ans = String.format("%d:%02d:%02d", hour, min, sec);
		    	} else {
		    		ans = String.format("%02d:%02d", min, sec);
		    	}
			}
    	}
    	
    	return ans;
    }
	
	/**
	 * YoutubeのAPIキーをセットして、Youtubeプレイヤーを作成する。
	 */
	public static void setYoutubePlayerFragment(final Fragment fragment) {
		// The host must be a YoutubeActivity for this cast. parent must also be a PlayerFragment,
		// because onLoaded casts it back to one.
		parent = fragment;
		activity = (YoutubeActivity)parent.getActivity();
		DEVELOPER_KEY = activity.getApiKeys();
		PlayerFragment.youtubePlayerFragment = new YouTubePlayerSupportFragment();
		// Initialization finishes later. Until onInitializationSuccess runs, youtubePlayer keeps
		// its previous value (null at first), and a failure leaves it unchanged.
		PlayerFragment.youtubePlayerFragment.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
			/**
			 * Youtubeプレイヤーの作成が成功した場合に呼び出される
			 */
			@Override
			public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player, final boolean wasRestored) {
				youtubePlayer = player;

				youtubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
				// The listeners go on only after the player exists, since setListener dereferences
				// youtubePlayer.
				setListener(fragment.getActivity());
			}
			
			/** Youtubeプレイヤーの作成に失敗したした場合に呼び出されるイベント */
			@Override
			public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {}
		});
		// The player fragment is attached right away, before initialization completes.
		replaceFragment(fragment);
	}
	
	/** 破棄されるフラグメントとそのアクティビティ、プレイヤーへの参照を放す。 */
	public static void releaseYoutubePlayerFragment(final Fragment fragment) {
		// Only the fragment that registered last clears the shared references, so an older
		// fragment destroyed after a newer one registered leaves the newer player in place.
		// videoIds, playingVideoId and the player fragment stay set.
		if (parent == fragment) {
			parent = null;
			activity = null;
			youtubePlayer = null;
		}
	}

	/** 動画を再生するフラグメントを張り付ける。 */
	public static void replaceFragment(final Fragment fragment) {
		FragmentManager fragmentManager;
		if (fragment != null) {
			fragmentManager = fragment.getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// replace removes whatever was already shown in R.id.layoutYoutube.
			fragmentTransaction.replace(R.id.layoutYoutube, PlayerFragment.youtubePlayerFragment);
			fragmentTransaction.commit();
		}
	}
    
	/** プレイヤーのイベントリスナーを設定する。 */
	public static void setListener(Activity activity) {
    	youtubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			@Override public void onFullscreen(boolean isFull) { isFullScreen = isFull; }
		});
    	
    	youtubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
			@Override public void onLoading() {}
			@Override public void onError(YouTubePlayer.ErrorReason arg0) {}

			// ビデオのロードが完了したら呼び出し(表示項目更新&再生)
			@Override public void onLoaded(String arg0) {
				((PlayerFragment)parent).update(arg0);
				playingVideoId = arg0;
				youtubePlayer.play();
			}

			@Override public void onVideoEnded() {
				// hasNext is true while a queued list still has videos, and the player advances on
				// its own; the loop check runs only after the last one.
				if (youtubePlayer.hasNext()) {
					return;
				} else {
					AppPref pref = new AppPref(activity);
					// The loop preference defaults to "1", so looping is on unless another value
					// is stored. A single ID is reloaded with loadVideo, several are reloaded with
					// loadVideos from the first, and an empty list plays nothing.
					String loop = pref.read("loop", "1");
					if (loop.equals("1")) {	// ループ再生する場合
						if (videoIds.size() == 1) {
							youtubePlayer.loadVideo(videoIds.get(0));
						} else if (videoIds.size() > 1) {
							youtubePlayer.loadVideos(videoIds);
						}
					}
				}
			}

			@Override public void onVideoStarted() {}
			@Override public void onAdStarted() {}
		});
    	
    	youtubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
			@Override public void onSeekTo(int arg0) {}
			@Override public void onStopped() {}
			@Override public void onPlaying() {}
			@Override public void onPaused() {}
			@Override public void onBuffering(boolean arg0) {}
		});
    }
	
	/** 対象のビデオIDを再生する。 */
    public boolean loadVideo(final String video_id) {
		// Any exception, including a NullPointerException when no player is initialized, makes
		// this return false. videoIds then stays as it was, because the list is only replaced
		// after the player accepted the ID.
		boolean ans = false;
		try {
			youtubePlayer.loadVideo(video_id);
			videoIds.clear();
			videoIds.add(video_id);
			ans = true;
		} catch (Exception e) {}

		return ans;
    }
	
	/** 対象のビデオIDを再生キューに入れる。 */
	public boolean loadVideos(final ArrayList<String> video_ids) {
		boolean ans = false;
		try {
			youtubePlayer.loadVideos(video_ids);
			// Copied, so later changes to the caller's list do not alter the loop queue.
			videoIds = new ArrayList<String>(video_ids);
			ans = true;
		} catch (Exception e) {}

		return ans;
    }

	/** トグルで全画面再生の切り替えを行うメソッド */
    public void togglePlayerFullScreen() {
    	// Requires an initialized player; the flag is flipped before the player is told.
    	isFullScreen = !isFullScreen;
    	youtubePlayer.setFullscreen(isFullScreen);
    }
    
	/** プレイヤーを全画面再生に設定するメソッド */
    public void setPlayerFullScreen(final boolean isFull) {
    	isFullScreen = isFull;
    	youtubePlayer.setFullscreen(isFull);
    }
    
    /** プレイヤーを再生する */
    public void play() {
    	// new Handler() binds to the calling thread's Looper, so this must be called from a thread
    	// that has one; play runs on a later turn of that loop.
    	new Handler().post(new Runnable() {
			@Override public void run() {
				youtubePlayer.play();
			}
		});
    	
    }

    /** 再生中の動画IDを返す。 */
    public String getPlayVideoId() {
    	// Set in onLoaded, so this is the last video that finished loading, or null before any
    	// has.
    	return playingVideoId;
    }

	/** 再生位置を返す。 */
    public int getPlayTime() {
    	// Returns 0 before initialization and after release.
    	return (youtubePlayer == null) ? 0 : youtubePlayer.getCurrentTimeMillis();
    }
}
