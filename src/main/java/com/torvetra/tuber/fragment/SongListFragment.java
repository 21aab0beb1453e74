/*
 * Lists ranked songs loaded from a JSON feed and lets pull-to-refresh reload them. update() starts
 * or restarts a loader; onCreateLoader picks the feed URL (the URL from the arguments, or a
 * default feed chosen by the activity's region preference) and returns a SongLoader, and
 * onLoadFinished refills the adapter or shows the empty text. Tapping a song opens a search for
 * its title through whichever parent fragment hosts this list. The adapter and the list field must
 * exist before update() runs, because the loader callbacks use them.
 */
package com.torvetra.tuber.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.SongAdapter;
import com.torvetra.tuber.json.JsonSong;
import com.torvetra.tuber.loader.SongLoader;

import java.util.ArrayList;

public class SongListFragment extends ListFragment {

    private static final String TAG = "SongListFragment";

    private static final String EXTRA_URL = "url";

    TextView textEmpty;
    SwipeRefreshLayout refreshLayout;

    LoaderManager manager;
    /**
     * The fresh list is handed to the adapter in onActivityCreated; later results go through
     * adapter.clear and adapter.add.
     */
    private ArrayList<JsonSong.Item> list = null;
    private SongAdapter adapter = null;
    private String songUrl = "";
    /**
     * The handler is bound to the thread that constructs the fragment and is used to post spinner
     * changes to it.
     */
    Handler handler = new Handler();

    public static SongListFragment getInstance() {
        Bundle args = new Bundle();
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SongListFragment getInstance(String url) {
        Bundle args = new Bundle();
        args.putString(EXTRA_URL,url);
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, null);
        textEmpty = (TextView) view.findViewById(android.R.id.empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = new ArrayList<>();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });

        adapter = new SongAdapter(getActivity(), list);
        setListAdapter(adapter);

        // Without an argument the URL stays empty, which makes onCreateLoader fall back to a
        // default feed.
        Bundle args = getArguments();
        if (args != null){
            songUrl = args.getString(EXTRA_URL);
        }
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
     * The tapped song's title becomes the search query for a new SearchResultFragment.
     */
    @Override
    public void onListItemClick(ListView lv, View v,  int position, long id) {
        JsonSong.Item data = adapter.getItem(position);
        Fragment fragment = SearchResultFragment.getInstance(data.title);
        if (fragment != null)
            switchFragment(fragment, data.title);
    }

    /**
     * The result does nothing when the fragment is detached or the parent is neither a
     * RankingFragment nor a CategoryListFragment; under RankingFragment the screen is added to the
     * back stack.
     */
    private void switchFragment(Fragment fragment, String title) {
        if (getActivity() == null)
            return;

        if (getParentFragment() instanceof RankingFragment){
            ((RankingFragment)getParentFragment()).switchSubFragment(fragment, title, true);
        }else if (getParentFragment() instanceof CategoryListFragment){
            ((CategoryListFragment)getParentFragment()).switchFragment(fragment, title);
        }
    }

    LoaderManager.LoaderCallbacks<ArrayList<JsonSong.Item>> callbacks = new LoaderManager.LoaderCallbacks<ArrayList<JsonSong.Item>>() {
        private Context context;

        @Override
        public AsyncTaskLoader<ArrayList<JsonSong.Item>> onCreateLoader(int i, Bundle bundle) {
            textEmpty.setVisibility(View.GONE);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            context = getActivity();
            String url = songUrl;
            // URL未指定時は地域別の既定ランキング
            if (TextUtils.isEmpty(url)){
                if (((YoutubeActivity)context).isJapanPref()){
                    url = "http://feed.example/sphone/music1/feed_cache/music1_no1.json";
                }else{
                    url = "http://feed.example/sphone/music1en/feed_cache/music1en_no1.json";
                }
            }
            return new SongLoader(context, url);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<JsonSong.Item>> loader, ArrayList<JsonSong.Item> list) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            if (list != null && !list.isEmpty()){
                adapter.clear();
                for (JsonSong.Item data : list) {
                    adapter.add(data);
                }
                setListAdapter(adapter);
            }else{
                textEmpty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<JsonSong.Item>> arrayListLoader) {

        }
    };

    /**
     * The first call creates the loader through initLoader; later calls from a swipe use
     * restartLoader with the same id 12000, which drops the old loader and loads the feed again.
     */
    public void update(){
        Bundle bundle = new Bundle();
        if (manager == null) {
            manager = getLoaderManager();
            manager.initLoader(12000, bundle, callbacks);
        } else {
            manager.restartLoader(12000, bundle, callbacks);
        }
    }
}
