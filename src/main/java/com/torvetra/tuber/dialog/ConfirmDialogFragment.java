/*
 * Offers a choice for one video: play it now or add it to a playlist, with an ad shown inside the
 * dialog. getInstance puts the video id in the arguments, and onCreateDialog reads it back. The
 * target fragment set there receives the add-to-playlist request. The host activity's locale check
 * decides which ad view is built. Only the AdMob view gets pause, resume and destroy calls from
 * the fragment lifecycle.
 */
package com.torvetra.tuber.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.fragment.MovieListFragment;
import com.torvetra.tuber.fragment.PlayListMoviesFragment;
import com.torvetra.tuber.fragment.VideoListFragment;
import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;

public class ConfirmDialogFragment extends DialogFragment {

	private static final String EXTRA_VIDEO_ID = "video_id";

	/**
	 * Passed as the request code with setTargetFragment; nothing in this class sends a result back
	 * with it.
	 */
	public static final int REQUEST_CODE_PLAYLIST = 12356;

	private String videoId;

	private static ConfirmDialogFragment me;
	/**
	 * Reuses the static instance when it is non-null, otherwise creates one. Each call sets the
	 * target and replaces the arguments with a fresh bundle holding the video id.
	 */
	public static ConfirmDialogFragment getInstance(Fragment parent, String video_id) {
		ConfirmDialogFragment fragment = me;
		if (fragment == null) {
			fragment = new ConfirmDialogFragment();
		}
		fragment.setTargetFragment(parent, REQUEST_CODE_PLAYLIST);
		Bundle b = new Bundle();
		b.putString(EXTRA_VIDEO_ID, video_id);
		fragment.setArguments(b);
		return fragment;
	}

	public ConfirmDialogFragment() {
	}

	private ADG adg;
	private AdView adView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			videoId = args.getString(EXTRA_VIDEO_ID);
		}

		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		View view = activity.getLayoutInflater().inflate(R.layout.fragment_confirm, null);
		builder.setView(view);

		RelativeLayout layoutAd = (RelativeLayout) view.findViewById(R.id.layoutAd);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The cast assumes the host is a YoutubeActivity; any other host throws ClassCastException
		// here.
		if (((YoutubeActivity)getActivity()).isLocaleJapan()) {
			// ADG
			adg = new ADG(activity);
			adg.setLocationId("YOUR_ADG_LOCATION_ID");
			adg.setAdFrameSize(ADG.AdFrameSize.RECT);
			layoutAd.addView(adg, params);
		} else {
			// AdMob
			adView = new AdView(activity);
			adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			layoutAd.addView(adView, params);

			// Only this branch creates adView, so it stays null after the ADG branch and the
			// lifecycle methods below skip it.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		builder.setPositiveButton(R.string.dialog_button_play, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The player takes a list, so the single video is wrapped in a one-item list.
					ArrayList<String> videos = new ArrayList<String>();
					videos.add(videoId);
					((YoutubeActivity)getActivity()).dispPlayer(videos);
					dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_button_add_list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					// Dismissed before forwarding, so this dialog is already closing when the
					// target opens the playlist picker.
					dismiss();

					Fragment f = getTargetFragment();
					// Only the three listed fragment types are handled; with any other target, or
					// none, the button just closes the dialog.
					if (f != null) {
						if (f instanceof MovieListFragment) {
							((MovieListFragment)f).showSelectPlaylistDialog(videoId);
						} else if (f instanceof PlayListMoviesFragment) {
							((PlayListMoviesFragment)f).showSelectPlaylistDialog(videoId);
						} else if (f instanceof VideoListFragment) {
							((VideoListFragment)f).showSelectPlaylistDialog(videoId);
						}
					}
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
