/*
 * Asks the user to review the app, with buttons for later, never and review now. The never and
 * review-now buttons write the review_shown preference. Review-now also opens the store page
 * through Utils. The later button only dismisses and leaves the flag unset.
 */
package com.torvetra.tuber.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;

public class ReviewDialogFragment extends DialogFragment {

	public ReviewDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_review);
		builder.setMessage(R.string.dialog_message_review);
		builder.setPositiveButton(R.string.dialog_button_review_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dismiss();
				}
			}
		});
		// Has no explicit dismiss; an AlertDialog button closes the dialog after its listener
		// runs.
		builder.setNeutralButton(R.string.dialog_button_review_invisible, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					new AppPref(getActivity()).write("review_shown", true);
				}
			}
		});
		// The negative slot carries the review action, so a button's position here does not match
		// its meaning.
		builder.setNegativeButton(R.string.dialog_button_review_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					Utils.showGooglePlayPage(getActivity());
					new AppPref(getActivity()).write("review_shown", true);
				}
			}
		});
		return builder.create();
	}
}
