/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. It plays nothing:
 * its view is a placeholder that shows the current video id, and a click on it stands for the
 * player's full screen button. Its player keeps a queue and reports the events of a real one:
 * loading a video reports onLoading then onLoaded, play() reports onVideoStarted and onPlaying,
 * each video "plays" for VIDEO_LENGTH_MILLIS on the main looper, then onVideoEnded fires and
 * the next queued video loads; after the last one hasNext() is false.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	public static final int VIDEO_LENGTH_MILLIS = 5000;

	private final StandInPlayer player = new StandInPlayer();
	private YouTubePlayer.OnInitializedListener initializedListener;
	private TextView screen;

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		initializedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		screen = new TextView(getActivity());
		screen.setBackgroundColor(Color.BLACK);
		screen.setTextColor(Color.WHITE);
		screen.setGravity(Gravity.CENTER);
		screen.setText(player.currentId());
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.setFullscreen(!player.fullscreen);
			}
		});
		return screen;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (initializedListener != null) {
			initializedListener.onInitializationSuccess(this, player, false);
		}
	}

	@Override
	public void onDestroy() {
		// a player that is gone reports nothing more
		player.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private class StandInPlayer implements YouTubePlayer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final List<String> queue = new ArrayList<String>();
		private int index = -1;
		private long startedAt = -1;
		boolean fullscreen = false;
		private OnFullscreenListener fullscreenListener;
		private PlayerStateChangeListener stateListener;
		private PlaybackEventListener playbackListener;

		private final Runnable videoEnd = new Runnable() {
			@Override
			public void run() {
				startedAt = -1;
				boolean next = hasNext();
				if (stateListener != null) stateListener.onVideoEnded();
				if (next) load(index + 1);
			}
		};

		String currentId() {
			return (index >= 0 && index < queue.size()) ? queue.get(index) : "";
		}

		private void load(final int position) {
			handler.removeCallbacks(videoEnd);
			index = position;
			startedAt = -1;
			final String videoId = queue.get(position);
			if (screen != null) screen.setText(videoId);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onLoading();
						stateListener.onLoaded(videoId);
					}
				}
			});
		}

		@Override public void setPlayerStyle(PlayerStyle style) {}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		@Override
		public void loadVideo(String videoId) {
			queue.clear();
			queue.add(videoId);
			load(0);
		}

		@Override
		public void loadVideos(List<String> videoIds) {
			queue.clear();
			queue.addAll(videoIds);
			if (!queue.isEmpty()) load(0);
		}

		@Override
		public void play() {
			if (index < 0 || startedAt >= 0) return;
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(videoEnd, VIDEO_LENGTH_MILLIS);
			if (stateListener != null) stateListener.onVideoStarted();
			if (playbackListener != null) playbackListener.onPlaying();
		}

		@Override
		public boolean hasNext() {
			return index + 1 < queue.size();
		}

		@Override
		public void setFullscreen(boolean full) {
			fullscreen = full;
			if (fullscreenListener != null) fullscreenListener.onFullscreen(full);
		}

		@Override
		public int getCurrentTimeMillis() {
			if (startedAt < 0) return 0;
			return (int) Math.min(SystemClock.uptimeMillis() - startedAt, VIDEO_LENGTH_MILLIS);
		}
	}
}
