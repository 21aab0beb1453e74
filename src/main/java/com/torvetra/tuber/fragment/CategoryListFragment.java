/*
 * Shows browse categories loaded from one of two fixed feeds, chosen by the host activity's Japan
 * preference. It also acts as the container for the screens that a category leads to. A tap turns
 * the category into either a search-results fragment or a ranking fragment, swaps it into the
 * child container on the back stack, and updates the activity title. Loading runs through update()
 * on every onStart and on pull-to-refresh: initLoader the first time and restartLoader afterwards.
 * The callbacks drive the spinner and empty text and refill one adapter.
 */
package com.torvetra.tuber.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.CategoryAdapter;
import com.torvetra.tuber.json.JsonCategory;
import com.torvetra.tuber.loader.CategoryLoader;

import java.net.URLDecoder;
import java.util.ArrayList;

//カテゴリ別ブラウズ一覧ページ
public class CategoryListFragment extends ListFragment {
    private static final String TAG = "CategoryListFragment";

    /**
     * Holds the instance handed out by the no-argument factory, so later calls return that same
     * object until it is destroyed; onDestroy resets it.
     */
    private static CategoryListFragment me;

    /**
     * Example: the first call creates and stores a fragment, and every later call returns the
     * stored one while it lives.
     */
    public static CategoryListFragment getInstance() {
        CategoryListFragment instance = me;
        if(me == null){
            instance = new CategoryListFragment();
        }
        me=instance;
        return instance;
    }

    /**
     * Always returns a fresh instance with an empty arguments bundle and does not touch the stored
     * instance.
     */
    public static CategoryListFragment getInstance(String channel_code) {
        Bundle bundle = new Bundle();
        CategoryListFragment instance = new CategoryListFragment();
        instance.setArguments(bundle);
        return instance;
    }

    SwipeRefreshLayout refreshLayout;
    TextView textEmpty;

    private ArrayList<JsonCategory.Item> list = null;
    private CategoryAdapter adapter = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, null);
        textEmpty = (TextView) view.findViewById(android.R.id.empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = new ArrayList<JsonCategory.Item>();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        // One adapter for the fragment's life; onLoadFinished clears and refills it.
        adapter = new CategoryAdapter(getActivity(), list);
        setListAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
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
        if (me == this) me = null;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        //クリックされたカテゴリを取得
        JsonCategory.Item data = adapter.getItem(position);

        Fragment fragment;
        // The flag is compared as the exact string "true"; any other value, including a different
        // case, takes the ranking branch.
        if (data.searchQuery.equals("true")) {
            // The search words are URL-decoded first, for example %20 becomes a space. The
            // one-argument decode uses the platform default charset.
            fragment = SearchResultFragment.getInstance(URLDecoder.decode(data.searchWords));
        } else {
            fragment = RankingFragment.getInstance(data.artistQuery, data.query);
        }
        if (fragment != null) {
            switchFragment(fragment, data.title);
        }
    }

    /**
     * 表示切り替え
     *
     * @param fragment
     */
    public void switchFragment(final Fragment fragment, String title) {
        // Without an activity the child manager cannot commit, so the switch is skipped.
        if (getActivity() == null) return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Adding to the back stack lets Back restore the previous content of category_main, such
        // as the category list view or an earlier ranking.
        ft.addToBackStack(null);
        ft.replace(R.id.category_main, fragment);
        ft.commit();

        // The title is updated only when the host is a YoutubeActivity.
        if (getActivity() instanceof YoutubeActivity) {
            ((YoutubeActivity) getActivity()).setTitle(title, true);
        }
    }

    /**
     * Null until the first update(), which uses that to choose between init and restart.
     */
    LoaderManager manager;

    /**
     * Posts to the looper of the thread that constructed the fragment.
     */
    Handler handler = new Handler();

    LoaderManager.LoaderCallbacks<ArrayList<JsonCategory.Item>> callbacks = new LoaderManager.LoaderCallbacks<ArrayList<JsonCategory.Item>>() {
        private Context context;

        @Override
        public AsyncTaskLoader<ArrayList<JsonCategory.Item>> onCreateLoader(int id, Bundle args) {
            // Hides an earlier empty message before the new load starts.
            textEmpty.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            context = getActivity();
            String uri_path = "";
            // The cast requires the host activity to be a YoutubeActivity; the preference picks
            // the Japanese or the English category feed.
            if (((YoutubeActivity) context).isJapanPref()) {
                //日本語版
                uri_path = "http://content.example/category/soundmusicv2_category.json";
            } else {
                //英語版
                uri_path = "http://content.example/category/soundmusicv2en_category.json";
            }
            return new CategoryLoader(context, uri_path);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<JsonCategory.Item>> loader,
                                   ArrayList<JsonCategory.Item> list) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            // A null or empty result keeps the previous rows and only shows the empty text.
            if (list == null || list.isEmpty()) {
                textEmpty.setVisibility(View.VISIBLE);
                return;
            }

            adapter.clear();
            for (JsonCategory.Item data : list) {
                adapter.add(data);
            }
            setListAdapter(adapter);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<JsonCategory.Item>> loader) {

        }
    };

    /**
     * The loader manager is fetched again on reloads too, but the null check still limits
     * initLoader to the first call.
     */
    public void update() {
        Bundle bundle = new Bundle();
        if (manager == null) {
            manager = getLoaderManager();
            manager.initLoader(13000, bundle, callbacks);
        } else {
            manager = getLoaderManager();
            manager.restartLoader(13000, bundle, callbacks);
        }
    }
}
