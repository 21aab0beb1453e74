/*
 * Hosts the video player together with an info panel for the playing video and a list of related
 * videos. getInstance keeps one instance in a static field, and onDestroy clears it. loadVideo and
 * loadVideos pass ids to a YoutubeController, and when it reports success show() expands the
 * fragment to full size; hide() shrinks it to a fixed mini size and makes it fully transparent.
 * update(videoId) runs two loaders: one fills the title, statistics and description, and the other
 * fetches related videos, keeps those with a like share of at least 70%, and sizes the list to its
 * full height inside the outer ScrollView.
 */
package com.torvetra.tuber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.SearchAdapter;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.loader.SearchLoader;
import com.torvetra.tuber.loader.VideoInfoLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PlayerFragment extends Fragment {
	private static final String TAG = "PlayerFragment";
	/**
	 * Shared instance returned by getInstance; onDestroy resets it only when it still points to
	 * the destroyed fragment.
	 */
	public static PlayerFragment playerFragment = null;
	/**
	 * hide and show resize this fragment's view, so it must be assigned before either runs.
	 */
	static YouTubePlayerSupportFragment youtubePlayerFragment;
	YoutubeController controller;
	LoaderManager manager;	
	/**
	 * Reuses the cached instance when one exists, so repeated calls return the same fragment with
	 * its current state.
	 */
	public static PlayerFragment getInstance() {
		Bundle args = new Bundle();
		PlayerFragment fragment = null;
		if (playerFragment == null) {
			fragment = new PlayerFragment();
			fragment.setArguments(args);
			playerFragment = fragment;
		} else {
			fragment = playerFragment;
		}
		return fragment;
	}

	View view;
	LinearLayout layoutPlayer;
	LinearLayout layoutInfo;
	ImageView imageClose;
	ImageView imageScrn;
	TextView textTitle;
	ImageView imageAdd;	
	TextView textGoodPct;
	TextView textPlayCount;
	TextView textDuration;
	TextView textChannel;
	TextView textDesc;
	ListView listView;
	LinearLayout layoutScroll;
	ScrollView scrollView;
	/**
	 * Starts true, meaning the info panel is visible; the screen button flips it.
	 */
	private boolean isLargeView = true;
	/**
	 * Sizes in dp, scaled by the density in dp: at density 2.0 the mini player becomes 400 x 220
	 * pixels.
	 */
	private int MINI_WIDTH = 200;
	private int MINI_HEIGHT = 110;
	float dp = 1.0f;
	private DataMovie playData;
	private String searchUrl = "";
	private String movieUrl = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_player, null);
		layoutPlayer  = (LinearLayout)view.findViewById(R.id.layoutPlayer);
		layoutInfo = (LinearLayout)view.findViewById(R.id.layoutInfo);
		imageClose = (ImageView)view.findViewById(R.id.imageClose);
		imageScrn = (ImageView)view.findViewById(R.id.imageScrn);
		textTitle = (TextView)view.findViewById(R.id.textTitle);
		imageAdd = (ImageView)view.findViewById(R.id.imageAdd);
		textGoodPct = (TextView)view.findViewById(R.id.textGoodPct);
		textPlayCount = (TextView)view.findViewById(R.id.textPlayCount);
		textDuration = (TextView)view.findViewById(R.id.textDuration);
		textChannel = (TextView)view.findViewById(R.id.textChannel);
		textDesc = (TextView)view.findViewById(R.id.textDesc);
		listView = (ListView)view.findViewById(R.id.listView);
		layoutScroll = (LinearLayout)view.findViewById(R.id.layoutScroll);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			movieUrl = "https://www.googleapis.com/youtube/v3/videos?part=";
			// Holds no key yet; cbRelatedMovies appends the key when it builds the loader.
			movieUrl += URLEncoder.encode("id,snippet,player,contentDetails,statistics");
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Read before any hide() call, so the mini size is scaled for this screen.
		dp = metrics.density;

		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((YoutubeActivity)getActivity()).hidePlayer();
				((YoutubeActivity)getActivity()).showMenus();
			}
		});
		imageScrn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLargeView = !isLargeView;
				showLargeView(isLargeView);
			}
		});
		imageAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayListDialog();
			}
		});

		controller = new YoutubeController();
		// Registers this fragment with the controller so playback changes can reach it.
		YoutubeController.setYoutubePlayerFragment(this);

		list = new ArrayList<DataMovie>();
		adapter = new SearchAdapter((ActionBarActivity) getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataMovie data = adapter.getItem(position);
    			loadVideo(data.videoId);
    			// Scrolls back up so the player and the new title are in view after a related
    			// video is chosen.
    			scrollView.scrollTo(0, 0);
			}
		});
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 破棄したフラグメントを次の画面で使い回さない
		YoutubeController.releaseYoutubePlayerFragment(this);
		if (playerFragment == this) playerFragment = null;
	}

	public void showNewPlaylistDialog(String videoId) {
		NewPlayListDialogFragment dialog = NewPlayListDialogFragment.getInstance(videoId);
		FragmentManager fm = PlayerFragment.this.getChildFragmentManager();
		dialog.show(fm, videoId);

	}

	private void showPlayListDialog() {
		// Offers to add the video the controller is currently playing.
		SelectPlayListDialogFragment dialog = SelectPlayListDialogFragment.getInstance(this, controller.getPlayVideoId());
		FragmentManager fm = PlayerFragment.this.getChildFragmentManager();
		dialog.show(fm, "select");
	}

	public boolean isShow() {
		return isShow;
	}
	private boolean isShow = false;
	public void hide() {
		isShow  = false;

		// Alpha 0 to 0 with fill-after keeps the view laid out and attached but invisible until
		// show() clears the animation.
		AlphaAnimation ani = new AlphaAnimation(0.0f, 0.0f);
		ani.setDuration(1); //ms
		ani.setFillAfter(true);
		view.startAnimation(ani);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(MINI_WIDTH * dp), (int)(MINI_HEIGHT * dp));
		params.gravity = Gravity.RIGHT;
		youtubePlayerFragment.getView().setLayoutParams(params);

		// The outer frame is as tall as the mini player plus the screen button, so the button row
		// still fits; at density 2.0 that is 220 pixels plus the button height.
		FrameLayout.LayoutParams ffparams = new FrameLayout.LayoutParams((int)(MINI_WIDTH * dp), (int)(MINI_HEIGHT * dp) + imageScrn.getHeight());
		ffparams.gravity = Gravity.RIGHT;
		view.setLayoutParams(ffparams);

		view.getParent().requestLayout();
	}
	public void show() {
		isShow  = true;

		// Removes the fill-after alpha from hide(), making the view opaque again.
		view.clearAnimation();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT;
		youtubePlayerFragment.getView().setLayoutParams(params);

		FrameLayout.LayoutParams ffparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ffparams.gravity = Gravity.LEFT;
		view.setLayoutParams(ffparams);

		view.getParent().requestLayout();
		
		if (isShow) {
			((YoutubeActivity)getActivity()).showMenus(YoutubeActivity.TAB_POS_PLAYER);
		}
	}

	/**
	 * Updates the panel, the icon, the menus and isLargeView together, so callers outside the
	 * click handler stay in step with the toggle.
	 */
	public void showLargeView(boolean isLarge) {
		if (isLarge) {
			layoutInfo.setVisibility(View.VISIBLE);
			imageScrn.setImageResource(R.drawable.ic_action_action_close_in_browser);
			((YoutubeActivity)getActivity()).showMenus(YoutubeActivity.TAB_POS_PLAYER);
		} else {
			layoutInfo.setVisibility(View.GONE);
			imageScrn.setImageResource(R.drawable.ic_action_action_open_in_browser);
			((YoutubeActivity)getActivity()).showMenus();
		}
		isLargeView = isLarge;
	}
	public boolean isLargeView() {
		return isLargeView;
	}

	public void loadVideo(String video_id) {
		// The view expands only when the controller accepts the id; otherwise it keeps its current
		// size.
		if (controller.loadVideo(video_id)) {
			show();
		}
	}
	public void loadVideos(ArrayList<String> videos) {
		if (controller.loadVideos(videos)) {
			show();
		}
	}

	public String getPlayVideoId() {
		return controller.getPlayVideoId();
	}
	public int getPlayTime() {
		return controller.getPlayTime();
	}

	public void setFullscreen(boolean full) {
		controller.setPlayerFullScreen(full);
	}

	private final String KEY_VIDEO_ID = "video_id";
	private ArrayList<DataMovie> list = null;
	private SearchAdapter adapter = null;

	LoaderManager.LoaderCallbacks<ArrayList<DataMovie>> cbMovieInfo = new LoaderManager.LoaderCallbacks<ArrayList<DataMovie>>() {
		public AsyncTaskLoader<ArrayList<DataMovie>> onCreateLoader(int id, Bundle bundle) {
			// The bundle must carry KEY_VIDEO_ID; update() always puts it there.
			String videoId = bundle.getString(KEY_VIDEO_ID);
			return new VideoInfoLoader(getActivity(), videoId);
		}
		public void onLoadFinished(Loader<ArrayList<DataMovie>> loader, ArrayList<DataMovie> array) {
			// Only the first result is shown; an empty list leaves the previous video's info and
			// playData in place.
			if (array.size() > 0) {
				DataMovie data = array.get(0);
				playData = data;
				textTitle.setText(data.songTitle);
				textGoodPct.setText(YoutubeController.calcGoodPercent(data.likeCount, data.dislikeCount));
				textPlayCount.setText(YoutubeController.formattedCount(data.viewCount));
				textDuration.setText(YoutubeController.convertDuration(data.duration));
				textChannel.setText(data.channelName);
				textDesc.setText(data.description);
				// Turns URLs, emails and phone numbers in the description into tappable links.
				Linkify.addLinks(textDesc, Linkify.ALL);
			}
		}
		public void onLoaderReset(Loader<ArrayList<DataMovie>> loader) {
		}
	};
	LoaderManager.LoaderCallbacks<ArrayList<DataMovie>> cbRelatedMovies = new LoaderManager.LoaderCallbacks<ArrayList<DataMovie>>() {
		public AsyncTaskLoader<ArrayList<DataMovie>> onCreateLoader(int id, Bundle bundle) {
			String videoId = bundle.getString(KEY_VIDEO_ID);
			// Also stores the search URL in the searchUrl field.
			searchUrl = createSearchUrl(videoId);
			String keyValue = ((YoutubeActivity)getActivity()).getApiKeys();
			keyValue = "&key=" + keyValue;
			// The loader gets the related-videos search URL and the videos URL, each carrying the
			// key.
			return new SearchLoader(getActivity(), searchUrl, movieUrl + keyValue);
		}
		public void onLoadFinished(Loader<ArrayList<DataMovie>> loader, ArrayList<DataMovie> array) {
			if (array != null) {
				adapter.clear();
				for (DataMovie data : array) {
					// The percent text must be an integer before the "%", or parseInt throws:
					// "85%" gives 85 and is kept, while "65%" is dropped.
					int goodP = Integer.parseInt(YoutubeController.calcGoodPercent(data.likeCount, data.dislikeCount).replace("%", ""));
					if (goodP >= 70) {
						adapter.add(data);
					}
				}
				// view height
		        int totalHeight = 0;
		        // Each row is measured against the list's width and the heights are summed, so the
		        // list shows every row and the outer ScrollView does the scrolling: three
		        // 100-pixel rows with 2-pixel dividers give 300 + 2 × 2 = 304.
		        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		        for (int i = 0; i < adapter.getCount(); i++) {
		            View listItem = adapter.getView(i, null, listView);
		            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
		            totalHeight += listItem.getMeasuredHeight();
		        }
		        ViewGroup.LayoutParams params = listView.getLayoutParams();
		        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		        listView.setLayoutParams(params);
		        listView.requestLayout();
			}
		}
		public void onLoaderReset(Loader<ArrayList<DataMovie>> loader) {
		}
	};

	/**
	 * Both loaders get the same bundle; later calls restart them because initLoader would keep the
	 * previous video's arguments.
	 */
	public void update(String video_id) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_VIDEO_ID, video_id);
		if (manager == null) {
			manager = getLoaderManager();
			manager.initLoader(15000, bundle, cbMovieInfo);
			manager.initLoader(16000, bundle, cbRelatedMovies);
		} else {
			manager = getLoaderManager();
			manager.restartLoader(15000, bundle, cbMovieInfo);
			manager.restartLoader(16000, bundle, cbRelatedMovies);
		}
	}

	private String createSearchUrl(String video_id) {
		// Asks the search endpoint for up to 20 videos, with the key and the related-video id
		// appended.
		String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=20";
		String wordTxt = "";
		String keyValue = ((YoutubeActivity)getActivity()).getApiKeys();
		wordTxt = "&key=" + keyValue;
		String relatedValue = "&relatedToVideoId=" + video_id;
		url += wordTxt + relatedValue;
		return url;
	}

    /**
     * Null until the first info load finishes; after that it holds the last video shown in the
     * panel.
     */
    public DataMovie getPlayData() {
    	return playData;
    }

}
