/*
 * Asks the user to confirm a delete and then performs it against the local database. Each
 * getInstance overload stores the object and a type code in the arguments. onCreateDialog reads
 * them into currentData, type and playlist_id and picks the message, and deleteData later branches
 * on the same type. After a confirmed delete, the listener given to setOkListener, if any, is
 * called, and then the dialog closes.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvetra.tuber.R;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataMovie;
import com.torvetra.tuber.db.DataPlayList;

public class DeleteDialogFragment extends DialogFragment {

	private static final String EXTRA_DATA = "data";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_PLAYLIST_ID = "playlist_id";
	/**
	 * These codes select both the message in onCreateDialog and the branch in deleteData, so both
	 * places must stay in step.
	 */
	private static final int TYPE_MOVIE = 1;
	private static final int TYPE_PLAYLIST = 2;
	private static final int TYPE_MOVIELIST = 3;
	private DialogInterface.OnClickListener okListener;
	public static interface OkClickListener extends DialogInterface.OnClickListener {
	}

	/**
	 * Holds a DataMovie, a DataPlayList or a com.torvetra.tuber.DataMovie according to type; the
	 * casts in deleteData rely on that pairing.
	 */
	Object currentData;
	int type;
	int playlist_id;

	public static DeleteDialogFragment getInstance(DataMovie data) {
		DeleteDialogFragment me = new DeleteDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_DATA, data);
		b.putInt(EXTRA_TYPE, TYPE_MOVIE);
		me.setArguments(b);
		return me;
	}

	/**
	 * Removes one video from one playlist; it takes the other DataMovie class and also stores the
	 * playlist id.
	 */
	public static DeleteDialogFragment getInstance(int playlist_id, com.torvetra.tuber.DataMovie data) {
		DeleteDialogFragment me = new DeleteDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_DATA, data);
		b.putInt(EXTRA_TYPE, TYPE_MOVIELIST);
		b.putInt(EXTRA_PLAYLIST_ID, playlist_id);
		me.setArguments(b);
		return me;
	}

	public static DeleteDialogFragment getInstance(DataPlayList data) {
		DeleteDialogFragment me = new DeleteDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_DATA, data);
		b.putInt(EXTRA_TYPE, TYPE_PLAYLIST);
		me.setArguments(b);
		return me;
	}

	public DeleteDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = "";
		Bundle args = getArguments();
		if (args != null) {
			// A missing type key reads as 0, which matches no branch, so the message stays empty
			// and deleteData does nothing.
			type = args.getInt(EXTRA_TYPE);
			if (type == TYPE_MOVIE) {
				currentData = (DataMovie)args.getSerializable(EXTRA_DATA);
				message = getString(R.string.dialog_message_delete_movie);
			} else if (type == TYPE_PLAYLIST) {
				currentData = (DataPlayList)args.getSerializable(EXTRA_DATA);
				message = getString(R.string.dialog_message_delete_list, ((DataPlayList)currentData).name);
			} else if (type == TYPE_MOVIELIST) {
				currentData = (com.torvetra.tuber.DataMovie)args.getSerializable(EXTRA_DATA);
				message = getString(R.string.dialog_message_delete_movie);
			}
			// Read for every type; getInt gives 0 when the key is absent, as it is for the other
			// two overloads, and only the movie-list branch uses it.
			playlist_id = args.getInt(EXTRA_PLAYLIST_ID);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_delete);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The delete runs before the listener, so a listener that reloads data no
					// longer sees the removed row.
					deleteData(currentData);
					if (okListener != null) {
						okListener.onClick(dialog, which);
					}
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

	private void deleteData(Object data) {
		if (type == TYPE_MOVIE) {
			DBAMovie dba = new DBAMovie(getActivity());
			try {
				// finally closes the database even when loading or deleting throws; the exception
				// still propagates to the click handler.
				dba.loadDataBase();
				dba.delete((DataMovie)data);
			} finally {
				dba.closeDataBase();
			}
		} else if (type == TYPE_PLAYLIST) {
			DBAPlayList dba = new DBAPlayList(getActivity());
			try {
				dba.loadDataBase();
				dba.delete((DataPlayList)data);
			} finally {
				dba.closeDataBase();
			}
			// also remove the movies that belonged to the deleted playlist
			DBAMovie dbaM = new DBAMovie(getActivity());
			try {
				dbaM.loadDataBase();
				DataMovie request = new DataMovie();
				request.playlistId = ((DataPlayList)data).listId;
				dbaM.delete(request);
			} finally {
				dbaM.closeDataBase();
			}
		} else if (type == TYPE_MOVIELIST) {
			DBAMovie dba = new DBAMovie(getActivity());
			try {
				dba.loadDataBase();
				// Setting both playlistId and videoId narrows the request to one video in one
				// list; for example, playlist 5 with video "x" yields a request carrying 5 and
				// "x".
				DataMovie request = new DataMovie();
				request.playlistId = playlist_id;
				request.videoId = ((com.torvetra.tuber.DataMovie)data).videoId;
				dba.delete(request);
			} finally {
				dba.closeDataBase();
			}
		}
	}

	public void setOkListener(DialogInterface.OnClickListener listener) {
		this.okListener = listener;
	}
}
