/*
 * Shows YouTube search results for a query in three sort tabs: popular, play count and newest. The
 * query comes in through the arguments, and onActivityCreated loads the popular tab first. Each
 * tab click builds a YouTube Data API search URL through createSearchUrl and swaps in a
 * MovieListFragment for that URL via the child fragment manager. Button selection and text colors
 * are updated so that exactly one tab looks active.
 */
package com.torvetra.tuber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

public class SearchResultFragment extends Fragment {

    private static final String TAG = SearchResultFragment.class.getSimpleName();

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_QUERY_WORDS = "query_words";
    /**
     * The mode only affects which order and date parameters createSearchUrl appends; it is not
     * stored between clicks.
     */
    private static final int MODE_POPULAR = 0;
    private static final int MODE_PLAYCNT = 1;
    private static final int MODE_NEWEST = 2;

    LinearLayout layoutResult;
    Button buttonPopular, buttonPlayCnt, buttonNewest;
    LoaderManager manager;

    private int mode = MODE_POPULAR;
    private String queryWords = "";

    /**
     * Holds the list fragment that was created last; a click on an unknown view reuses it
     * unchanged.
     */
    Fragment fragment = null;

    public static SearchResultFragment getInstance(String queryWords) {
        Bundle args = new Bundle();
        args.putString(EXTRA_QUERY_WORDS,queryWords);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_result, null);
        buttonPopular = (Button) view.findViewById(R.id.buttonPopular);
        buttonPlayCnt = (Button) view.findViewById(R.id.buttonPlayCnt);
        buttonNewest = (Button) view.findViewById(R.id.buttonNewest);
        layoutResult = (LinearLayout) view.findViewById(R.id.layoutResult);

        buttonPopular.setOnClickListener(buttonClickListener);
        buttonPlayCnt.setOnClickListener(buttonClickListener);
        buttonNewest.setOnClickListener(buttonClickListener);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 引数
        Bundle args = getArguments();
        // Bundle.getString returns null if the key is missing; without arguments the query stays
        // the empty string.
        if (args != null) {
            queryWords = args.getString(EXTRA_QUERY_WORDS);
        }

        // The screen always starts on the popular tab, whatever tab was chosen before.
        String url = createSearchUrl(MODE_POPULAR);
        fragment = MovieListFragment.getInstance(url);
        switchFragment(fragment);
        buttonPopular.setSelected(true);
        buttonPlayCnt.setSelected(false);
        buttonNewest.setSelected(false);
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
     * A click builds a fresh MovieListFragment each time, so reselecting a tab reloads it rather
     * than reusing the earlier list.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url;
            if (v == buttonPopular) {
                url = createSearchUrl(MODE_POPULAR);
                fragment = MovieListFragment.getInstance(url);
                buttonPopular.setSelected(true);
                buttonPlayCnt.setSelected(false);
                buttonNewest.setSelected(false);
                buttonPopular.setTextColor(getResources().getColor(
                        R.color.btn_select_textcolor));
                buttonPlayCnt.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
                buttonNewest.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
            } else if (v == buttonPlayCnt) {
                url = createSearchUrl(MODE_PLAYCNT);
                fragment = MovieListFragment.getInstance(url);
                buttonPopular.setSelected(false);
                buttonPlayCnt.setSelected(true);
                buttonNewest.setSelected(false);
                buttonPopular.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
                buttonPlayCnt.setTextColor(getResources().getColor(
                        R.color.btn_select_textcolor));
                buttonNewest.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));

            } else if (v == buttonNewest) {
                url = createSearchUrl(MODE_NEWEST);
                fragment = MovieListFragment.getInstance(url);
                buttonPopular.setSelected(false);
                buttonPlayCnt.setSelected(false);
                buttonNewest.setSelected(true);
                buttonPopular.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
                buttonPlayCnt.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
                buttonNewest.setTextColor(getResources().getColor(
                        R.color.btn_select_textcolor));
            }
            if (fragment != null) {
                switchFragment(fragment);
            }
        }
    };

    /**
     * Replacing without a back stack entry means Back leaves the whole result screen instead of
     * stepping through tabs.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.layoutResult, fragment);
        ft.commit();
    }

    /**
     * Requires the fragment to be attached to a YoutubeActivity, because the API key comes from
     * it; a detached fragment or another host makes the cast fail. Each URL asks for up to 30
     * video snippets in video category 10 that match the query.
     */
    private String createSearchUrl(int mode) {
        StringBuilder url = new StringBuilder();
        url.append("https://www.googleapis.com/youtube/v3/search");
        url.append("?part=snippet&type=video&maxResults=30");
        String key = ((YoutubeActivity) getActivity()).getApiKeys();
        url.append("&key=" + key);
        url.append("&videoCategoryId=10");
        // The query is form-encoded so spaces and symbols stay inside the q parameter; for example
        // "a b" becomes "a+b".
        url.append("&q=" + URLEncoder.encode(queryWords));
        // Popular adds no order parameter, so the service's default ordering applies.
        if (mode == MODE_POPULAR) {
            url.append("");
        } else if (mode == MODE_PLAYCNT) {
            url.append("&order=viewCount");
        } else {
            // 2週間前以降の動画に限定
            url.append("&order=viewCount&publishedAfter=");
            // Adding -2 to WEEK_OF_MONTH moves the calendar back 14 days from the current UTC
            // time, which the trailing Z labels.
            Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            date.add(Calendar.WEEK_OF_MONTH, -2);
            // Calendar months start at 0, hence the +1; every field is zero-padded, so month 0,
            // day 5 and hour 7 give "-01-05T07".
            String dateStr = String
                    .format("%04d-%02d-%02dT%02d:%02d:%02dZ",
                            date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH) + 1,
                            date.get(Calendar.DAY_OF_MONTH),
                            date.get(Calendar.HOUR_OF_DAY),
                            date.get(Calendar.MINUTE),
                            date.get(Calendar.SECOND));
            url.append(dateStr);
        }
        return url.toString();
    }
}
