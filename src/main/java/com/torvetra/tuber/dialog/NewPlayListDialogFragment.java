/*
 * Creates a named playlist from user input and, when opened with a video id, adds that video to
 * it. On OK the name is inserted with the next listId and sort value. The new row is then looked
 * up by name to get its id, and the video is inserted under that id. Finally the activity reloads
 * its playlist tab. Each database helper opens and closes its own connection and logs exceptions
 * instead of rethrowing them.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataMovie;
import com.torvetra.tuber.db.DataPlayList;

import java.util.ArrayList;

public class NewPlayListDialogFragment extends DialogFragment {

	private static final String EXTRA_VIDEO_ID = "video_id";

	private EditText editName;
	private String videoId;
	LoaderManager manager;

	/**
	 * Sets no arguments, so videoId stays null and OK only creates the playlist.
	 */
	public static NewPlayListDialogFragment getInstance() {
		NewPlayListDialogFragment me = new NewPlayListDialogFragment();
		return me;
	}

	public static NewPlayListDialogFragment getInstance(String video_id) {
		NewPlayListDialogFragment me = new NewPlayListDialogFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_VIDEO_ID, video_id);
		me.setArguments(b);
		return me;
	}

	public NewPlayListDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			videoId = args.getString(EXTRA_VIDEO_ID);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_new_playlist);
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_playlist, null);
		editName = (EditText) view.findViewById(R.id.editName);
		builder.setView(view);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String name = editName.getText().toString();
					createPlayList(name);
					// isEmpty covers both null and "", so an instance without a video id skips
					// adding a movie.
					if (!TextUtils.isEmpty(videoId)) {
						addMovie(searchPlayList(name), videoId);
					}
					dismiss();
					((YoutubeActivity)getActivity()).reload(YoutubeActivity.TAB_POS_PLAYLIST);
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

	private void createPlayList(String name) {
		DBAPlayList dba = new DBAPlayList(getActivity());
		try {
			dba.loadDataBase();
			ArrayList<DataPlayList> list = dba.findAll();
			// Starting both values at 1 means an empty table gives listId 2 and sort 2; with lists
			// of ids 3 and 7, the new id is 8.
			int maxId = 1;
			int maxSort = 1;
			for (DataPlayList temp : list) {
				maxId = Math.max(maxId, temp.listId);
				maxSort = Math.max(maxSort, temp.sort);
			}
			DataPlayList data = new DataPlayList();
			data.listId = maxId + 1;
			data.name = name;
			data.sort = maxSort + 1;
			dba.insert(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dba.closeDataBase();
		}
	}

	/**
	 * Returns the listId of the last row matching the name, or -1 when nothing matches or the
	 * search fails. With duplicate names, the last row returned wins.
	 */
	private int searchPlayList(String name) {
		ArrayList<DataPlayList> list = new ArrayList<DataPlayList>();
		DBAPlayList dba = new DBAPlayList(getActivity());
		try {
			dba.readDataBase();
			DataPlayList data = new DataPlayList();
			data.name = name;
			list = dba.search(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dba.closeDataBase();
		}
		// A failed search leaves list as the empty list created above, so the result falls through
		// to -1.
		return (list.size() > 0) ? list.get(list.size()-1).listId : -1;
	}

	private void addMovie(int playlistId, String videoId) {
		DBAMovie dba = new DBAMovie(getActivity());
		try {
			dba.loadDataBase();
			DataMovie data = new DataMovie(playlistId, videoId);
			dba.insert(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dba.closeDataBase();
		}
	}
}
