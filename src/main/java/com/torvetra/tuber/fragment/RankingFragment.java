/*
 * Hosts a two-tab ranking screen whose lower area holds either an artist list or a song list,
 * swapped in through the child fragment manager. The factory methods store a mode and, in search
 * mode, two feed URLs in the arguments; onActivityCreated reads them back and shows the artist tab
 * first. Tab clicks build a new list fragment from the stored URLs, restyle the two buttons and
 * replace the content. The last list shown is kept in a static field that update() forwards
 * refresh requests to. Child lists call switchSubFragment to open deeper screens and set the
 * activity title.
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
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;

public class RankingFragment extends Fragment {

    private static final String TAG = RankingFragment.class.getSimpleName();

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_SONG_URL = "song_url";
    private static final String EXTRA_ARTIST_URL = "artist_url";
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SEARCH = 1;

    LinearLayout layoutAd;
    LinearLayout layoutRanking;
    TextView textEmpty;
    Button buttonArtist, buttonSong;
    LoaderManager manager;

    /**
     * Both URLs stay empty in normal mode, and the tab handlers still pass them on, so the list
     * fragments then get an empty URL.
     */
    private int mode = MODE_NORMAL;
    private String songUrl = "";
    private String artistUrl = "";

    /**
     * Static, so every RankingFragment instance shares it; it always holds the most recently
     * created tab content, which update() relies on.
     */
    private static Fragment fragment = null;

    /**
     * Normal mode: only the mode is stored, so the first artist list is built without a URL.
     */
    public static RankingFragment getInstance() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, MODE_NORMAL);

        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Search mode: both URLs are stored so onActivityCreated can hand them to the list fragments.
     */
    public static RankingFragment getInstance(String artistUrl,String songUrl) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, MODE_SEARCH);
        args.putString(EXTRA_ARTIST_URL,artistUrl);
        args.putString(EXTRA_SONG_URL, songUrl);

        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ranking, null);
        buttonArtist = (Button) view.findViewById(R.id.buttonArtist);
        buttonSong = (Button) view.findViewById(R.id.buttonSong);
        layoutRanking = (LinearLayout) view.findViewById(R.id.layoutRanking);
        layoutAd = (LinearLayout) view.findViewById(R.id.layoutAd);
        textEmpty = (TextView) view.findViewById(android.R.id.empty);

        buttonArtist.setOnClickListener(buttonClickListener);
        buttonSong.setOnClickListener(buttonClickListener);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 引数
        Bundle args = getArguments();
        // With no arguments the mode stays MODE_NORMAL and both URLs stay empty.
        if (args != null) {
            mode = args.getInt(EXTRA_MODE, MODE_NORMAL);
            if (mode == MODE_SEARCH){
                songUrl = args.getString(EXTRA_SONG_URL);
                artistUrl = args.getString(EXTRA_ARTIST_URL);
            }
        }
            // アーティストランキング
        if (mode == MODE_NORMAL) {
            fragment = ArtistListFragment.getInstance();
        } else {
            fragment = ArtistListFragment.getInstance(artistUrl);
        }
        switchFragment(fragment);
        buttonArtist.setSelected(true);
        buttonSong.setSelected(false);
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
     * One listener serves both tabs and tells them apart by view identity; the selected button
     * gets the select text color and the other the normal one.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == buttonArtist) {
                fragment = ArtistListFragment.getInstance(artistUrl);
                buttonArtist.setSelected(true);
                buttonSong.setSelected(false);
                buttonArtist.setTextColor(getResources().getColor(
                        R.color.btn_select_textcolor));
                buttonSong.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
            } else if (v == buttonSong) {
                fragment = SongListFragment.getInstance(songUrl);
                buttonArtist.setSelected(false);
                buttonSong.setSelected(true);
                buttonArtist.setTextColor(getResources().getColor(
                        R.color.btn_normal_textcolor));
                buttonSong
                        .setTextColor(getResources().getColor(
                                R.color.btn_select_textcolor));
            }
            // This check only matters if a click comes from a view other than the two tabs, since
            // fragment keeps its previous value then.
            if (fragment != null) {
                switchFragment(fragment);
            }
        }
    };

    /**
     * Replaces the content of layoutRanking without adding to the back stack, so switching tabs
     * leaves no back entries.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.layoutRanking, fragment);
        ft.commit();
    }

    /**
     * Replaces the ranking_main container rather than layoutRanking; add decides whether Back
     * returns to the previous screen. The title goes to the activity only when it is a
     * YoutubeActivity.
     */
    public void switchSubFragment(Fragment fragment, String title, boolean add) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (add){
            ft.addToBackStack(null);
        }
        ft.replace(R.id.ranking_main, fragment);
        ft.commit();
        if (getActivity() instanceof YoutubeActivity){
            ((YoutubeActivity)getActivity()).setTitle(title, true);
        }
    }

    /**
     * Any fragment that is not an ArtistListFragment is cast to SongListFragment, which matches
     * the only two types ever assigned here.
     */
    public void update(){
        if (fragment != null){
            if (fragment instanceof ArtistListFragment){
                ((ArtistListFragment)fragment).update();
            }else{
                ((SongListFragment)fragment).update();
            }
        }
    }

}
