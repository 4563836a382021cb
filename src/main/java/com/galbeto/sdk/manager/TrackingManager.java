/*
 * Sends app session, login, logout, registration, purchase and search moments to the bundled
 * tracking libraries, and flags users by their install referrer. One shared instance is built; its
 * constructor reads the per-network ids from protected getters, which return null here and may be
 * overridden, and the InMobi, Millennial and Tapjoy calls do nothing while their id or data is
 * null. BMT tracking starts only when the analytics key resource is non-empty. Once started, login
 * and logout bus events and UI status changes drive the session events and the stored user id, and
 * registration responses arrive through the network manager.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bmtanalytics.sdk.tracking.BMT;
import com.bmtanalytics.sdk.tracking.Configuration;
import com.bmtanalytics.sdk.tracking.Event;
import com.bmtanalytics.sdk.tracking.ExtraData;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.UIStatusListener;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.millennialmedia.conversiontracking.MMConversionTracking;
import com.tapjoy.TapjoyConnect;

import tn.phoenix.api.actions.RegistrationAction;

public class TrackingManager {
	/**
	 * Static, so it is overwritten from getInMobiId each time an instance is constructed.
	 */
	public static String inMobiId;
	private static TrackingManager instance;
	protected Context context;
	private String millenialGoalId1, millenialGoalId2, millenialGoalId3;
	private TapJoyData tapJoyData;
	private PreferenceManager preferenceManager;
	private DatingApplication app;

	protected TrackingManager(Context contextParam) {
		this.context = contextParam;
		app = (DatingApplication) context.getApplicationContext();
		preferenceManager = app.getPreferenceManager();

		init();
	}

	/**
	 * Creates the instance on first call only, so the context passed then is the one kept and
	 * later contexts are ignored.
	 */
	public static TrackingManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrackingManager(context);
		}
		return instance;
	}

	/**
	 * The ids are read before initBMT and before the server action registration, so every field is
	 * set before any callback can use it.
	 */
	private void init() {
		inMobiId = getInMobiId();
		millenialGoalId1 = getMillenialGoalId1();
		millenialGoalId2 = getMillenialGoalId2();
		millenialGoalId3 = getMillenialGoalId3();

		tapJoyData = getTapJoyData();

		initBMT();

		// Routes RegistrationAction responses to onServerAction below.
		app.getNetworkManager().registerServerAction(this, RegistrationAction.class);
	}

	private void initBMT() {
		// The key resource must hold a number, since Long.valueOf throws NumberFormatException for
		// text such as a word or a decimal.
		if (!TextUtils.isEmpty(context.getString(R.string.bmt_analytics_key))) {
			long bmt_api_key = Long.valueOf(context.getString(R.string.bmt_analytics_key));
			Configuration config = new Configuration.Builder().setUploadInterval(Configuration.UploadInterval.FIFTEEN_MINUTES)
					.setGZIPEnabled(false).setLogcatEnabled(false).setUncaugthExceptionTracking(false).build();
			BMT.init(context, bmt_api_key, config);
			BMT.SessionData.setConfigurationID(1);
			
			DatingApplication application = (DatingApplication) context.getApplicationContext();
			// The bus and UI subscriptions happen only inside this branch, so without a key no
			// session, login or logout tracking is wired up.
			application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
			application.addUIStatusListener(bmtUIListener);			
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when initBMT adds it.
	 */
	private UIStatusListener bmtUIListener = new UIStatusListener() {
		@Override
		public void onUIStatusChange(boolean hasUI) {
			if(hasUI) {
				processBMTSessionStart();
			} else {
				processBMTSessionEnd();
			}
		}
	};
	
	public void processBMTSessionStart() {
		BMT.track(new Event(Event.Type.OTHER, "Session started"));
	}
	
	public void processBMTSessionEnd() {
		BMT.track(new Event(Event.Type.OTHER, "Session ended"));
	}

	public void processBMTLogin() {
		BMT.track(new Event(Event.Type.LOGIN, "LOGIN"));
		// Stored under the key "User ID", which processLogout removes by the same string, so the
		// two must stay equal.
		BMT.SessionData.addExtraData(new ExtraData("User ID", app.getUserManager().getCurrentUserId()));
	}

	protected String getInMobiId() {
		return null;
	}

	protected String getMillenialGoalId1() {
		return null;
	}

	protected String getMillenialGoalId2() {
		return null;
	}

	protected String getMillenialGoalId3() {
		return null;
	}

	protected TapJoyData getTapJoyData() {
		return null;
	}

	public void processInMobi(Context context) {
		if (inMobiId != null) {
			IMAdTracker.getInstance().reportAppDownloadGoal();
		}
	}

	public void processMillenial1(Context context) {
		if (millenialGoalId1 != null) {
			trackMillenialConversion(context, millenialGoalId1);
		}
	}

	public void processMillenial2(Context context) {
		if (millenialGoalId2 != null) {
			trackMillenialConversion(context, millenialGoalId2);
		}
	}

	public void processMillenial3(Context context) {
		if (millenialGoalId3 != null) {
			trackMillenialConversion(context, millenialGoalId3);
		}
	}

	private void trackMillenialConversion(Context context, String millenialGoalId) {
		MMConversionTracking.trackConversion(context, millenialGoalId);
	}

	public void processTapJoyInstall() {
		if (tapJoyData != null) {
			TapjoyConnect.requestTapjoyConnect(context, tapJoyData.appId, tapJoyData.secretKey);
		}
	}

	public void processTapJoyRegistration() {
		String referrer = preferenceManager.getKeyReferrer();
		// With no saved referrer, nothing is sent.
		if (referrer != null) {
			boolean isTapJoySource = preferenceManager.getKeyReferrer().contains("utm_campaign=tapj_aa");

			// All three must hold: the referrer carries the Tapjoy campaign tag, Tapjoy data is
			// supplied, and it has a registration engagement id.
			if (isTapJoySource && tapJoyData != null && tapJoyData.tapJoyEngagementIdReg != null) {
				// Opens the Tapjoy connection first if no instance exists yet, using the same app
				// id and secret as processTapJoyInstall.
				if (TapjoyConnect.getTapjoyConnectInstance() == null) {
					TapjoyConnect.requestTapjoyConnect(context, tapJoyData.appId, tapJoyData.secretKey);
				}

				TapjoyConnect.getTapjoyConnectInstance().actionComplete(tapJoyData.tapJoyEngagementIdReg);
			}
		}
	}

	public void processAppturboRegistration(String referrer) {
		if (!TextUtils.isEmpty(referrer)) {
			// Only a referrer containing this campaign tag marks the user; null or empty referrers
			// are skipped.
			boolean isAppturboSource = referrer.contains("utm_campaign=aptur_aa");
			if (isAppturboSource) {
				preferenceManager.setIsAppturboUser();
			}
		}
	}

	public void processPaymentSuccess() {
		processBMTPaymentSuccess();
	}
	
	private void processBMTPaymentSuccess() {
		BMT.track(new Event(Event.Type.PURCHASE, "PURCHASE"));
	}
	
	public void processSearch() {
		processBMTSearch();
	}
	
	private void processBMTSearch() {
		BMT.track(new Event(Event.Type.SEARCH, "SEARCH"));
	}
	
	private void processLogout() {
		BMT.SessionData.removeExtraDataByKey("User ID");
	}

	/**
	 * Filled in by whatever getTapJoyData returns; a null result disables both Tapjoy methods.
	 */
	protected class TapJoyData {
		public String appId;
		public String secretKey;
		public String tapJoyEngagementIdReg;
	}

	public void onEvent(BusEventLogin event) {
		processBMTLogin();
	}
	
	public void onEvent(BusEventLogout event) {
		processLogout();
	}

	/**
	 * Called for each registration response and records one REGISTRATION event per response.
	 */
	private void onServerAction(RegistrationAction action) {
		BMT.track(new Event(Event.Type.REGISTRATION, "REGISTRATION"));
	}
}
