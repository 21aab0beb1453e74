/*
 * Lists the saved playlists followed by a "new playlist" entry and adds the given video to
 * whichever one is tapped. onCreateDialog fills a PlayListAdapter from DBAPlayList. An item click
 * either passes the video id to the target fragment's new-playlist dialog or inserts a DataMovie
 * row at the end of the chosen list. The dialog closes in both cases.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.adapter.PlayListAdapter;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataMovie;
import com.torvetra.tuber.db.DataPlayList;
import com.torvetra.tuber.fragment.MovieListFragment;
import com.torvetra.tuber.fragment.PlayListMoviesFragment;
import com.torvetra.tuber.fragment.PlayerFragment;
import com.torvetra.tuber.fragment.VideoListFragment;

import java.util.ArrayList;

public class SelectPlayListDialogFragment extends DialogFragment {

	private static final String EXTRA_VIDEO_ID = "video_id";
	private static final int REQUEST_CODE = 22222;

	private ListView listView;
	private ArrayList<DataPlayList> list = null;
	private PlayListAdapter adapter = null;
	private String videoId;
	LoaderManager manager;

	public static SelectPlayListDialogFragment getInstance(Fragment parent, String video_id) {
		SelectPlayListDialogFragment me = new SelectPlayListDialogFragment();
		me.setTargetFragment(parent, REQUEST_CODE);
		Bundle b = new Bundle();
		b.putString(EXTRA_VIDEO_ID, video_id);
		me.setArguments(b);
		return me;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			videoId = args.getString(EXTRA_VIDEO_ID);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_select_playlist);

		listView = new ListView(getActivity());
		// The adapter is built around this empty list, and rows arrive through adapter.add;
		// reassigning the field below does not change the list the adapter holds.
		list = new ArrayList<DataPlayList>();
		adapter = new PlayListAdapter((ActionBarActivity)getActivity(), list);
		listView.setAdapter(adapter);
		builder.setView(listView);

		DBAPlayList dba = new DBAPlayList(getActivity());
		// Because the new-playlist entry is added inside the try, a read failure leaves the dialog
		// without it.
		try {
			dba.readDataBase();
			list = dba.findAll();
			for (DataPlayList data : list) {
				adapter.add(data);
			}
			// entry for creating a new playlist
			DataPlayList newPlayList = new DataPlayList();
			newPlayList.name = getString(R.string.select_playlist_new);
			// Id -1 marks the extra entry for the click handler, so real playlist rows must not
			// use id -1.
			newPlayList.id = -1;
			adapter.add(newPlayList);
		} catch (Exception ex) {
			// nop
		} finally {
			dba.closeDataBase();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DataPlayList data = adapter.getItem(position);
				if (data.id == -1) {
					Fragment f = getTargetFragment();
					if (f != null) {
						// Only these five target types are handled; with any other target, or
						// none, the tap just closes the dialog.
						if (f instanceof MovieListFragment) {
							((MovieListFragment)f).showNewPlaylistDialog(videoId);
						} else if (f instanceof PlayListMoviesFragment) {
							((PlayListMoviesFragment)f).showNewPlaylistDialog(videoId);
						} else if (f instanceof PlayerFragment) {
							((PlayerFragment)f).showNewPlaylistDialog(videoId);
						} else if (f instanceof VideoListFragment) {
							((VideoListFragment)f).showNewPlaylistDialog(videoId);
						} else if (f instanceof ShareDialogFragment) {
							((ShareDialogFragment)f).showNewPlaylistDialog(videoId);
						}
					}
					dismiss();
				} else {
					DBAMovie dba = new DBAMovie(getActivity());
					try {
						dba.loadDataBase();
						DataMovie request = new DataMovie();
						request.playlistId = data.listId;
						// This local list shadows the field. Its size becomes the new row's sort
						// value, so a list that already has 3 rows gives sort 3.
						ArrayList<DataMovie> list = dba.search(request);
						// The same request object is reused: playlistId stays set from the search,
						// and videoId and sort are added before the insert.
						request.videoId = videoId;
						request.sort = list.size();
						dba.insert(request);
					} catch (Exception ex) {
					} finally {
						dba.closeDataBase();
					}
					((YoutubeActivity) getActivity()).reload();
					dismiss();
				}
			}
		});

		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dismiss();
				}
			}
		});

		return builder.create();
	}

}
