/*
 * Lists the videos fetched from the URL passed to getInstance, keeping only those whose like share
 * is at least 70 percent, and opens a confirmation dialog for a tapped video. getInstance stores
 * the URL in the arguments and onActivityCreated copies it into searchUrl. onStart then calls
 * update, which starts or restarts a VideoListLoader for that URL through the LoaderManager. The
 * cbSearch callbacks drive the swipe-refresh spinner and refill the adapter, and the dialog
 * helpers show their dialogs on the child fragment manager tagged with the video ID.
 */
package com.torvetra.tuber.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.adapter.VideoListAdapter;
import com.torvetra.tuber.dialog.ConfirmDialogFragment;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.json.JsonVideo;
import com.torvetra.tuber.loader.VideoListLoader;

import java.util.ArrayList;

public class VideoListFragment extends ListFragment {
	private static final String TAG = "VideoListFragment";
    private static final String EXTRA_URL = "url";
	
    private ArrayList<JsonVideo.Item> list = null;
    private VideoListAdapter adapter = null;
    private String searchUrl = "";
	
    public static VideoListFragment getInstance(final String url) {
		final Bundle args = new Bundle();
		// The URL is read back into searchUrl in onActivityCreated.
		args.putString(EXTRA_URL, url);
		VideoListFragment fragment = new VideoListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_list, null);
		textEmpty = (TextView) view.findViewById(android.R.id.empty);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		
		return view;
	}
	
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.list = new ArrayList<JsonVideo.Item>();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				VideoListFragment.this.update();
			}
        });

        this.adapter = new VideoListAdapter((ActionBarActivity) this.getActivity(), this.list);
        setListAdapter(this.adapter);

        // searchUrl must be set before update runs, because onCreateLoader passes it to the
        // loader; onStart comes after onActivityCreated, which keeps that order.
        Bundle args = getArguments();
        if (args != null) {
        	searchUrl = args.getString(EXTRA_URL);
        }

    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// This runs on every start, not only the first. The first call creates the loader, and
    	// later ones (for example on returning to this fragment) restart it and fetch again.
    	this.update();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * リスト項目をクリックしたときのイベント
     */
    @Override
    public void onListItemClick(final ListView lv, View v, final int position, final long id) {
        final JsonVideo.Item data = this.adapter.getItem(position);
        // The tapped video's id is handed to the confirm dialog and also used as the dialog's tag.
        ConfirmDialogFragment dialog = ConfirmDialogFragment.getInstance(this, data.id);
        dialog.show(getChildFragmentManager(), data.id);
    }

	/**
	 * 追加するプレイリストを選択する画面を表示する。
	 * @param videoId
	 */
	public void showSelectPlaylistDialog(String videoId) {
		SelectPlayListDialogFragment dialog = SelectPlayListDialogFragment.getInstance(this, videoId);
		dialog.show(getChildFragmentManager(), videoId);
	}
	
	/**
	 * 新規プレイリストを作成する画面を表示する
	 * @param videoId
	 */
	public void showNewPlaylistDialog(String videoId) {
		NewPlayListDialogFragment dialog = NewPlayListDialogFragment.getInstance(videoId);
		dialog.show(getChildFragmentManager(), videoId);
	}	

	Handler handler = new Handler();

	SwipeRefreshLayout refreshLayout;
	TextView textEmpty;
	LoaderManager manager;
	
	public void update() {
		final Bundle bundle = new Bundle();
		// The first call goes through initLoader, which reuses a loader already registered under
		// this id. Later calls, such as a swipe refresh, use restartLoader to discard it and build
		// a new VideoListLoader with the current searchUrl.
		if (this.manager == null) {
			this.manager = getLoaderManager();
			this.manager.initLoader(18000, bundle, cbSearch);
		} else {
			this.manager.restartLoader(18000, bundle, cbSearch);
		}
	}

	android.support.v4.app.LoaderManager.LoaderCallbacks<ArrayList<JsonVideo.Item>> cbSearch = new android.support.v4.app.LoaderManager.LoaderCallbacks<ArrayList<JsonVideo.Item>>() {
		@Override
		public AsyncTaskLoader<ArrayList<JsonVideo.Item>> onCreateLoader(final int arg0, final Bundle arg1) {
			textEmpty.setVisibility(View.GONE);
			// Posted so the spinner is switched on after onCreateLoader returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			
			return new VideoListLoader(getActivity(), searchUrl);
		}

		@Override public void onLoaderReset(final Loader<ArrayList<JsonVideo.Item>> arg0) {}

		@Override
		public void onLoadFinished(final Loader<ArrayList<JsonVideo.Item>> arg0, final ArrayList<JsonVideo.Item> arg1) {
			refreshLayout.setRefreshing(false);
			if (arg1 != null) {
				// A reload replaces the rows instead of appending; on a null result the earlier
				// rows stay and only the empty message appears.
				adapter.clear();
				for (JsonVideo.Item data: arg1) {
					JsonVideo.Statistics stat = data.statistics;
					// Items without statistics are left out. calcGoodPercent returns a truncated
					// whole percentage with a trailing %, which is stripped before parsing. 80
					// likes and 20 dislikes give "80%" and the item is kept; 69 and 31 give "69%"
					// and it is dropped. Missing counts on both sides give "0%", also dropped. A
					// non-numeric count makes parseDouble throw NumberFormatException.
					if (stat != null) {
						int itemGoodPercent = Integer.parseInt(YoutubeController.calcGoodPercent(stat.likeCount, stat.dislikeCount).replace("%", ""));
						if (itemGoodPercent >= 70) {
							adapter.add(data);
						}
					}
				}
				VideoListFragment.this.setListAdapter(adapter);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
	};
}
