/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer interface: the members and nested
 * types that the app uses. YouTubePlayerSupportFragment holds the stand-in player.
 */
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	/**
	 * Only DEFAULT here; the real API adds MINIMAL and CHROMELESS.
	 */
	enum PlayerStyle {
		DEFAULT
	}

	/**
	 * No constants here, unlike the real enum, so onError can only get null.
	 */
	enum ErrorReason {
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	void setPlayerStyle(PlayerStyle style);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void loadVideo(String videoId);

	void loadVideos(List<String> videoIds);

	void play();

	boolean hasNext();

	void setFullscreen(boolean fullscreen);

	int getCurrentTimeMillis();
}
