/*
 * Builds a share dialog from arguments packed by the static factories: a title, a URL, an optional
 * video id and two flags that decide whether the browser button and the add-to-playlist button
 * appear. onCreateDialog reads those arguments back with the same keys and defaults. showDialog
 * then inflates the layout and wires one click listener per button. Each social share button first
 * tries one helper from Utils, falls back to a second helper when that returns false, and shows a
 * short toast only when both fail. The playlist button opens a child dialog for the stored video
 * id.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;

public class ShareDialogFragment extends DialogFragment {

	/**
	 * Keys shared by the factories and onCreateDialog; if a key differs between the two sides, the
	 * string reads come back null and the flags take their defaults.
	 */
	private static final String BUNDLE_KEY_TITLE = "title";
	private static final String BUNDLE_KEY_URL = "url";
	private static final String BUNDLE_KEY_VIDEO_ID = "video_id";
	private static final String BUNDLE_KEY_YOUTUBE = "youtube";
	private static final String BUNDLE_KEY_ADD_PLAYLIST = "add_playlist";





	/** インスタンス取得 */
	public static ShareDialogFragment getInstance(String title, String url){
		// Two-argument form: no video id is stored, so onCreateDialog reads null for it. The
		// browser button is shown and the playlist button is hidden, so the missing id is never
		// passed on.
		ShareDialogFragment instance = new ShareDialogFragment();

		//前画面からの引数保存
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_TITLE, title);
		bundle.putString(BUNDLE_KEY_URL, url);

		//youtubeアプリから起動するかどうか
		bundle.putBoolean(BUNDLE_KEY_YOUTUBE, true);

		bundle.putBoolean(BUNDLE_KEY_ADD_PLAYLIST, false);
		
		//設定
		instance.setArguments(bundle);

		return instance;
	}

	/** インスタンス取得 */
	public static ShareDialogFragment getInstance(String title, String url,
			String videoId, boolean showAddList){
		// Same as the two-argument form, but it also stores the video id and lets the caller
		// decide on the playlist button; the browser button stays on.
		ShareDialogFragment instance = new ShareDialogFragment();

		//前画面からの引数保存
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_TITLE, title);
		bundle.putString(BUNDLE_KEY_URL, url);
		bundle.putString(BUNDLE_KEY_VIDEO_ID, videoId);

		//youtubeアプリから起動するかどうか
		bundle.putBoolean(BUNDLE_KEY_YOUTUBE, true);

		bundle.putBoolean(BUNDLE_KEY_ADD_PLAYLIST, showAddList);

		//設定
		instance.setArguments(bundle);

		return instance;
	}

	/** インスタンス取得 */
	public static ShareDialogFragment getInstance(String title, String url,
			String videoId, boolean showYoutube, boolean showAddList){
		// Full form: every value comes from the caller, so the browser button and the playlist
		// button can each be hidden.
		ShareDialogFragment instance = new ShareDialogFragment();

		//前画面からの引数保存
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_TITLE, title);
		bundle.putString(BUNDLE_KEY_URL, url);
		bundle.putString(BUNDLE_KEY_VIDEO_ID, videoId);

		//youtubeアプリから起動するかどうか
		bundle.putBoolean(BUNDLE_KEY_YOUTUBE, showYoutube);

		bundle.putBoolean(BUNDLE_KEY_ADD_PLAYLIST, showAddList);

		//設定
		instance.setArguments(bundle);

		return instance;
	}

	/**
	 * The arguments bundle survives fragment recreation, so the dialog is rebuilt from it rather
	 * than from fields. With no arguments at all, empty strings are used, the browser button is
	 * shown and the playlist button is hidden.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//各種パラメータ取得
		Bundle bundle = getArguments();
		String title = "";
		String url = "";
		String videoId = "";
		boolean showYoutube = true;
		boolean showPlaylist = false;
		if(bundle != null){
			// getString returns null for an absent key, so these values can become null even
			// though they start as empty strings; videoId after the two-argument factory is one
			// example.
			title = bundle.getString(BUNDLE_KEY_TITLE);
			url = bundle.getString(BUNDLE_KEY_URL);
			videoId = bundle.getString(BUNDLE_KEY_VIDEO_ID);
			showYoutube = bundle.getBoolean(BUNDLE_KEY_YOUTUBE, true);
			showPlaylist = bundle.getBoolean(BUNDLE_KEY_ADD_PLAYLIST, false);
		}

		//ダイアログ用意
		return showDialog(title, url, videoId, showYoutube, showPlaylist);
	}
	
	/**
	 * Nothing is shown here: the method only builds and returns the AlertDialog, which
	 * DialogFragment displays. The parameters are final because the anonymous listeners below
	 * capture them.
	 */
	private Dialog showDialog(final String title, final String url,
				final String videoId, boolean showYoutube, boolean showPlaylist){
		//ダイアログビルダ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//ダイアログ本体取得
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent because the builder's setView places the view inside the
		// dialog's own container.
		View view = inflater.inflate(R.layout.fragment_share, null);
		builder.setView(view);
		builder.setTitle(R.string.dialog_title_share);

		//ボタンイベント設定
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_NEGATIVE){
					dialog.dismiss();
				}
			}
		});

		//各シェアボタン設定
		Button buttonYoutube = (Button) view.findViewById(R.id.buttonBrowser);
		// The browser button has a single helper and no fallback, so a false result goes straight
		// to the toast.
		buttonYoutube.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ret = Utils.showBrowser(getActivity(), url);
				if(!ret){
					Utils.dispToastS(getActivity(), getString(R.string.errmsg_launchapp_fail));
				}
			}
		});
		Button buttonTwitter = (Button) view.findViewById(R.id.buttonTwitter);
		buttonTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app helper runs first, and the second helper runs only if the first returns
				// false. The toast appears only when both fail. The Facebook and LINE buttons
				// below use the same order.
				boolean ret = Utils.shareTwitterApp(getActivity(), title, url);
				if(!ret){
					ret = Utils.shareTwitter(getActivity(), title, url);
					if(!ret){
						Utils.dispToastS(getActivity(), getString(R.string.errmsg_launchapp_fail));
					}
				}
			}
		});
		Button buttonFacebook = (Button) view.findViewById(R.id.buttonFacebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ret = Utils.shareFacebookApp(getActivity(), title, url);
				if(!ret){
					ret = Utils.shareFacebook(getActivity(), title, url);
					if(!ret){
						Utils.dispToastS(getActivity(), getString(R.string.errmsg_launchapp_fail));
					}
				}
			}
		});
		Button buttonLine = (Button) view.findViewById(R.id.buttonLine);
		buttonLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ret = Utils.shareLineApp(getActivity(), title, url);
				if(!ret){
					ret = Utils.shareLine(getActivity(), title, url);
					if(!ret){
						Utils.dispToastS(getActivity(), getString(R.string.errmsg_launchapp_fail));
					}
				}
			}
		});
		
		//再生リスト追加
		Button buttonPlaylist = (Button) view.findViewById(R.id.buttonAddPlaylist);
		buttonPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reachable only when showPlaylist was true, which only the factories that take a
				// video id can set.
				showSelectPlaylistDialog(videoId);
			}
		});
		
		//ボタンの大文字・小文字設定
		if(Build.VERSION.SDK_INT >= 14){
			buttonYoutube.setAllCaps(false);
			buttonTwitter.setAllCaps(false);
			buttonFacebook.setAllCaps(false);
			buttonPlaylist.setAllCaps(false);
		}
		
		//再生リスト追加ボタン表示/非表示
		if(showPlaylist){
			buttonPlaylist.setVisibility(View.VISIBLE);
		}else{
			buttonPlaylist.setVisibility(View.GONE);
		}
		
		//youtube起動ボタン表示/非表示
		if(showYoutube){
			buttonYoutube.setVisibility(View.VISIBLE);
		}else{
			buttonYoutube.setVisibility(View.GONE);
		}

		return builder.create();
	}
	
	/**
	 * お気に入りリスト選択ダイアログを呼び出す
	 * @param videoId
	 */
	public void showSelectPlaylistDialog(String videoId){
		// This fragment is passed in, and the new dialog is shown through the child fragment
		// manager, so the playlist dialog is nested under this dialog's fragment.
		SelectPlayListDialogFragment dialog = SelectPlayListDialogFragment.getInstance(this, videoId);
		dialog.show(getChildFragmentManager(), "");
	}

	/**
	 * 新規プレイリスト作成ダイアログを呼び出す
	 * @param videoId
	 */
	public void showNewPlaylistDialog(String videoId){
		NewPlayListDialogFragment dialog = NewPlayListDialogFragment.getInstance(videoId);
		dialog.show(getChildFragmentManager(), videoId);
	}
	

}
