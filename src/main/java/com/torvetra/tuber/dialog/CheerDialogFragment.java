/*
 * Shows a dialog with a +1 button for the app's store page and a close button. A +1 click starts
 * the intent that the button supplies. The result comes back to onActivityResult, which writes a
 * preference flag on success and then closes the dialog whatever the outcome.
 */
package com.torvetra.tuber.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.android.gms.plus.PlusOneButton;
import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.R;

public class CheerDialogFragment extends DialogFragment {

	/**
	 * Ties the +1 intent's result to the matching case in onActivityResult.
	 */
	private static final int REQUEST_CODE = 123;

	private PlusOneButton btnPlus;

	public CheerDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_cheer);
		builder.setMessage(R.string.dialog_message_cheer);
		// Null root because the AlertDialog, not a parent view, hosts this layout.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cheer, null);
		btnPlus = (PlusOneButton)view.findViewById(R.id.btnPlusOne);

		String googlePlayUrl = "https://play.google.com/store/apps/details?id=com.torvetra.tuber";
		btnPlus.initialize(googlePlayUrl, new PlusOneButton.OnPlusOneClickListener() {
			@Override
			public void onPlusOneClick(Intent intent) {
				// Started from the fragment rather than the activity, so the result is delivered
				// to this fragment's onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.dialog_button_cheer_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dismiss();
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// Only RESULT_OK sets the flag; a cancelled +1 leaves it unset.
					new AppPref(getActivity()).write("plusone_shown", true);
				}
				break;
		}
		// Runs for every request code and result, so returning from the +1 flow always closes the
		// dialog.
		dismiss();
	}

}
