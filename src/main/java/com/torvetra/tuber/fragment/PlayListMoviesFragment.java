/*
 * Shows the videos of one playlist in a reorderable list and saves the new order to the database
 * when edit mode ends. getInstance stores the playlist id in the arguments, and onActivityCreated
 * reads it back, builds the videos request URL with the activity's API key, wires the adapter and
 * drag listener, and calls update() to start the loader. Dragging only moves items inside the
 * adapter; setEditMode(false) then rewrites every row of the playlist from the adapter's current
 * order. The play buttons and row taps pass lists of video ids to the activity's player.
 */
package com.torvetra.tuber.fragment;

import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.SearchAdapter;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.loader.PlayListMoviesLoader;
import com.torvetra.tuber.view.SortableListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class PlayListMoviesFragment extends ListFragment {
	private static final String TAG = "PlayListMoviesFragment";
	private ArrayList<DataMovie> list = null;
	private SearchAdapter adapter = null;
	
	/**
	 * Stays 0 when the fragment has no arguments; it is passed to both the adapter and the loader.
	 */
	private int playListId = 0;
	/**
	 * Left empty without arguments, so the loader then receives only the loop suffix added in
	 * onCreateLoader.
	 */
	private String movieUrl = "";
	private static final String EXTRA_PLAYLIST_ID = "id";

	public static PlayListMoviesFragment getInstance(int playlistId) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_PLAYLIST_ID, playlistId);
		PlayListMoviesFragment fragment = new PlayListMoviesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	SwipeRefreshLayout refreshLayout;
	Button buttonAllPlay;
	Button buttonShuffle;
	TextView textEmpty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playlist_movies, null);
		buttonAllPlay = (Button)view.findViewById(R.id.buttonAllPlay);
		buttonShuffle = (Button)view.findViewById(R.id.buttonShuffle);
		textEmpty = (TextView)view.findViewById(android.R.id.empty);
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			playListId = args.getInt(EXTRA_PLAYLIST_ID);
			movieUrl = "https://www.googleapis.com/youtube/v3/videos?part=";
			// Commas are percent-encoded, so "id,snippet" becomes "id%2Csnippet" in the query
			// string.
			movieUrl += URLEncoder.encode("id,snippet,player,contentDetails,statistics");
			String keyValue = ((YoutubeActivity)getActivity()).getApiKeys();
			movieUrl += "&key=" + keyValue;
		}

		list = new ArrayList<DataMovie>();
		((SortableListView)getListView()).setDragListener(dragListener);

		adapter = new SearchAdapter((ActionBarActivity) getActivity(), list, playListId);
		setListAdapter(adapter);

		// This first call finds no manager yet, so it uses initLoader; later pull-to-refresh calls
		// restart the loader.
		update(); //load playlist movies into adapter

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				update();
			}
		});
		
		// all play
		buttonAllPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty playlist does nothing rather than opening the player with no videos.
				if (adapter.getCount() > 0) {
		    		ArrayList<String> videos = new ArrayList<String>();
		    		for (int i=0; i < adapter.getCount(); i++) {
		    			DataMovie item = adapter.getItem(i);
		    			videos.add(item.videoId);
		    		}
		    		((YoutubeActivity)getActivity()).dispPlayer(videos);
				}
			} 
		});
		// shuffle play
		buttonShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getCount() > 0) {
		    		ArrayList<String> videos = new ArrayList<String>();
		    		for (int i=0; i < adapter.getCount(); i++) {
		    			DataMovie item = adapter.getItem(i);
		    			videos.add(item.videoId);
		    		}
		    		// Only the copied id list is shuffled; the adapter and the saved order keep
		    		// their sequence.
		    		Collections.shuffle(videos);
		    		((YoutubeActivity)getActivity()).dispPlayer(videos);
				}
			} 
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	public void startDrag(MotionEvent event) {
		((SortableListView)getListView()).startDrag(event);
	}

	/**
	 * Start and during-drag callbacks return positions unchanged; only onStopDrag changes data.
	 */
	private final SortableListView.DragListener dragListener = new SortableListView.DragListener() {
		@Override
		public int onStartDrag(int from) {
			return from;
		}
		@Override
		public int onDuringDrag(int position, int current) {
			return position;
		}
		@Override
		public boolean onStopDrag(int from, int to) {
			if (from == to) {
				//dont need action
				return false;
			} else {
				// A negative target, such as -1, becomes 0, so the item goes to the top.
				if (to < 0) {
					to = 0;
				}
				// The insert index applies to the list after removal: with [A,B,C,D], from=0 and
				// to=2, removing A leaves [B,C,D], and inserting at 2 gives [B,C,A,D].
				DataMovie data = adapter.getItem(from);
				adapter.remove(data);
				adapter.insert(data, to);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// While the list is sortable, taps are ignored so that editing does not start playback.
		if (!((SortableListView)getListView()).getSortable()) {
			DataMovie data = adapter.getItem(position);
    		ArrayList<String> videos = new ArrayList<String>();
    		videos.add(data.videoId);
    		((YoutubeActivity)getActivity()).dispPlayer(videos);
		}
	}

	/**
	 * Shown through the child fragment manager with the video id as its tag.
	 */
	public void showSelectPlaylistDialog(String videoId) {
		SelectPlayListDialogFragment dialog = SelectPlayListDialogFragment.getInstance(this, videoId);
		FragmentManager fm = PlayListMoviesFragment.this.getChildFragmentManager();
		dialog.show(fm, videoId);
	}

	public void showNewPlaylistDialog(String videoId) {
		NewPlayListDialogFragment dialog = NewPlayListDialogFragment.getInstance(videoId);
		FragmentManager fm = PlayListMoviesFragment.this.getChildFragmentManager();
		dialog.show(fm, videoId);
	}

    /**
     * Created when the fragment is constructed; spinner changes are posted to it so they run after
     * the current loader callback returns.
     */
    Handler handler = new Handler();
	LoaderManager.LoaderCallbacks<ArrayList<DataMovie>> callbacks = new LoaderManager.LoaderCallbacks<ArrayList<DataMovie>>() {
		// Hides the empty text and shows the spinner before loading, then passes the stored "loop"
		// preference (default "0") to the loader as a URL parameter.
		public AsyncTaskLoader<ArrayList<DataMovie>> onCreateLoader(int id, Bundle args) {
			textEmpty.setVisibility(View.GONE);
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	refreshLayout.setRefreshing(true);
	            }
	        });
			// load options
			AppPref appPref = new AppPref(getActivity());
			String loop = appPref.read("loop", "0");
			return new PlayListMoviesLoader(getActivity(), playListId, movieUrl + "&loop=" + loop);
		}
		public void onLoadFinished(Loader<ArrayList<DataMovie>> loader, ArrayList<DataMovie> array) {
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	refreshLayout.setRefreshing(false);
	            }
	        });
			// A null result keeps the old rows and reveals the empty text; a non-null result
			// replaces every row.
			if (array != null) {
		        adapter.clear();
				for (DataMovie data : array) {
					adapter.add(data);
				}
				setListAdapter(adapter);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
		public void onLoaderReset(Loader<ArrayList<DataMovie>> loader) {
		}
	};
	LoaderManager manager;
	/**
	 * initLoader would hand back the existing loader's result, so every call after the first
	 * restarts it to fetch fresh data. The bundle is empty and the callbacks ignore it.
	 */
	public void update() {
		Bundle bundle = new Bundle();
		if (manager == null) {
			manager = getLoaderManager();
			manager.initLoader(14000, bundle, callbacks);
		} else {
			manager = getLoaderManager();
			manager.restartLoader(14000, bundle, callbacks);
		}
	}

    public void setEditMode(boolean enable) {
    	// Pull-to-refresh is off while editing so a reload cannot replace the unsaved order in the
    	// adapter.
    	refreshLayout.setEnabled(!enable);
    	((SortableListView)getListView()).setSortable(enable);
    	adapter.notifyDataSetChanged();
    	adapter.setDeletable(enable);
    	adapter.setSortable(enable);
    	adapter.notifyDataSetChanged();
    	// Leaving edit mode saves the adapter's order, including any drags, to the database.
    	if (!enable) {
    		DBAMovie dba = new DBAMovie(getActivity());
    		try {
    			dba.loadDataBase();
    			// 削除と再登録は一つのトランザクションで行い、失敗したら元の動画を残す
    			dba.beginTransaction();
    			try {
	    			// delete
					com.torvetra.tuber.db.DataMovie dataDB = new com.torvetra.tuber.db.DataMovie();
					dataDB.playlistId = playListId;
					// The search template sets only playlistId, so each row it returns is deleted
					// before the rows are written again.
					ArrayList<com.torvetra.tuber.db.DataMovie> listDB = dba.search(dataDB);
					for (com.torvetra.tuber.db.DataMovie data : listDB ) {
						dba.delete(data);
					}
					// sort and insert
		    		for (int i=0; i<adapter.getCount(); i++) {
		    			DataMovie data = adapter.getItem(i);
						dataDB = new com.torvetra.tuber.db.DataMovie();
						dataDB.playlistId = playListId;
						// Sort values start at 1: the first row gets 1 and the fifth gets 5.
						dataDB.sort = i+1;
						dataDB.videoId = data.videoId;
						// A non-positive insert result throws, which skips
						// setTransactionSuccessful, so endTransaction discards the deletes as
						// well.
						if (dba.insert(dataDB) <= 0)
							throw new SQLException("movie not stored: " + data.videoId);
		    		}
    				dba.setTransactionSuccessful();
    			} finally {
    				dba.endTransaction();
    			}
    		} catch (Exception e) {
    			// Failures are printed and swallowed; the adapter keeps the new order even if
    			// nothing was saved.
    			e.printStackTrace();
    		} finally {
    			// Runs on success and failure, after endTransaction has closed the transaction.
    			dba.closeDataBase();
    		}
    	}
    }

}
