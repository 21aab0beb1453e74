/*
 * Shows the list of video categories. When a category is tapped, it swaps in a VideoListFragment
 * for that category's query URL inside this fragment's own child container. onActivityCreated
 * wires the swipe-to-refresh listener, installs the adapter and calls update, which starts or
 * restarts a VideoCategoryLoader through the LoaderManager. The cbSearch callbacks turn the
 * spinner on when a loader is created and off when results arrive, then refill the adapter or
 * reveal the empty text. The playlist helpers open their dialogs on the child fragment manager,
 * tagged with the video ID.
 */
package com.torvetra.tuber.fragment;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.VideoCategoryAdapter;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.json.JsonVideoCategory;
import com.torvetra.tuber.loader.VideoCategoryLoader;

import java.util.ArrayList;

public class VideoCategoryFragment extends ListFragment {
	private static final String TAG = "VideoCategoryFragment";
    private static final String EXTRA_URL = "url";
	
    private ArrayList<JsonVideoCategory.CategoryItem> list = null;
    private VideoCategoryAdapter adapter = null;
    private String searchUrl = "";
	private String movieUrl = "";
	
    /**
     * The arguments bundle is attached empty, because the loader below is built from the activity
     * alone and reads no parameters.
     */
    public static VideoCategoryFragment getInstance() {
		final Bundle args = new Bundle();
		VideoCategoryFragment fragment = new VideoCategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// These views are kept in fields because onActivityCreated and the loader callbacks use
		// them later; onCreateView runs first, so they are set before update is called.
		final View view = inflater.inflate(R.layout.fragment_category, null);
		textEmpty = (TextView) view.findViewById(android.R.id.empty);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		
		footer = new ProgressBar(this.getActivity());
		footer.setIndeterminate(true);
		
		return view;
	}
	
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh empty list is made each time the activity is created, and the adapter built
        // below starts from it.
        this.list = new ArrayList<JsonVideoCategory.CategoryItem>();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				VideoCategoryFragment.this.update();
			}
        });

        this.adapter = new VideoCategoryAdapter((ActionBarActivity) this.getActivity(), this.list);
        setListAdapter(this.adapter);
        // The first load happens here, only after refreshLayout and adapter exist, since the
        // loader callbacks touch both.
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
    
    /**
     * リスト項目をクリックしたときのイベント
     */
    @Override
    public void onListItemClick(final ListView lv, View v, final int position, final long id) {
        // position indexes the adapter directly. The tapped category's queryurl becomes the new
        // list fragment's URL argument, and its categoryname becomes the title.
        final JsonVideoCategory.CategoryItem data = this.adapter.getItem(position);
        VideoListFragment fragment = VideoListFragment.getInstance(data.queryurl);
        if (fragment != null) {
        	switchFragment(fragment, data.categoryname); 
        }
    }

	/**
	 * Does nothing while the fragment is detached. The replacement goes into R.id.category_main
	 * through the child fragment manager and is put on the back stack, so Back restores the
	 * category list; the title only changes when the host is a YoutubeActivity.
	 */
	public void switchFragment(Fragment fragment, String title) {
		if (this.getActivity() != null) {
			FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			ft.replace(R.id.category_main, fragment);
			ft.commit();
			if (this.getActivity() instanceof YoutubeActivity) {
				((YoutubeActivity)this.getActivity()).setTitle(title, true);
			}
		}
	}
    
	/**
	 * 追加するプレイリストを選択する画面を表示する。
	 * @param videoId
	 */
	public void showSelectPlaylistDialog(String videoId) {
		SelectPlayListDialogFragment dialog = SelectPlayListDialogFragment.getInstance(this, videoId);
		// videoId doubles as the dialog's fragment tag.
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

	private static final String KEY_NEXTPAGE = "nextpage";
	Handler handler = new Handler();

	SwipeRefreshLayout refreshLayout;
	ProgressBar footer;
	TextView textEmpty;
	LoaderManager manager;
	
	public void update() {
		final Bundle bundle = new Bundle();
		// On the first call, initLoader reuses a loader already registered under this id (for
		// example after a configuration change) and creates one only if none exists. Later calls,
		// such as a swipe refresh, use restartLoader, which drops the old loader and runs
		// onCreateLoader again so fresh data is fetched. The id only has to be unique within this
		// fragment's LoaderManager.
		if (this.manager == null) {
			this.manager = getLoaderManager();
			this.manager.initLoader(18000, bundle, cbSearch);
		} else {
			this.manager.restartLoader(18000, bundle, cbSearch);
		}
	}

	android.support.v4.app.LoaderManager.LoaderCallbacks<ArrayList<JsonVideoCategory.CategoryItem>> cbSearch = new android.support.v4.app.LoaderManager.LoaderCallbacks<ArrayList<JsonVideoCategory.CategoryItem>>() {
		@Override
		public AsyncTaskLoader<ArrayList<JsonVideoCategory.CategoryItem>> onCreateLoader(final int arg0, final Bundle arg1) {
			// Hides the empty message left by an earlier failed load before the new request
			// starts.
			textEmpty.setVisibility(View.GONE);
			// Posted rather than set directly, so the spinner is switched on after onCreateLoader
			// has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			
			return new VideoCategoryLoader(getActivity());
		}

		@Override public void onLoaderReset(final Loader<ArrayList<JsonVideoCategory.CategoryItem>> arg0) {}

		@Override
		public void onLoadFinished(final Loader<ArrayList<JsonVideoCategory.CategoryItem>> arg0, final ArrayList<JsonVideoCategory.CategoryItem> arg1) {
			// The spinner stops on both outcomes.
			refreshLayout.setRefreshing(false);
			if (arg1 != null) {
				// Old rows are cleared before the new ones are added, so a reload replaces the
				// list rather than appending; on a null result the earlier rows stay and only the
				// empty message is shown.
				adapter.clear();
				for (JsonVideoCategory.CategoryItem data: arg1) {
					adapter.add(data);
				}
				VideoCategoryFragment.this.setListAdapter(adapter);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
	};
}
