/*
 * Extends the base login form so the forgot-password text is underlined and opens password restore
 * when tapped.
 */
package com.pelvelin.ui.fragment.child;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.pelvelin.R;

public class LoginFragment extends com.galbeto.sdk.ui.fragment.child.LoginFragment {

    @Override
    public void initUI() {
        super.initUI();
        TextView passwordForgotten = (TextView) getView().findViewById(R.id.login_forgot_password);
        passwordForgotten.setOnClickListener(forgotPasswordClickListener);
        // setPaintFlags replaces the view's paint flags with the underline flag alone; it does not
        // add the flag to the existing ones.
        passwordForgotten.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showRestorePassword();
        }
    };
}
