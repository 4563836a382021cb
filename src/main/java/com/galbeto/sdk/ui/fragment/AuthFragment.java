/*
 * Runs the sign-in screen. A child fragment container switches among start, login, registration,
 * restore-password and terms screens, while a connection and authorization attempt starts when the
 * activity is created and again on resume. onActivityCreated fixes the order: tryRestoreState,
 * then init loads the managers and the first-run flag, then checkState picks the child screen,
 * then initConnection checks the network, asks the server for the current user and arranges the
 * UI. Between onStart and onStop, bus events and server-action results feed tryLogin, showLogin
 * and showRegistrationFragment. A successful profile response ends in showSearch, with or without
 * the login animation. The fields currentFragment, currentTag, isConnectionInProgress and
 * canAnimateLogin carry the state shared across these paths.
 */
package com.galbeto.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFunnelScreenNameCompleted;
import com.galbeto.sdk.events.BusEventShowLoginScreen;
import com.galbeto.sdk.events.BusEventTryLogin;
import com.galbeto.sdk.events.BusEventTryRegistration;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.manager.GooglePlusManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.fragment.child.LoginFragment;
import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;
import com.galbeto.sdk.ui.fragment.child.StartFragment;
import com.galbeto.sdk.ui.widget.EditTextWithClickableDrawables;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.animation.Animator;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.TrackInstallAction;
import tn.phoenix.api.data.ServerResponse;

/**
 * Lint's API-level warnings are silenced for the whole class; showFragment still branches on
 * SDK_INT at runtime before choosing a commit method.
 */
@SuppressLint("NewApi")
public class AuthFragment extends BaseFragment {
	public static final String AUTH_FRAGMENT_TAG = "auth_fragment";
	/**
	 * Intent extra key used by showSearch; its value comes from isAddPhoneEnable.
	 */
	public static final String SMS_CHAT_ADD_PHONE_ENABLE = "sms_chat_add_phone";
	protected static final String START_FRAGMENT_TAG = "start_fragment_design";
	/**
	 * Boolean intent extra read in init; when it is true, performUITasks hides the progress bar.
	 */
	public static final String IGNORE_AUTOLOGIN = "ignore_autologin";
	/**
	 * Bundle key: onSaveInstanceState writes currentTag under it, and checkState reads it back to
	 * find the child fragment again.
	 */
	public static final String CURRENT_FRAGMENT_TAG_KEY = "current_fragment_tag_key";
	/**
	 * Bundle key holding whether the current child's content was shown; it is only written when
	 * that child is an IContentFragment.
	 */
	public static final String FRAGMENT_CONTENT_SHOWN_KEY = "fragment_content_shown_key";
	protected final String REGISTRATION_FRAGMENT = "registration_fragment";
	private static final String LOGIN_FRAGMENT_TAG = "login_fragment";
	private final String TERMS_FRAGMENT = "terms_fragment";
	private static final String RESTORE_PASSWORD_FRAGMENT_TAG = "restore_password_fragment";
	/**
	 * Milliseconds to wait before the first-run registration screen is posted in onResume.
	 */
	private static final int REGISTRATION_ON_FIRST_RUN_DELAY = 500;

	// View
	protected View fragmentContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_auth, container, false);
	}

	// Other members
	protected FragmentManager fragmentManager;
	private boolean ignoreAutoLogin;
	/**
	 * True only for the launch that found the persisted first-run flag set, since init clears the
	 * preference as soon as it has read it.
	 */
	protected boolean isApplicationFirstRun = false;
	protected NetworkManager networkManager;
	private PreferenceManager preferenceManager;
	protected boolean isConnectionInProgress;
	/**
	 * Set from the animation manager in requestLogin and cleared in hideAnimationContainer; it
	 * decides whether a successful profile response animates before showSearch.
	 */
	protected boolean canAnimateLogin;
	private TrackingGTMManager analyticsManager;

	// Views
	protected View loginAnimationContainer;
	private View loginButton;
	private EditText passwordEditText;
	protected LoginInputSwitcher loginSwitcher;
	private ProgressBar progressBar;

	/**
	 * Holds a new instance each time showRegistrationFragment runs, built by the overridable
	 * getRegistrationFragment factory.
	 */
	protected BaseRegistrationFragment registrationFragment;

	private String currentTag;
	/**
	 * Changes only when showFragment actually runs its transaction, together with currentTag;
	 * onBackPressed and showContent decide by its runtime class.
	 */
	protected Fragment currentFragment;

	/**
	 * Login data last loaded from preferences by initUI, or last submitted by tryLogin when it had
	 * a non-empty login.
	 */
	private LoginData loginData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before init and checkState, so it only acts when this instance already has
		// currentFragment set; on a new instance the field is null and checkState handles
		// restoring instead.
		tryRestoreState(savedInstanceState);
		init();
		// checkState needs the fragment and preference managers that init has just set.
		checkState(savedInstanceState);
		// onResume calls initConnection as well; the isConnectionInProgress guard keeps these two
		// calls from starting two attempts.
		initConnection();
	}

	protected void init() {
		actionBar.hide();
		networkManager = getApplication().getNetworkManager();
		preferenceManager = getApplication().getPreferenceManager();
		analyticsManager = getApplication().getGoogleAnalyticsManager();
		fragmentManager = getChildFragmentManager();
		if (activity.getIntent() != null) {
			ignoreAutoLogin = activity.getIntent().getBooleanExtra(IGNORE_AUTOLOGIN, false);
		}
		// The first-run preference is cleared right after it is read, so the next launch is never
		// treated as a first run, even if this one stops early.
		isApplicationFirstRun = preferenceManager.getFirstRun();
		if (isApplicationFirstRun) {
			preferenceManager.setFirstRun(false);
		}
		// The progress bar must be bound before initConnection, which can show or hide it.
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
	}

	protected void tryRestoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null && currentFragment != null) {
			if (savedInstanceState.containsKey(FRAGMENT_CONTENT_SHOWN_KEY) &&
					savedInstanceState.getBoolean(FRAGMENT_CONTENT_SHOWN_KEY)) {
				if (currentFragment instanceof IContentFragment) {
					((IContentFragment) currentFragment).showContent();
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		GooglePlusManager googlePlusManager = getApplication().getGooglePlusManager();
		// The delayed registration is skipped while a Google+ sign-in is in progress. Since
		// isApplicationFirstRun stays true for this instance, every resume posts it again;
		// showFragment ignores a repeat while the same registration class is on screen.
		if (isApplicationFirstRun && !googlePlusManager.isAuthInProgress()) {
			getView().postDelayed(showRegistrationFragment, REGISTRATION_ON_FIRST_RUN_DELAY);
		}
		initConnection();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events are delivered only between onStart and onStop; onStop unregisters exactly the
		// same four event types.
		getApplication().getEventBus()
				.register(this, BusEventTryRegistration.class, BusEventTryLogin.class, BusEventShowLoginScreen.class,
						BusEventFunnelScreenNameCompleted.class);
		// Results of these server action types are routed to the matching onServerAction overloads
		// until unregisterServerActions runs in onStop.
		networkManager.registerServerAction(this, LoginAction.class, ProfileAction.class,
				TrackInstallAction.class, FunnelAction.class);
	}

	@Override
	public void onStop() {
		super.onStop();
		getApplication().getEventBus().unregister(this, BusEventTryRegistration.class, BusEventTryLogin.class,
				BusEventShowLoginScreen.class, BusEventFunnelScreenNameCompleted.class);
		networkManager.unregisterServerActions(this);
	}

	/**
	 * Runs only after the network check has passed. On a first run it picks login or start through
	 * tryToShowLogin; it falls back to the start screen when no child is shown yet, then reveals
	 * the child's content.
	 */
	private void performUITasks() {
		if (ignoreAutoLogin) {
			hideActionBarProgress();
		}
		if (isApplicationFirstRun) {
			hideActionBarProgress();
			tryToShowLogin();
		}
		if (currentFragment == null) {
			showStartFragment();
		}
		showContent();
	}

	public void showRegistrationFragment() {
		showRegistrationFragment(null);
	}

	protected RegistrationFragment getRegistrationFragment() {
		return new OneStepRegistrationFragment();
	}

	/**
	 * The data travels as a Parcelable under the RegistrationData class name; without data the new
	 * fragment gets no arguments. The page view is tracked even when showFragment ignores the call
	 * because a registration screen of the same class is already shown.
	 */
	public void showRegistrationFragment(RegistrationData data) {
		registrationFragment = getRegistrationFragment();
		if (data != null) {
			Bundle args = new Bundle();
			args.putParcelable(RegistrationData.class.getName(), data);
			registrationFragment.setArguments(args);
		}
		analyticsManager.trackPageView(TrackingGTMManager.Pages.REGISTRATION);
		showFragment(registrationFragment, REGISTRATION_FRAGMENT);
	}

	private void showContent() {
		if (currentFragment instanceof IContentFragment) {
			((IContentFragment) currentFragment).showContent();
		}
	}

	protected void showStartFragment() {
		showFragment(getStartFragment(), START_FRAGMENT_TAG);
	}

	/**
	 * Does nothing when a fragment of the same class is already current, or when this fragment is
	 * not attached. Every screen except StartFragment goes on the back stack under its tag. On
	 * Honeycomb and newer the commit allows state loss; below that it commits only while the
	 * activity is resumed. currentFragment and currentTag are assigned in both cases.
	 */
	protected void showFragment(Fragment fragment, String tag) {
		if (currentFragment == null || !fragment.getClass().equals(currentFragment.getClass())) {
			if (isAdded()) {
				getApplication().getFragmentMediator().hideKeyboard(getActivity());
				FragmentTransaction transaction = getAnimatedTransaction(currentFragment, fragment);
				transaction.replace(R.id.fragment_container, fragment, tag);
				if (!(fragment instanceof StartFragment)) {
					transaction.addToBackStack(tag);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					transaction.commitAllowingStateLoss();
				} else {
					if (activity.isActivityResumed())
						transaction.commit();
				}
				currentFragment = fragment;
				currentTag = tag;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The content-shown flag is saved only for IContentFragment children, which is why
		// tryRestoreState checks containsKey before reading it.
		if (currentFragment instanceof IContentFragment) {
			outState.putBoolean(FRAGMENT_CONTENT_SHOWN_KEY, ((IContentFragment) currentFragment).isContentShown());
		}
		outState.putString(CURRENT_FRAGMENT_TAG_KEY, currentTag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * No saved state means the start screen. With a saved tag, the child the manager restored
	 * under that tag is shown again, and nothing happens if no child has that tag. With no saved
	 * tag, the saved login decides between the login and start screens.
	 */
	private void checkState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			processEmptyInstanceState();
		} else {
			String tag = savedInstanceState.getString(CURRENT_FRAGMENT_TAG_KEY);
			if (tag != null) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
				if (fragment != null) {
					showFragment(fragment, tag);
				}
			} else {
				tryToShowLogin();
			}
		}
	}

	/**
	 * Hook for subclasses; by default a fresh launch starts on the start screen.
	 */
	protected void processEmptyInstanceState() {
		showStartFragment();
	}

	/**
	 * The mail/phone switcher is looked up in the activity's hierarchy, the password field and
	 * login button in this fragment's view. tryLogin's error branches, fillLoginDataUI and
	 * setPasswordDrawableClickListener all use these fields, so this must run before them.
	 */
	public void initUI() {
		loginSwitcher = (LoginInputSwitcher) getActivity().findViewById(R.id.mail_phone_input);
		passwordEditText = (EditText) getView().findViewById(R.id.login_edit_password);
		passwordEditText.setOnEditorActionListener(new EditorActionListener(passwordEditText));
		loginButton = getView().findViewById(R.id.login_button_login);
		loginButton.setOnClickListener(loginClickListener);
		loginData = preferenceManager.getLoginData();
		fillLoginDataUI(loginData);
	}

	/**
	 * Prefers the stored email-or-phone and falls back to the login. For example, an empty
	 * email-or-phone with login "user@mail" puts "user@mail" into the mail field, unless
	 * TelephonyHelper reports it as a phone number. With no stored data, only the mail field is
	 * focused.
	 */
	private void fillLoginDataUI(LoginData loginData) {
		if (loginData != null) {
			String emailOrPhone = loginData.getEmailOrPhone();
			if (TextUtils.isEmpty(emailOrPhone)) {
				emailOrPhone = loginData.getLogin();
			}
			boolean isPhone = false;
			if (!TextUtils.isEmpty(emailOrPhone)) {
				isPhone = TelephonyHelper.isPhoneNumber(emailOrPhone);
			}
			if (isPhone) {
				loginSwitcher.setPhone(emailOrPhone);
				loginSwitcher.requestPhoneFocus();
			} else {
				loginSwitcher.setMail(emailOrPhone);
				loginSwitcher.requestMailFocus();
			}
			passwordEditText.setText(loginData.getPassword());
		} else {
			loginSwitcher.requestMailFocus();
		}

	}

	public boolean canShowAnimatedLoginLayout() {
		return canAnimateLogin;
	}

	/**
	 * Binds the two views that showLoginAnimatedLayout and hideAnimationContainer toggle;
	 * requestLogin calls it before either of them can run.
	 */
	public void initLoginAnimationViews() {
		loginAnimationContainer = getView().findViewById(R.id.login_animation_container);
		fragmentContainer = getView().findViewById(R.id.fragment_container);
	}

	private void initConnection() {
		// The flag is set before the network check and is reset in onServerAction(ProfileAction)
		// or by the retry of the connection-problem dialog. Calls from onActivityCreated and
		// onResume therefore start one attempt, not two.
		if (!isConnectionInProgress) {
			isConnectionInProgress = true;
			// If the network is down, the flag stays true while the dialog is open, so calls from
			// onResume do nothing until the dialog's retry resets it.
			boolean isNetworkAvailable = networkManager.checkNetworkStatus();
			if (isNetworkAvailable) {
				doPhoenixAuthorization();
				performUITasks();
			} else {
				getDialogHelper().showConnectionProblem(new DefaultDialog.DefaultDialogContract() {

					@Override
					public void onPositiveButtonClicked(String inputText) {
						// The flag is reset before the recursive call; otherwise the guard would
						// block the retry.
						isConnectionInProgress = false;
						initConnection();
					}
				});
			}
		}
	}

	/**
	 * The login screen needs a saved login that is not empty; a saved password or email-or-phone
	 * alone leads to the start screen.
	 */
	private void tryToShowLogin() {
		LoginData logData = preferenceManager.getLoginData();
		if (logData != null && !TextUtils.isEmpty(logData.getLogin())) {
			showLogin();
		} else {
			showStartFragment();
		}
	}

	public void showLogin() {
		analyticsManager.trackPageView(TrackingGTMManager.Pages.LOGIN);
		showFragment(getLoginFragment(), LOGIN_FRAGMENT_TAG);
	}

	protected LoginFragment getLoginFragment() {
		return new LoginFragment();
	}

	/**
	 * With a live session, a Google+ user gets a user-info request, and a user logged in by
	 * neither Google+ nor Facebook goes through requestLogin. A Facebook user gets no request from
	 * this method, and with no live session only the progress bar is hidden.
	 */
	protected void doPhoenixAuthorization() {
		GooglePlusManager googlePlusManager = getApplication().getGooglePlusManager();
		// proceed only in authorized state
		if (networkManager.getPhoenixSession().isAlive()) {
			getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
			if (googlePlusManager.isLoggedInByGPlus()) {
				// no need to try to login by email
				networkManager.requestCurrentUserInfo(true);
			} else if (!getApplication().getFacebookManager().isLoggedInByFb()) {
				// try to login by email
				requestLogin();
			}
		} else {
			// connection is not established
			hideActionBarProgress();
		}
	}

	protected void requestLogin() {
		networkManager.requestCurrentUserInfo(true);
		// Animation availability is read again on every call, so a later call can switch between
		// the animated and the direct path.
		canAnimateLogin = getApplication().getAnimationManager().isAnimatedLoginAvailable();
		if (canAnimateLogin) {
			initLoginAnimationViews();
			showLoginAnimatedLayout();
			getApplication().getAnimationManager().animateBeforeLogin(getView());
		}
	}

	public void showLoginAnimatedLayout() {
		loginAnimationContainer.setVisibility(View.VISIBLE);
		fragmentContainer.setVisibility(View.GONE);
	}

	/**
	 * A valid LoginData shows progress and is sent. Otherwise the empty field is focused and an
	 * error chosen: login "" with password "" gives the login-and-password-empty message, and
	 * login "a" with password "" gives the password-length message. Invalid data with both fields
	 * non-empty shows nothing.
	 */
	protected void tryLogin(LoginData loginData) {
		if (loginData.isValid()) {
			showActionBarProgress(false);
			if (!TextUtils.isEmpty(loginData.getLogin())) {
				this.loginData = loginData;
			}
			networkManager.requestLogin(loginData);
		} else if (TextUtils.isEmpty(loginData.getLogin())) {
			// show validation error (empty login)
			loginSwitcher.requestMailFocus();
			if (TextUtils.isEmpty(loginData.getPassword())) {
				processValidationError(R.string.error_login_pass_and_email_is_empty);
			} else {
				processValidationError(R.string.error_login_email_is_empty);
			}
		} else if (TextUtils.isEmpty(loginData.getPassword())) {
			// show validation error (empty password)
			passwordEditText.requestFocus();
			processValidationError(R.string.error_profile_invalid_password_length);
		}
	}

	private void processValidationError(int messageId) {
		String message = getResources().getString(messageId);
		getApplication().getDialogHelper().showDefaultError(message);
	}

	public void onServerAction(ProfileAction action) {
		// The guard is cleared even when the fragment is detached, so a later initConnection can
		// start again.
		isConnectionInProgress = false;
		if (isAdded()) {
			// A non-null tag must be a Boolean, or the cast throws; a missing tag counts as
			// not-after-login.
			Boolean afterLogin = action.getTag() != null ? (Boolean) action.getTag() : false;
			if (action.isSuccess()) {
				// A success without the after-login tag does nothing more than hide the progress
				// bar.
				if (afterLogin) {
					if (canAnimateLogin) {
						animateLoginFinish();
					} else {
						showSearch();
					}
				}
			} else {
				if (action.isRedirectFunnel()) {
					getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
					showFunnelDialog();
					// Returns before hideActionBarProgress because showFunnelDialog already hides
					// the progress bar.
					return;
				} else {
					tryProcessException(action);
					if (canAnimateLogin) {
						// The animated path is dropped after a failure, so the next success goes
						// straight to showSearch.
						hideAnimationContainer();
					}
				}
			}
			hideActionBarProgress();
		}
	}

	protected void showSearch() {
		Intent intent = new Intent(getApplication(), getMainActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra carries isAddPhoneEnable's result to the main activity.
		intent.putExtra(SMS_CHAT_ADD_PHONE_ENABLE, isAddPhoneEnable());
		startActivity(intent);
	}

	/**
	 * Override hook so a subclass can open a different main activity.
	 */
	protected Class getMainActivityClass() {
		return MainActivity.class;
	}

	/**
	 * True only for a current male user whose vCard exists and whose SMS chat msisdn is empty. It
	 * calls getSmsChatDataParcelable without a null check, so that object must exist whenever the
	 * vCard does.
	 */
	private boolean isAddPhoneEnable() {
		boolean result = false;
		User currentUser = getApplication().getUserManager().getCurrentUser();
		if (currentUser != null && currentUser.getVCard() != null) {
			VCard vCard = currentUser.getVCard();
			String msisdn = vCard.getSmsChatDataParcelable().getMsisdn();
			if (TextUtils.isEmpty(msisdn) && vCard.getGender() == Gender.MALE) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Needs initLoginAnimationViews to have run; that is always true while canAnimateLogin is set,
	 * since requestLogin binds the views before setting up the animation.
	 */
	protected void hideAnimationContainer() {
		canAnimateLogin = false;
		loginAnimationContainer.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
	}

	protected void animateLoginFinish() {
		// loginAnimationListener opens the main screen when this animation ends.
		getApplication().getAnimationManager().animateAfterLogin(getView(), loginAnimationListener);
	}

	/**
	 * UnknownHostException and SocketException lead to a connection dialog whose retry calls
	 * initConnection. Any other exception, or none at all, shows the server's first meta message.
	 */
	private void tryProcessException(ServerAction action) {
		hideActionBarProgress();
		if (action.getException() != null) {
			if (action.getException() instanceof UnknownHostException
					|| action.getException() instanceof SocketException) {
				getDialogHelper().showConnectionProblem(new DefaultDialog.DefaultDialogContract() {

					@Override
					public void onPositiveButtonClicked(String inputText) {
						initConnection();
					}
				});
			} else {
				showExceptionDialog(action);
			}
		} else {
			showExceptionDialog(action);
		}
	}

	private void onServerAction(FunnelAction action) {
		// Only the redirect-to-start case is handled, and it opens the login screen rather than
		// the start screen.
		if (action.isRedirectToStart()) {
			showLogin();
		}
	}

	/**
	 * Once the funnel screen-name step is done, login is requested again with progress visible.
	 */
	public void onEvent(BusEventFunnelScreenNameCompleted event) {
		showActionBarProgress(false);
		requestLogin();
	}

	private void showFunnelDialog() {
		hideActionBarProgress();
		getDialogHelper().showFunnelScreennameDialog();
	}

	/**
	 * Falls back to the generic try-again string when there is no response, no meta, or no first
	 * message.
	 */
	private void showExceptionDialog(ServerAction action) {
		String message = null;
		ServerResponse serverResponse = action.getResponse();
		if (serverResponse != null && serverResponse.getMeta() != null) {
			message = serverResponse.getMeta().getFirstMessage();
		}
		if (message == null) {
			message = getString(R.string.error_occurred_try_again);
		}
		hideActionBarProgress();
		getDialogHelper().showDefaultError(message);
	}

	public void onServerAction(LoginAction action) {
		// Only failures are handled here; a successful login needs no action in this handler.
		if (!action.isSuccess()) {
			tryProcessException(action);
		}
	}

	public void showRestorePasswordFragment() {
		analyticsManager.trackPageView(TrackingGTMManager.Pages.RESTORE_PASSWORD);
		showFragment(getRestorePasswordFragment(), RESTORE_PASSWORD_FRAGMENT_TAG);
	}

	protected RestorePasswordFragment getRestorePasswordFragment() {
		return new RestorePasswordFragment();
	}

	/**
	 * Registration can consume back itself before the start screen is shown. Start hides the
	 * application. Terms returns to registration, and restore-password returns to login. Any other
	 * child, including none, returns false so the caller handles back; every handled case also
	 * hides the keyboard.
	 */
	@Override
	public boolean onBackPressed() {
		if (currentFragment instanceof LoginFragment) {
			showStart();
		} else if (currentFragment instanceof RegistrationFragment) {
			if (!((RegistrationFragment) currentFragment).onBackPressed()) {
				showStart();
			}
		} else if (currentFragment instanceof StartFragment) {
			fragmentMediator.hideApplication();
		} else if (currentFragment instanceof TermsAndConditionsFragment) {
			showRegistrationFragment();
		} else if (currentFragment instanceof RestorePasswordFragment) {
			showLogin();
		} else {
			return false;
		}
		getApplication().getFragmentMediator().hideKeyboard();
		return true;
	}

	/**
	 * showFragment does not reveal content, so showStart calls showContent after switching to the
	 * start screen.
	 */
	protected void showStart() {
		showStartFragment();
		showContent();
	}

	protected StartFragment getStartFragment() {
		// An existing start fragment is reused by its tag instead of creating a new one each time.
		StartFragment fragment = (StartFragment) getChildFragmentManager().findFragmentByTag(START_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new StartFragment();
		}
		return fragment;
	}

	public void onEvent(BusEventTryRegistration event) {
		tryRegistration(event.getRegistrationData());
	}

	public void onEvent(BusEventTryLogin event) {
		tryLogin(event.getLoginData());
	}

	public void onEvent(BusEventShowLoginScreen event) {
		showLogin();
	}

	public void tryRegistration(RegistrationData data) {
		showRegistrationFragment(data);
	}

	public void setPasswordDrawableClickListener(EditTextWithClickableDrawables.DrawableClickListener drawableClickListener) {
		// Has an effect only when the password field is the clickable-drawable widget; initUI must
		// have bound the field first.
		if (passwordEditText instanceof EditTextWithClickableDrawables) {
			((EditTextWithClickableDrawables) passwordEditText).setDrawableClickListener(drawableClickListener);
		}
	}

	@Override
	public String getTagForFragment() {
		return AUTH_FRAGMENT_TAG;
	}

	@Override
	protected void initRightMenu() {
	}

	@Override
	public void showActionBarProgress(boolean setActivityEnabled) {
		// setActivityEnabled is ignored; only this fragment's own progress bar is shown.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to the Facebook manager, whatever its request code.
		getApplication().getFacebookManager().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void hideActionBarProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void trackClickAction(TrackingGTMManager.Label label) {
		analyticsManager.trackEvent(TrackingGTMManager.Category.LOGIN, TrackingGTMManager.Action.CLICK, label);
	}

	/**
	 * The active switcher field's text is trimmed and passed as both of the first two LoginData
	 * arguments; the password is passed untrimmed, and tryLogin then validates the data.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			trackClickAction(TrackingGTMManager.Label.LOGIN_BUTTON);
			String login = (loginSwitcher.getActiveField().getText().toString());
			login = WidgetUtil.trimString(login);
			String password = passwordEditText.getText().toString();
			LoginData loginData = new LoginData(login, login, password);
			tryLogin(loginData);
		}
	};

	/**
	 * Triggers the login button on the IME Go action, on an Enter key-down, or whenever the event
	 * is null. For example, a Done action with a null event still logs in. A null or key-down
	 * event is always reported as handled, even when nothing is triggered.
	 */
	private class EditorActionListener implements TextView.OnEditorActionListener {
		private TextView textView;

		public EditorActionListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;

			if ((event == null) || event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((actionId == EditorInfo.IME_ACTION_GO) ||
						(event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden through the stored view's window token before the
					// click starts the login.
					imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					loginButton.performClick();
				}

				handled = true;
			}

			return handled;
		}
	}

	protected Animator.AnimatorListener loginAnimationListener = new SimpleAnimatorListener() {

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only opens the main screen while this fragment is still attached when the animation
			// ends.
			if (isAdded()) {
				showSearch();
			}
		}
	};

	/**
	 * A single Runnable instance, posted both by onResume on the first run and by
	 * showRegistrationFragmentDelayed.
	 */
	private Runnable showRegistrationFragment = new Runnable() {
		@Override
		public void run() {
			showRegistrationFragment();
		}
	};

	/**
	 * The delay is in milliseconds, and the fragment's view must exist when this is called.
	 */
	public void showRegistrationFragmentDelayed(int delay) {
		getView().postDelayed(showRegistrationFragment, delay);
	}
}
