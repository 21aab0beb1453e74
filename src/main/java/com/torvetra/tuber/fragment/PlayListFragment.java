/*
 * Shows the saved playlists loaded from the local database, lets them be reordered by drag while
 * edit mode is on, and opens a playlist's videos in a child fragment on tap. update runs
 * PlayListLoader under loader id 17000, and callbacks replaces the adapter contents with the
 * result. dragListener reorders only the adapter; setEditMode(false) writes that order back by
 * deleting all rows and inserting them again with new sort values. One instance is shared through
 * getInstance and the static field me until it is destroyed.
 */
package com.torvetra.tuber.fragment;

import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.PlayListAdapter;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataPlayList;
import com.torvetra.tuber.loader.PlayListLoader;
import com.torvetra.tuber.view.SortableListView;

import java.util.ArrayList;

public class PlayListFragment extends ListFragment {

	private static final String TAG = "PlayListFragment";
	
	TextView textEmpty;
	SwipeRefreshLayout refreshLayout;
	private ArrayList<DataPlayList> list = null;
	private PlayListAdapter adapter = null;
	
	LoaderManager manager;
	Handler handler = new Handler();
	private static PlayListFragment me;
	
	/**
	 * Looks up the child by the current action bar title, which matches because switchFragment
	 * uses the playlist name both as tag and as title; returns null when no child has that tag.
	 */
	public PlayListMoviesFragment getChildFragment() {

		String name = ((YoutubeActivity)getActivity()).getSupportActionBar().getTitle().toString();
		Fragment f = getChildFragmentManager().findFragmentByTag(name);
		
		return (PlayListMoviesFragment)f;
	}
	
	public static PlayListFragment getInstance() {
		if(me==null) me  = new PlayListFragment();
		return me;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_sortablelist, null);

		textEmpty = (TextView)view.findViewById(android.R.id.empty);
		textEmpty.setText(R.string.message_playlist_empty);
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = new ArrayList<DataPlayList>();	
		
		// The layout's list view must be a SortableListView for these casts to succeed.
		SortableListView slv = (SortableListView)getListView();
		slv.setDragListener(dragListener);
		
		adapter = new PlayListAdapter((ActionBarActivity)getActivity(), list);
		setListAdapter(adapter);
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PlayListFragment.this.update();
			}
		});
		
		update();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 破棄したフラグメントを次の画面で使い回さない
		if(me == this) me = null;
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		
		SortableListView slv = (SortableListView)getListView();
		// Taps are ignored while sorting, so dragging a row does not open the playlist.
		if(!slv.getSortable()) {
			DataPlayList pl = adapter.getItem(position);
			Fragment f = PlayListMoviesFragment.getInstance(pl.listId);
			if(f!=null)
				switchFragment(f, pl.name);
		}
	}

	private void switchFragment(Fragment fragment, String tag){

	    if(getActivity() == null)
	        return;

    	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack(null);//現在のFragmentの状態を保存して置くための記述
        // add rather than replace keeps this list underneath, and the back stack entry lets Back
        // remove the child again.
        ft.add(R.id.list_main, fragment, tag);
        ft.commit();
        
        if(getActivity() instanceof YoutubeActivity)
	        ((YoutubeActivity)getActivity()).setTitle(tag, true);
	}
	
	/**
	 * Both branches fetch the manager again; restartLoader forces a fresh PlayListLoader so the
	 * list reflects the current database rows.
	 */
	public void update() {
		Bundle bundle = new Bundle();
		if(manager==null) {
			manager = getLoaderManager();
			manager.initLoader(17000, bundle, callbacks);
		}else{
			manager = getLoaderManager();
			manager.restartLoader(17000, bundle, callbacks);
		}
	}
	
	public void setEditMode(boolean sort) {
		// Edit mode disables swipe-to-refresh, so a reload cannot overwrite a drag order that has
		// not been saved yet.
		refreshLayout.setEnabled(sort==false);
		((SortableListView)getListView()).setSortable(sort);
		adapter.setEditable(sort);
		adapter.notifyDataSetChanged();
		
		if(sort == false) {//編集モード解除

			if(sort == sort) {
				// Leaving edit mode rebuilds the table from the adapter order: every stored
				// playlist is deleted, then each on-screen row is inserted again.
				DBAPlayList dba = new DBAPlayList(getActivity());
				try {
					dba.loadDataBase();
					// 削除と再登録は一つのトランザクションで行い、失敗したら元のプレイリストを残す
					dba.beginTransaction();
					try {
						ArrayList<DataPlayList> list = dba.findAll();
						for(DataPlayList data : list)
							dba.delete(data);

						// store the playlists again in their current on-screen order
						for(int i=0,l=adapter.getCount();i<l;i++) {
							DataPlayList pl = adapter.getItem(i);
							DataPlayList plist = new DataPlayList();
							plist.listId  = pl.listId;
							plist.name    = pl.name;
							// Sort values are one-based in screen order: rows B, A on screen are
							// stored as B with 1 and A with 2.
							plist.sort    = i+1;
							// An insert result of zero or less is turned into an exception so
							// setTransactionSuccessful is skipped.
							if(dba.insert(plist) <= 0)
								throw new SQLException("playlist not stored: " + pl.name);
						}
						dba.setTransactionSuccessful();
					} finally {
						dba.endTransaction();
					}
				} catch (Exception e) {
					// Failures are only printed; the database is closed in every case by the
					// finally block.
					e.printStackTrace();
				} finally {
					dba.closeDataBase();
				}
			}
		}
	}
	
	LoaderManager.LoaderCallbacks<ArrayList<DataPlayList>> callbacks = new LoaderManager.LoaderCallbacks<ArrayList<DataPlayList>>() {
		@Override
		public AsyncTaskLoader<ArrayList<DataPlayList>> onCreateLoader(int id,final Bundle args) {
			textEmpty.setVisibility(View.GONE);
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			return new PlayListLoader(getActivity());
		}
		@Override
		public void onLoadFinished(
				Loader<ArrayList<DataPlayList>> arg0,ArrayList<DataPlayList> arg1) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			});
			// A null or empty result clears the adapter and shows the playlist-empty message set
			// in onCreateView.
			if(arg1!=null && !arg1.isEmpty()) {
				adapter.clear();
				for(DataPlayList d : arg1)
					adapter.add(d);
				setListAdapter(adapter);
			}else{
				adapter.clear();
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onLoaderReset(Loader<ArrayList<DataPlayList>> arg0) {}				
	};
	
	/**
	 * Moves happen only in the adapter; they reach the database when setEditMode(false) saves
	 * them.
	 */
	private final SortableListView.DragListener dragListener = new SortableListView.DragListener() {
		
		@Override
		public int onStartDrag(int position) {
			return position;
		}

		@Override
		public boolean onStopDrag(int start, int goal) {
			boolean drop = (start != goal);
			if( drop ){
				// A negative goal is clamped to the top, e.g. start 3 and goal -1 moves that row
				// to position 0; the return value reports whether the row moved.
				if(goal<0) goal = 0;
				DataPlayList item = adapter.getItem(start);
				adapter.remove(item);
				adapter.insert(item, goal);	
				adapter.notifyDataSetChanged();
			}
			return drop;
		}

		@Override
		public int onDuringDrag(int before, int current) {
			return before;
		}
		
	};
}
