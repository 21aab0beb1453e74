/*
 * Lists YouTube search results, keeping only videos whose like percentage is at least 70, and
 * loads further result pages as the user scrolls to the bottom. onActivityCreated builds the
 * video-details URL with the host activity's API key, then calls update, which runs loader 14000
 * through cbSearch to replace the list. The scroll listener calls nextPage, which runs a fresh
 * loader id per page through cbNextPage to append rows. The fields nextPageToken, nextPageIndex,
 * mark and isLoading are shared by these paths to decide when another page may be requested.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.SearchAdapter;
import com.torvetra.tuber.dialog.ConfirmDialogFragment;
import com.torvetra.tuber.dialog.NewPlayListDialogFragment;
import com.torvetra.tuber.dialog.SelectPlayListDialogFragment;
import com.torvetra.tuber.loader.SearchLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MovieListFragment extends ListFragment {

	private static final String TAG = "MovieListFragment";
	private static final String EXTRA_URL  = "url";
	private static final String KEY_NEXTPAGE   = "nextpage";
	
	private ArrayList<DataMovie> list = null;
	private SearchAdapter adapter = null;
	
	/**
	 * Search URL from the fragment arguments; for the no-argument factory Bundle.getString returns
	 * null here.
	 */
	private String searchUrl = "";
	
	TextView textEmpty;
	ProgressBar footer;
	SwipeRefreshLayout refreshLayout;
	LoaderManager manager;
	Handler handler = new Handler();
	
	/**
	 * Videos endpoint with the requested parts and API key, passed to every SearchLoader together
	 * with the search URL.
	 */
	private String movieUrl = "";
	/**
	 * Token for the next result page; null or empty means no more pages, so nextPage does nothing.
	 */
	String nextPageToken;
	/**
	 * Incremented per page so page n runs under loader id 14000+n, distinct from the first-page
	 * loader 14000.
	 */
	int nextPageIndex = 0;
	// 次ページを読み込んだ時点の件数（1ページ目を読み直したら0に戻す）
	int mark = 0;
	
	public static MovieListFragment getInstance() {
		Bundle args = new Bundle();
		MovieListFragment mf = new MovieListFragment();
		mf.setArguments(args);
		return mf;
	}
	
	public static MovieListFragment getInstance(String url) {
		Bundle args = new Bundle();
		args.putString(EXTRA_URL, url);
		MovieListFragment mf = new MovieListFragment();
		mf.setArguments(args);
		return mf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_list, null);
		
		textEmpty = (TextView)view.findViewById(android.R.id.empty);
		refreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
		
		footer = new ProgressBar(getActivity());
		footer.setIndeterminate(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = new ArrayList<DataMovie>();
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MovieListFragment.this.update();
			}
		});

		adapter = new SearchAdapter((ActionBarActivity)getActivity(), list);
		setListAdapter(adapter);
		
		Bundle args = getArguments();
		if(args!=null) {
			searchUrl = args.getString(EXTRA_URL);
			
			// The part list is URL-encoded, so its commas are sent as %2C.
			movieUrl = "https://www.googleapis.com/youtube/v3/videos?part=";
			movieUrl += URLEncoder.encode("id,snippet,player,contentDetails,statistics");

			// The cast requires the host activity to be a YoutubeActivity; any other host throws
			// ClassCastException.
			String key = ((YoutubeActivity)getActivity()).getApiKeys();
			movieUrl += "&key="+key;
		}

		update();
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// load the next page once the bottom of a grown list is reached
				if(!isLoading)
					if(totalItemCount-visibleItemCount==firstVisibleItem && totalItemCount>mark){
						// Example: with 30 rows, 8 visible and first visible 22, 30-8 equals 22,
						// so the last row is on screen and mark becomes 30; later scroll events at
						// 30 rows are ignored until an appended page grows the list. An empty list
						// gives 0 == 0 but fails 0 > mark.
						mark = totalItemCount;
						nextPage();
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
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		DataMovie data = adapter.getItem(position);
		ConfirmDialogFragment d = ConfirmDialogFragment.getInstance(this, data.videoId);
		d.show(getChildFragmentManager(), data.videoId);

	}
	
	public void showSelectPlaylistDialog(final String videoId) {
		SelectPlayListDialogFragment d = SelectPlayListDialogFragment.getInstance(this, videoId);
		d.show(getChildFragmentManager(), videoId);
	}
	
	public void showNewPlaylistDialog(final String videoId) {
		NewPlayListDialogFragment d = NewPlayListDialogFragment.getInstance(videoId);
		d.show(getChildFragmentManager(), videoId);
	}
	
	public void update() {
		Bundle bundle = new Bundle();
		// 読み込み中の次ページは読み直す1ページ目の後に足さない
		if(isLoading) {
			// Resetting the flag lets the scroll listener request pages again once the reload has
			// landed.
			manager.destroyLoader(14000+nextPageIndex);
			isLoading = false;
		}
		// The first call creates the loader; later calls use restartLoader so a new SearchLoader
		// is built and the first page is fetched again instead of reusing the previous result.
		if(manager==null) {
			manager = getLoaderManager();
			manager.initLoader(14000, bundle, cbSearch);
		}else{
			manager.restartLoader(14000, bundle, cbSearch);
		}
	}

	public void nextPage() {
		if(!TextUtils.isEmpty(nextPageToken)) {
			// Example: after the first page nextPageIndex goes from 0 to 1 and loader 14001
			// starts; the following page uses 14002.
			nextPageIndex++;
			Bundle bundle = new Bundle();
			bundle.putString(KEY_NEXTPAGE, nextPageToken);
			if(manager==null) {
				manager = getLoaderManager();
				manager.initLoader(14000+nextPageIndex, bundle, cbNextPage);
			}else{
				manager.restartLoader(14000+nextPageIndex, bundle, cbNextPage);
			}
		}
	}
	
	LoaderManager.LoaderCallbacks<ArrayList<DataMovie>> cbSearch = new LoaderManager.LoaderCallbacks<ArrayList<DataMovie>>() {
		@Override
		public AsyncTaskLoader<ArrayList<DataMovie>> onCreateLoader(int id,final Bundle args) {
			textEmpty.setVisibility(View.GONE);
			// The refreshing indicator is set through the handler, so it runs after this callback
			// returns rather than during loader creation.
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			return new SearchLoader(getActivity(), searchUrl, movieUrl);
		}
		@Override
		public void onLoadFinished(
				Loader<ArrayList<DataMovie>> arg0,ArrayList<DataMovie> arg1) {

			refreshLayout.setRefreshing(false);
			// A null result leaves the current rows in place and only shows the empty message.
			if(arg1!=null) {
				adapter.clear();
				// only keep movies rated at least 70% good
				for(DataMovie d : arg1)
					if(isWellRated(d))
						adapter.add(d);
				setListAdapter(adapter);
				// mark is reset so the scroll listener can trigger paging again from the new first
				// page.
				mark = 0;
				// The size test counts rows before filtering: 30 fetched with 12 kept still takes
				// the token from the first element, while 29 fetched ends paging.
				if(arg1.size()>=30)
					nextPageToken = arg1.get(0).nextPageTokenSearch;
				else
					nextPageToken = null;
			}else{
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onLoaderReset(Loader<ArrayList<DataMovie>> arg0) {}				
	};
	
	LoaderManager.LoaderCallbacks<ArrayList<DataMovie>> cbNextPage = new LoaderManager.LoaderCallbacks<ArrayList<DataMovie>>() {
		@Override
		public AsyncTaskLoader<ArrayList<DataMovie>> onCreateLoader(int id,final Bundle args) {
			textEmpty.setVisibility(View.GONE);
			// Set when the loader is created so the scroll listener and update can see that a page
			// is in flight.
			isLoading = true;
			// The token is read from the field, not from the bundle, and appended with a leading
			// "&", which assumes searchUrl already carries a query string.
			String url = "&pageToken=" + nextPageToken;
			return new SearchLoader(getActivity(), searchUrl+url, movieUrl);
		}
		@Override
		public void onLoadFinished(Loader<ArrayList<DataMovie>> arg0,ArrayList<DataMovie> arg1) {
			// Rows are appended without clearing; a null or empty page ends paging.
			if(arg1!=null && !arg1.isEmpty()) {
				// only keep movies rated at least 70% good, as on the first page
				for(DataMovie d : arg1)
					if(isWellRated(d))
						adapter.add(d);
				nextPageToken = arg1.get(0).nextPageTokenSearch;
			}else{
				nextPageToken = null;
			}
			isLoading = false;
		}
		@Override public void onLoaderReset(Loader<ArrayList<DataMovie>> arg0) {}
	};

	/**
	 * Shared by the scroll listener, update and cbNextPage; while it is true the scroll listener
	 * requests no further page.
	 */
	boolean isLoading = false;

	// 高評価が70%以上の動画か（どのページにも同じ基準で使う）
	private static boolean isWellRated(DataMovie d) {
		// The percentage text has its "%" removed and is parsed as an integer, e.g. "85%" keeps
		// the video and "69%" drops it; text that is not a plain integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(YoutubeController.calcGoodPercent(d.likeCount, d.dislikeCount).replace("%", "")) >= 70;
	}

}
