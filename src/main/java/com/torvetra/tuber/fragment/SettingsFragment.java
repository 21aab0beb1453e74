/*
 * Builds the settings screen: a repeat checkbox backed by the "loop" preference, the app version
 * label, and buttons for the store review page, sharing, requests and contacting. onCreateView
 * only finds the views; onActivityCreated loads the stored repeat value and the version, then
 * attaches every listener. Each listener hands its work to Utils, AppPref or a
 * ShareDialogFragment.
 */
package com.torvetra.tuber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvetra.tuber.AppPref;
import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;
import com.torvetra.tuber.dialog.ShareDialogFragment;

public class SettingsFragment extends Fragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    private TextView textVersion;
    private CheckBox checkRepeat;
    private Button buttonShare;
    private Button buttonReview;
    private Button buttonHowTo;
    private Button buttonContact;
    private Button buttonRequest;

    /**
     * The arguments bundle is always empty; nothing in this fragment reads it.
     */
    public static SettingsFragment getInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);

        checkRepeat = (CheckBox) view.findViewById(R.id.checkRepeat);
        buttonHowTo = (Button) view.findViewById(R.id.buttonHowTo);
        buttonReview = (Button) view.findViewById(R.id.buttonReview);
        buttonShare = (Button) view.findViewById(R.id.buttonShare);
        textVersion = (TextView) view.findViewById(R.id.textVersion);
        buttonRequest = (Button) view.findViewById(R.id.buttonRequest);
        buttonContact = (Button) view.findViewById(R.id.buttonContact);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // リピート設定
        AppPref p = new AppPref(getActivity());
        // If nothing is stored yet, the default "1" leaves repeat switched on.
        String repeatStr = p.read("loop", "1");
        checkRepeat.setChecked(repeatStr.equals("1") ? true : false);

        // バージョン取得
        String version = Utils.getAppVersion(getActivity());
        textVersion.setText(version);

        // リピートチェックボタン
        checkRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                AppPref p = new AppPref(getActivity());
                // Writes the same "1"/"0" strings that the read above compares against.
                p.write("loop", checked ? "1" : "0");
            }
        });

        // コメントするボタン
        buttonReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showGooglePlayPage(getActivity());
            }
        });

        // シェアボタン
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.share_message);
                String url = "http://short.example/app";
                // The dialog gets the share message and a fixed link, and is shown in the child
                // fragment manager under the tag "share".
                ShareDialogFragment dialog = ShareDialogFragment.getInstance(title, url, "", false, false);
                dialog.show(getChildFragmentManager(),"share");
            }
        });

        // 要望ボタン
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request and contact both call Utils.sendMail; only the title string passed in
                // tells them apart.
                Utils.sendMail(getActivity(),getString(R.string.appinfo_request_title));
            }
        });

        // お問い合わせ ボタン
        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendMail(getActivity(),getString(R.string.appinfo_contact_title));
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
