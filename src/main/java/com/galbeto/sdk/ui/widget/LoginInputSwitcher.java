/*
 * Login form with an email field and a phone field side by side, where the focused field widens
 * and the other shrinks to a minimum width. After the first layout, the widths are computed and a
 * field gets focus along with the keyboard. Each later focus change to the other field posts an
 * animation that swaps the widths; when it ends, it swaps the text colors and records the active
 * field. The first switch runs with zero duration and turns animation on for later ones. An
 * example phone code is written into an empty phone field once it becomes active.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class LoginInputSwitcher extends RelativeLayout implements View.OnFocusChangeListener {

    private EditText mailInput;
    private EditText phoneInput;
    private View separator;
    private String examplePhoneCode;

    private int fromWidth;
    private int toWidth;

    private EditText activeField;
    /**
     * Off until the first switch ends, so the initial width setup happens instantly.
     */
    protected boolean animationEnabled = false;

    private boolean firstAnimateMail = true;

    public LoginInputSwitcher(Context context){
        this(context, null);
    }

    public LoginInputSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LoginInputSwitcher(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context){
        inflate(context, R.layout.section_login_input, this);
        fromWidth = getResources().getDimensionPixelOffset(R.dimen.Widget_LoginSwitcher_MinWidth);
        mailInput = (EditText) findViewById(R.id.input_email);
        mailInput.setOnFocusChangeListener(this);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        phoneInput.setOnFocusChangeListener(this);
        separator = findViewById(R.id.separator);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Runs once, after the first layout, since it removes itself; the widths are only known from
     * then on.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View viewToFocus = firstAnimateMail ? mailInput : phoneInput;
            imm.showSoftInput(viewToFocus, 0);
            WidgetUtil.removeGlobalLayoutListener(LoginInputSwitcher.this, this);
            // The wide width fills the rest of the row: a 720 px switcher with a 200 px minimum
            // and a 2 px separator gives 518 px.
            toWidth = LoginInputSwitcher.this.getWidth() - fromWidth - separator.getWidth();
            if(firstAnimateMail) {
                mailInput.requestFocus();
            } else {
                phoneInput.requestFocus();
            }
        }
    };


    public void setMail(String mail){
        // Only the colors change; the widths and activeField stay as they are.
        switchColor(phoneInput, mailInput);
        mailInput.setText(mail);
    }

    public String getEmail() {
        return WidgetUtil.trimString(mailInput.getText().toString());
    }

    public void setPhone(String phone){
        switchColor(mailInput, phoneInput);
        phoneInput.setText(phone);
    }

    public String getPhone(){
        return WidgetUtil.trimString(phoneInput.getText().toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only when a field that is not already active gains focus, so refocusing the
        // active field does nothing.
        if(hasFocus && !v.equals(activeField)) {
            int vId = v.getId();
            if(vId == R.id.input_email){
                startAnimation(phoneInput, mailInput);
            }else if(vId == R.id.input_phone){
                startAnimation(mailInput, phoneInput);
            }
        }
    }

    private void startAnimation(EditText etFrom, EditText etTo) {
        startAnimation(etFrom, etTo, 300);
    }

    private void startAnimation(EditText etFrom, EditText etTo, int animationDurationMillis){
        // The first switch, which runs before any animation has ended, uses duration 0.
        animationDurationMillis = animationEnabled ? animationDurationMillis : 0;
        // Posted to the view's queue, so the animation starts after the current focus callback
        // returns.
        post(getAnimationRunnable(etFrom, etTo, animationDurationMillis));
    }

    protected void switchColor(EditText etFrom, EditText etTo){

        int color = getResources().getColor(R.color.Login_Input_TextColor_NotActive);
        int activeColor = getResources().getColor(R.color.Widget_TextView_Default_V2);

        etFrom.setTextColor(color);
        etFrom.setHintTextColor(color);

        etTo.setTextColor(activeColor);
        etTo.setHintTextColor(activeColor);
    }

    public void requestMailFocus(){
        mailInput.requestFocus();
    }

    public void requestPhoneFocus(){
        phoneInput.requestFocus();
    }

    private Runnable getAnimationRunnable(final EditText etFrom, final EditText etTo, final int animationDurationMillis){
        return new Runnable() {
            @Override
            public void run() {
                // Each animation starts from the fixed wide or narrow value, not from the field's
                // current width.
                ObjectAnimator animFrom = ObjectAnimator.ofInt(etFrom, "width", toWidth, fromWidth);
                ObjectAnimator animTo = ObjectAnimator.ofInt(etTo, "width",  fromWidth, toWidth);
                AnimatorSet set = new AnimatorSet();
                set.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switchColor(etFrom, etTo);
                        // activeField changes only here, at the end, so focus moving during an
                        // animation can start another switch.
                        activeField = etTo;
                        animationEnabled = true;
                        if(etTo.equals(phoneInput)) {
                            trySetExamplePhoneCode();
                        }
                    }
                });
                set.playTogether(animFrom, animTo);
                set.setDuration(animationDurationMillis);
                set.start();
            }
        };
    }

    private void trySetExamplePhoneCode() {
        // Fills only an empty field, and places the cursor after the code.
        if(!TextUtils.isEmpty(examplePhoneCode) && TextUtils.isEmpty(phoneInput.getText().toString())) {
            phoneInput.setText(examplePhoneCode);
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    public EditText getPhoneInput() {
        return phoneInput;
    }

    public EditText getActiveField() {
        return activeField;
    }

    public boolean isActiveMailField() {
        return mailInput.equals(activeField);
    }

    public void setExamplePhoneCode(String examplePhoneCode) {
        // An empty code is ignored and leaves any earlier one in place; if the phone field is not
        // focused, the code is written when the next switch to it ends.
        if(!TextUtils.isEmpty(examplePhoneCode)) {
            this.examplePhoneCode = examplePhoneCode;
            //if phone field is already focused and empty then user tried to register with phone so we need to set phone code
            if(phoneInput.isFocused()) {
                trySetExamplePhoneCode();
            }
        }
    }
}
