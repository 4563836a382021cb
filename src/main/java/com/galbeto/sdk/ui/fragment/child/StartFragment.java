/*
 * Start screen of the auth flow, hosted inside an AuthFragment parent. It wires the email login
 * and registration links to the parent's methods, sets up the social buttons, and may start the
 * parent's animated login layout. The showContent flag remembers the requested visibility, so a
 * hide or show call made before the view exists is applied in onActivityCreated.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseSocialFragment;
import com.galbeto.sdk.ui.fragment.IContentFragment;

public class StartFragment extends BaseSocialFragment implements
		IContentFragment {

	protected View loginLink;
	protected View registrationLink;

	private boolean showContent = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_start, container, false);

		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Runs before super.onActivityCreated and needs the view from onCreateView. The parent
		// must be an AuthFragment, or the cast in initUI throws a ClassCastException.
		initUI();

		super.onActivityCreated(savedInstanceState);
		if (showContent) {
			showContent();
		} else {
			hideContent();
		}
	}

	@Override
	public void initUI() {

		final AuthFragment authFragment = (AuthFragment) getParentFragment();

		loginLink = getView().findViewById(R.id.start_login_with_email);
		registrationLink = getView().findViewById(R.id.start_reg_with_email);

		loginLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authFragment.showLogin();

			}
		});

        registrationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFragment.showRegistrationFragment();
            }
        });

		initFacebookButton();
		initGooglePlusButton();

		// The parent decides whether its animated login layout is set up and shown.
		if (authFragment.canShowAnimatedLoginLayout()) {
			authFragment.initLoginAnimationViews();
			authFragment.showLoginAnimatedLayout();
		}
	}

	public void hideContent() {
		// The flag is set even when no view exists yet; onActivityCreated applies it later.
		showContent = false;
		if (getView() != null)
			getView().findViewById(R.id.root_container).setVisibility(View.GONE);
	}

	@Override
	public void showContent() {
		showContent = true;
		if (getView() != null)
			getView().findViewById(R.id.root_container)
					.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isContentShown() {
		return showContent;
	}

}
