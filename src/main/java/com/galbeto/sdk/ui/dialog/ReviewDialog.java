/*
 * Dialog that asks the user to rate the app and cannot be cancelled. One button opens the app
 * market through the fragment mediator; the other just closes the dialog. onAttach keeps the host
 * as a BaseActivity. onActivityCreated then uses it to reach the application and preference
 * manager before building the UI. Every dismissal, by either button, posts a
 * BusEventDialogRateAppDismissed on the default EventBus.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventDialogRateAppDismissed;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.util.WidgetUtil;

import de.greenrobot.event.EventBus;

public class ReviewDialog extends DialogFragment {

	private PreferenceManager preferenceManager;
	private DatingApplication application;
	private BaseActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity; any other activity causes a
		// ClassCastException here.
		this.activity = (BaseActivity) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_review, container, false);
	}

	public void onCreate(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Default);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (DatingApplication) activity.getApplication();
		preferenceManager = application.getPreferenceManager();
		initUI();
	}

	private void initUI() {
		// Because of setCancelable(false), back presses and outside touches do not close the
		// dialog, so only the two buttons can.
		setCancelable(false);
        // A boolean resource decides, per configuration, whether the title uses the condensed font
        // bundled in the assets.
        boolean needToUseCustomFont = getResources().getBoolean(R.bool.dialog_review_custom_font);
        if (needToUseCustomFont) {
            final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-BoldCond.otf");
            TextView tv = (TextView) getView().findViewById(R.id.dialog_rate_app_title);
            tv.setTypeface(tf);
        }
		
		final Button buttonCloseReview = (Button) getView().findViewById(R.id.dialog_button_negative);
		final Button buttonRateTheAppReview = (Button) getView().findViewById(R.id.dialog_rate_app_button);
		// Called after both buttons are found, once the dialog content exists to be centered.
		WidgetUtil.centerDialogContent(getDialog());
		
		buttonRateTheAppReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				application.getFragmentMediator().showAndroidMarket();
				dismiss();
			}
		});
		
		buttonCloseReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Always posted with true, whichever button caused the dismissal.
		EventBus.getDefault().post(new BusEventDialogRateAppDismissed(true));
	}
	
}
