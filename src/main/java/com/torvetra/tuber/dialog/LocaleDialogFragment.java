/*
 * Shows a single-choice dialog of content languages, preselecting the first entry when the host
 * YoutubeActivity's isJapanPref is true and the second otherwise. Picking an entry stores its
 * locale string under the "locale" pref, asks the activity to reload and closes the dialog.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;

import java.util.Locale;

// コンテンツの言語（日本語・英語）を選ぶダイアログ
public class LocaleDialogFragment extends DialogFragment {

	// R.array.locale_namesと同じ順
	private static final String[] LOCALES = {
		Locale.JAPANESE.toString(), Locale.ENGLISH.toString()
	};

	public static LocaleDialogFragment getInstance() {
		LocaleDialogFragment me = new LocaleDialogFragment();
		return me;
	}

	public LocaleDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Indexes 0 and 1 must match the order of LOCALES. The cast requires the host activity to
		// be a YoutubeActivity.
		int checked = ((YoutubeActivity)getActivity()).isJapanPref() ? 0 : 1;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_locale);
		builder.setSingleChoiceItems(R.array.locale_names, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes LOCALES directly, so the array resource must not hold more entries
				// than LOCALES.
				new AppPref(getActivity()).write("locale", LOCALES[which]);
				// 選んだ言語のフィードで一覧を読み直す
				((YoutubeActivity)getActivity()).reload();
				dismiss();
			}
		});
		return builder.create();
	}
}
