/*
 * Provides a message composer view with optional subject, emoji text field, send button and a
 * smiles picker, and keeps unsent drafts across activity recreation. Constructors read styled
 * attributes and inflate one of three layouts; onFinishInflate then wires views, listeners and the
 * smiles picker. Drafts are written into a retained RetainHelper fragment when view state is saved
 * and read back, keyed by the listener's identifier, after setSenderClickListener is called.
 * Soft-keyboard height is measured on every global layout so the smiles popup can cover the
 * keyboard area. With a hardware keyboard the picker is instead shown inline in a holder view.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.widget.emojismile.EmojiEditText;
import com.galbeto.sdk.ui.widget.emojismile.EmojiViewPager;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Needs a BaseActivity context and a DatingApplication application context, since both are cast
 * without checks.
 */
public class SenderSection extends RelativeLayout {
	private static final String TAG = "EditTextSender";

	private EditText inputSubjectField;
	private EmojiEditText inputTextField;

	private PopupWindow emotionsPopup;
	private EmojiViewPager emojiViewPager;
	/**
	 * Both stay -1 until a keyboard height is first measured; prevKeyboardHeight lets the layout
	 * listener act only when the height changes.
	 */
	private int currentKeyboardHeight = -1;
	private int prevKeyboardHeight = -1;

	private ImageButton smilesBtn;

	private CharSequence sendButtonText;
	private CharSequence textHint;
	private CharSequence subjectHint;

	private int minTextEditHeight;

	private PaymentManager paymentManager;
	private ResourceManager resourceManager;
	private List<action> availableActions;
	private InputMethodManager inputMethodManager;

	private View sendMessageBtn;

	private BaseActivity activity;
	private DatingApplication application;

	private SenderClickListener senderClickListener;
	private GestureDrawerLayout rootLayout;
	private LinearLayout smilePagerHolder;
	private int defaultSmilesWindowHeight;
	private boolean isHardwareKeyboard;

	private SenderType type;

	/**
	 * Posted rather than run inline so it runs on a later message, after the current setup step
	 * has finished.
	 */
	private final Runnable restoreState = new Runnable() {

		@Override
		public void run() {
			if (activity != null && senderClickListener != null) {
				String key = senderClickListener.getIdentifier();
				try {
					// An IllegalStateException from find is printed and the fields keep their
					// current text.
					RetainHelper rHelper = RetainHelper.find(activity, null);
					if (rHelper != null) {
						if (inputSubjectField != null) {
							inputSubjectField.setText(rHelper.getSubject(key));
						}
						if (inputTextField != null) {
							inputTextField.setText(rHelper.getText(key));
							// Moves the cursor to the end of the restored text so typing continues
							// after it.
							inputTextField.setSelection(inputTextField.getText().length());
						}
					}
				} catch (IllegalStateException exception) {
					exception.printStackTrace();
				}
			}
		}
	};

	/**
	 * Holds drafts in two maps keyed by sender identifier; a null key is allowed by HashMap, so
	 * senders without a listener share one entry.
	 */
	public static class RetainHelper extends Fragment {

		private static final String TAG = RetainHelper.class.getSimpleName();

		private final HashMap<String, CharSequence> subject = new HashMap<String, CharSequence>();
		private final HashMap<String, CharSequence> text = new HashMap<String, CharSequence>();

		public RetainHelper() {}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps both maps alive while the activity is destroyed and
			// recreated for a configuration change.
			setRetainInstance(true);
		}

		/**
		 * Returns the fragment already registered under TAG, or adds a new one; the tag argument
		 * is not read.
		 */
		public static RetainHelper find(BaseActivity activity, String tag) {
			RetainHelper helper = null;
			FragmentManager fManager = activity.getSupportFragmentManager();
			helper = (RetainHelper) fManager.findFragmentByTag(TAG);
			if (helper == null) {
				helper = new RetainHelper();
				FragmentTransaction transaction = fManager.beginTransaction().add(helper, TAG);
				// From Honeycomb on the add is committed allowing state loss; on older versions it
				// is committed only while the activity is resumed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					transaction.commitAllowingStateLoss();
				} else {
					if (activity.isActivityResumed()) {
						transaction.commit();
					}
				}
				// Runs the queued add at once so a later findFragmentByTag sees the helper.
				fManager.executePendingTransactions();
			}
			return helper;
		}

		public CharSequence getSubject(String key) {
			return subject.get(key);
		}

		public void setSubject(String key, CharSequence subject) {
			this.subject.put(key, subject);
		}

		public CharSequence getText(String key) {
			return text.get(key);
		}

		public void setText(String key, CharSequence text) {
			this.text.put(key, text);
		}
	}

	public enum SenderType {
		SIMPLE,
		NORMAL,
		ADVANCED,
	}

	/**
	 * Maps each action to an index stored in the senderAction attribute, which
	 * WidgetUtil.readAttrValues uses to build the enabled list.
	 */
	public enum action implements WidgetUtil.AttrValue {
		SMILE(1), SEND(2), PHOTO(3);

		private final int attrIndex;

		action(int index) {
			this.attrIndex = index;
		}

		@Override
		public int getAttrIndex() {
			return attrIndex;
		}
	}

	private static final int PAYMENT_RETURN_CODE_MESSAGE = 1;

	public SenderSection(Context context) {
		this(context, null, 0);
	}

	public SenderSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
		initLayout(context);
	}

	public SenderSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		initLayout(context);
	}

	private void init(Context context, AttributeSet attrs) {
		readAttrs(attrs);
		// If attribute reading leaves the list null, every action is treated as enabled.
		if (availableActions == null) {
			availableActions = Arrays.asList(action.values());
		}
	}

	private void readAttrs(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Sender);
		try {
			// The stored integer indexes SenderType.values(), so 0, 1 and 2 select SIMPLE, NORMAL
			// and ADVANCED; SIMPLE is the default when the attribute is absent.
			int typeIndex = typedArray.getInt(R.styleable.Sender_type, SenderType.SIMPLE.ordinal());
			type = SenderType.values()[typeIndex];
			availableActions = WidgetUtil.readAttrValues(typedArray, R.styleable.Sender_senderAction, action.values());
			subjectHint = typedArray.getText(R.styleable.Sender_subjectHint);
			textHint = typedArray.getText(R.styleable.Sender_textHint);
			sendButtonText = typedArray.getText(R.styleable.Sender_sendButtonText);
			minTextEditHeight = typedArray.getDimensionPixelSize(R.styleable.Sender_editTextMinHeight, 0);
		} finally {
			typedArray.recycle();
		}
	}

	private void initLayout(Context context) {
		application = (DatingApplication) context.getApplicationContext();
		resourceManager = application.getResourceManager();
		paymentManager = application.getPaymentManager();
		// type is always set by readAttrs before this runs, so exactly one layout is inflated into
		// this view.
		switch (type) {
			case SIMPLE:
				inflate(context, R.layout.section_sender_simple, this);
				break;
			case NORMAL:
				inflate(context, R.layout.section_sender_normal, this);
				break;
			case ADVANCED:
				inflate(context, R.layout.section_sender_advanced, this);
				break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initUI();
	}

	/**
	 * The subject field may be missing from the inflated layout, in which case findViewById gives
	 * null and later code checks for it.
	 */
	private void initUI() {
		activity = (BaseActivity) getContext();
		inputSubjectField = (EditText) findViewById(R.id.sender_edit_subject);
		inputTextField = (EmojiEditText) findViewById(R.id.sender_edit_text);
		inputTextField.setMinHeight(minTextEditHeight);
		sendMessageBtn = findViewById(R.id.sender_send_message_button);
		sendMessageBtn.setTag(action.SEND);
		smilesBtn = (ImageButton) findViewById(R.id.sender_smiles_button);
		smilesBtn.setTag(action.SMILE);
		if (sendButtonText != null && sendMessageBtn instanceof Button) {
			((Button)sendMessageBtn).setText(sendButtonText);
		}
		inputTextField.setHint(textHint);

		// Listeners and the input service are skipped in the layout editor, so inputMethodManager
		// stays null there.
		if (!isInEditMode()) {
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			sendMessageBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String subject = null;
					if (inputSubjectField != null) {
						subject = inputSubjectField.getText().toString().trim();
					}
					// The button path sends trimmed emoji text and a trimmed subject, or a null
					// subject when there is no subject field.
					String message = inputTextField.getEmojiText().trim();
					if (senderClickListener != null) {
						senderClickListener.onSendClick(subject, message);
					}
				}
			});

			inputTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard send action passes the raw, untrimmed text and always a null
					// subject.
					if (EditorInfo.IME_ACTION_SEND == actionId) {
						String message = inputTextField.getText().toString();
						senderClickListener.onSendClick(null, message);
						return true;
					}
					return false;
				}
			});
		}
		// The smiles button is hidden first and shown only if SMILE is listed; the send button is
		// only ever made visible here, so without SEND it keeps its layout visibility. PHOTO
		// changes nothing.
		checkAvailableActions(this);

		rootLayout = (GestureDrawerLayout) activity.findViewById(R.id.activity_main_root);
		initSmiles();
	}

	private void checkAvailableActions(ViewGroup root) {
		this.smilesBtn.setVisibility(View.GONE);
		for (int i = 0; i < availableActions.size(); i++) {
			switch (availableActions.get(i)) {
				case SMILE:
					this.smilesBtn.setVisibility(View.VISIBLE);
					break;
				case SEND:
					this.sendMessageBtn.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		WidgetUtil.setViewGroupEnabled(this, isEnabled);
	}

	/**
	 * Hiding or removing this view also closes the soft keyboard for the text field.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility != View.VISIBLE) {
			inputMethodManager.hideSoftInputFromWindow(inputTextField.getWindowToken(), 0);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Method clears subject and text fields
	 */
	public void clear() {
		if (inputSubjectField != null) {
			inputSubjectField.setText((String) null);
		}
		inputTextField.setText((String) null);
	}

	public void appendText(String text) {
		inputTextField.append(text);
	}

	/**
	 * Queues one draft restore per call; removing the pending callback first keeps repeated calls
	 * from restoring twice.
	 */
	public void setSenderClickListener(SenderClickListener senderClickListener) {
		this.senderClickListener = senderClickListener;
		removeCallbacks(this.restoreState);
		post(this.restoreState);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchSaveInstanceState(container);
		final CharSequence subject;
		if (inputSubjectField != null) {
			subject = inputSubjectField.getText();
		} else {
			subject = null;
		}
		final CharSequence text;
		if (inputTextField != null) {
			text = inputTextField.getText();
		} else {
			text = null;
		}

		// Subject and text are the fields' live Editables. They and the key are captured now; while
		// the activity is resumed they are stored on a later message, otherwise (state saved for a
		// recreation, after pause) at once, so the retained helper holds them when it is kept.
		final String key = (senderClickListener != null) ? senderClickListener.getIdentifier() : null;
		Runnable storeState = new Runnable() {

			@Override
			public void run() {
				if (activity != null) {
					RetainHelper rHelper = RetainHelper.find(activity, null);
					rHelper.setSubject(key, subject);
					rHelper.setText(key, text);
				}
			}
		};
		if (activity != null && activity.isActivityResumed()) {
			post(storeState);
		} else {
			storeState.run();
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
	}

	/**
	 * Dropping the popup makes the next smiles click go through the first-open branch and build a
	 * new popup sized to the keyboard.
	 */
	public void onPause() {
		if (emotionsPopup != null) {
			emotionsPopup.dismiss();
			emotionsPopup = null;
			smilesBtn.setImageResource(R.drawable.button_chatroom_smile);
		}
	}

	public static interface SenderClickListener {
		String getIdentifier();

		void onSendClick(String subject, String text);
	}

	public static interface SendPhotoClickListener {
		void onSendPhotoPressed();

	}

	/**
	 * Method returns height of status bar
	 * 
	 * @return height of status bar
	 */
	public int getStatusBarHeight() {
		// Looks up the platform status_bar_height dimension; if it is not found, 0 is returned.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Initiates smiles actions
	 */
	private void initSmiles() {
		defaultSmilesWindowHeight = activity.getResources().getDimensionPixelSize(R.dimen.Sender_Section_SmileWindow_Height);
		// A QWERTY hardware keyboard switches the picker from a popup over the soft keyboard to an
		// inline pager.
		isHardwareKeyboard = (activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);

		if (!isHardwareKeyboard) {
			inputTextField.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSmiles();
				}
			});
		}

		inputTextField.setOnKeyBackPressedListener(new EmojiEditText.OnKeyBackPressedListener() {
			@Override
			public void pressed() {
				hideSmiles();
			}
		});

		smilesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// First open with a soft keyboard: focus the field, show the keyboard, then create
				// a popup at the bottom of the root layout with the measured keyboard height and
				// record that height.
				if (emotionsPopup == null && !isHardwareKeyboard) {
					inputTextField.requestFocus();
					showKeyboard();

					// Measured right after the show request, so the keyboard may not be on screen
					// yet; the global layout listener later corrects the height.
					currentKeyboardHeight = getKeyboardHeight();
					emojiViewPager = new EmojiViewPager(activity, inputTextField, 6, 7);
					emotionsPopup = new PopupWindow(rootLayout, LinearLayout.LayoutParams.MATCH_PARENT,
							currentKeyboardHeight, false);
					emotionsPopup.setContentView(emojiViewPager);
					emotionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

					prevKeyboardHeight = currentKeyboardHeight;

					emojiViewPager.setBackgroundColor(getContext().getResources().getColor(R.color.Communication_Smiles_BG));

					showSmiles();
				} else if (isHardwareKeyboard) {
					if (smilePagerHolder == null) {
						emojiViewPager = new EmojiViewPager(activity, inputTextField, 6, 7);
						smilePagerHolder = (LinearLayout) activity.findViewById(R.id.smile_pager_holder);
						smilePagerHolder.addView(emojiViewPager);
						emojiViewPager.getLayoutParams().height = defaultSmilesWindowHeight;
						emojiViewPager.setVisibility(View.GONE);
					}
					if (emojiViewPager.getVisibility() == View.VISIBLE) {
						hideSmiles();
					} else {
						showSmiles();
					}

				} else {
					// Popup already exists: hide its content if shown, otherwise bring back the
					// keyboard and show the content.
					if (emotionsPopup.getContentView().getVisibility() == View.VISIBLE) {
						hideSmiles();
					} else {
						showKeyboard();
						showSmiles();
					}
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		// rootLayout is found in initUI, so it must be set before the view is attached; the
		// listener is removed again on detach.
		super.onAttachedToWindow();
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WidgetUtil.removeGlobalLayoutListener(rootLayout, globalLayoutListener);
		RetainHelper helper = (RetainHelper) activity.getSupportFragmentManager().findFragmentByTag(TAG);
		if (helper != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(helper).commit();
		}
	}

	/**
	 * Keyboard height is root view height minus the visible frame and the status bar; e.g. 1920 −
	 * (1100 − 75) − 75 = 820 pixels.
	 */
	private int getKeyboardHeight() {
		Rect r = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(r);

		int screenHeight = rootLayout.getRootView().getHeight();
		// With no keyboard open the result is about 0 when the visible frame spans everything
		// below the status bar.
		return screenHeight - (r.bottom - r.top) - getStatusBarHeight();
	}

	private OnClickListener sendPhotoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sendPhotoClickListener != null) {
				sendPhotoClickListener.onSendPhotoPressed();
			}
		}
	};
	private SendPhotoClickListener sendPhotoClickListener;

	/**
	 * Runs on every layout pass but acts only when the measured height differs from the last one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			currentKeyboardHeight = getKeyboardHeight();
			if (prevKeyboardHeight != currentKeyboardHeight) {
				// Updated before the popup check, so a change seen while no popup exists is still
				// recorded.
				prevKeyboardHeight = currentKeyboardHeight;

				// keyboard height changed: re-create the smiles popup with the new height
				if (emotionsPopup != null) {
					emotionsPopup.setHeight(currentKeyboardHeight);
					emotionsPopup.dismiss();
					emotionsPopup = new PopupWindow(rootLayout, LinearLayout.LayoutParams.MATCH_PARENT, currentKeyboardHeight,
							false);
					emotionsPopup.setContentView(emojiViewPager);
					emotionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	};

	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(inputTextField, 0);
	}

	/**
	 * Hides only the popup content, not the popup window, so showSmiles can make it visible again;
	 * the button icon goes back to the smile image.
	 */
	public void hideSmiles() {
		if (isHardwareKeyboard) {
			if (emojiViewPager != null) {
				emojiViewPager.setVisibility(View.GONE);
			}
		} else if (emotionsPopup != null) {
			emotionsPopup.getContentView().setVisibility(View.GONE);
		}
		smilesBtn.setImageResource(R.drawable.button_chatroom_smile);
	}

	/**
	 * Assumes the hardware pager already exists; the smiles click handler creates it before
	 * calling here. The button icon switches to the keyboard image.
	 */
	private void showSmiles() {
		if (isHardwareKeyboard) {
			emojiViewPager.setVisibility(View.VISIBLE);
		} else if(emotionsPopup != null) {
			emotionsPopup.getContentView().setVisibility(View.VISIBLE);
		}
		smilesBtn.setImageResource(R.drawable.button_chatroom_keyboard);
	}
}
