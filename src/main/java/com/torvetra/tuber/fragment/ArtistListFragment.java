/*
 * Shows a list of artists loaded through a support LoaderManager. Tapping an artist opens search
 * results for that artist inside the parent fragment. The feed location comes from the optional
 * url argument or, when that is empty, from one of two fixed feeds chosen by the host activity's
 * Japan preference. update() runs on every onStart and on pull-to-refresh: it starts the loader
 * once and restarts it afterwards. The loader callbacks toggle the refresh spinner and the
 * empty-text view and refill the single adapter created in onActivityCreated.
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
import com.torvetra.tuber.adapter.ArtistAdapter;
import com.torvetra.tuber.json.JsonArtist;
import com.torvetra.tuber.loader.ArtistLoader;

import java.util.ArrayList;

//アーティスト一覧
public class ArtistListFragment extends ListFragment {
    private static final String TAG = "ArtistListFragment";
    /**
     * Written by the one-argument factory and read back in onActivityCreated.
     */
    private static final String EXTRA_URL = "url";

    /**
     * Assigned in onCreateView and used by the loader callbacks, so a load must not begin before
     * the view exists; onStart runs after view creation.
     */
    SwipeRefreshLayout refreshLayout;
    TextView textEmpty;

    private ArrayList<JsonArtist.Item> list = null;
    private ArtistAdapter adapter = null;
    /**
     * Stays empty with the no-argument factory, which makes onCreateLoader pick a default feed. A
     * null from getString is also treated as empty by TextUtils.isEmpty.
     */
    private String artistUrl = "";

    public static ArtistListFragment getInstance() {
        Bundle bundle = new Bundle();
        ArtistListFragment instance = new ArtistListFragment();
        instance.setArguments(bundle);
        return instance;
    }

    public static ArtistListFragment getInstance(String artistUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, artistUrl);
        ArtistListFragment instance = new ArtistListFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        // android.R.id.empty is the id ListFragment looks for as its empty view; the loader
        // callbacks also toggle it by hand.
        textEmpty = (TextView) view.findViewById(android.R.id.empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = new ArrayList<JsonArtist.Item>();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        // One adapter serves the fragment's whole life; onLoadFinished clears and refills it
        // instead of replacing it.
        adapter = new ArtistAdapter(getActivity(), list);
        setListAdapter(adapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            artistUrl = bundle.getString(EXTRA_URL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the list is fetched again each time the
        // fragment is started.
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
    public void onListItemClick(ListView lv, View v, int position, long id) {
        JsonArtist.Item data = adapter.getItem(position);
        // The artist's content string serves both as the search term and as the title passed to
        // the parent.
        Fragment fragment = SearchResultFragment.getInstance(data.imartist.content);
        if (fragment != null) {
            switchFragment(fragment, data.imartist.content);
        }
    }

    /**
     * 選択されたアーティストの検索結果フラグメントに表示を切り替える
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment, String title) {
        // A detached fragment has no activity, so the tap is ignored rather than switching
        // screens.
        if (getActivity() == null) return;

        // Navigation is handed to the parent, which owns the container to replace. With any other
        // parent, the tap does nothing.
        if (getParentFragment() instanceof RankingFragment) {
            RankingFragment parentFragment = (RankingFragment) getParentFragment();
            parentFragment.switchSubFragment(fragment, title, true);
        } else if (getParentFragment() instanceof CategoryListFragment) {
            CategoryListFragment parentFragment = (CategoryListFragment) getParentFragment();
            parentFragment.switchFragment(fragment, title);
        }
    }

    /**
     * Null until the first update(), which is how update() tells a first load from a reload.
     */
    LoaderManager manager;

    /**
     * Created at construction, so it posts to the looper of the thread that built the fragment.
     */
    Handler handler = new Handler();

    LoaderManager.LoaderCallbacks<ArrayList<JsonArtist.Item>> callbacks = new LoaderManager.LoaderCallbacks<ArrayList<JsonArtist.Item>>() {
        private Context context;

        @Override
        public AsyncTaskLoader<ArrayList<JsonArtist.Item>> onCreateLoader(int id, Bundle args) {
            // Hides any earlier empty message before a new load begins.
            textEmpty.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted, so the spinner turns on after the current callback returns.
                    refreshLayout.setRefreshing(true);
                }
            });
            context = getActivity();
            String uri_path = artistUrl;
            // Example: getInstance() stores no url, so the feed depends on isJapanPref();
            // getInstance(u) with a non-empty u loads u unchanged. Only this branch casts the host
            // to YoutubeActivity.
            if (TextUtils.isEmpty(uri_path)) {
                if (((YoutubeActivity) context).isJapanPref()) {
                    //日本語版
                    uri_path = "http://content.example/sphone/artist/feed_cache/artist_no1.json";
                } else {
                    //英語版
                    uri_path = "http://content.example/sphone/artist/feed_cache/artist_no5.json";
                }
            }
            return new ArtistLoader(context, uri_path);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<JsonArtist.Item>> loader,
                                   ArrayList<JsonArtist.Item> list) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            // A null or empty result leaves the adapter's previous rows in place and only reveals
            // the empty text.
            if (list == null || list.isEmpty()) {
                textEmpty.setVisibility(View.VISIBLE);
                return;
            }

            adapter.clear();
            for (JsonArtist.Item data : list) {
                adapter.add(data);
            }
            setListAdapter(adapter);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<JsonArtist.Item>> loader) {

        }
    };

    /**
     * Both branches use the same loader id. initLoader reuses an existing loader with that id,
     * while restartLoader discards it and builds a new one through onCreateLoader.
     */
    public void update() {
        Bundle bundle = new Bundle();
        if (manager == null) {
            manager = getLoaderManager();
            manager.initLoader(11000, bundle, callbacks);
        } else {
            manager.restartLoader(11000, bundle, callbacks);
        }
    }
}
