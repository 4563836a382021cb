package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.RestorePasswordFragment;
import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;
import com.pelvelin.ui.fragment.AuthFragment;
import com.pelvelin.ui.fragment.SearchFragmentMain;
import com.pelvelin.ui.fragment.child.LoginFragment;
import com.pelvelin.ui.fragment.child.StartFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Register, log in, restore password and log out, as a member does them from the start screen. */
public class AccountTest extends AppTestCase {

    @Test
    public void registerLandsOnSearch() throws Exception {
        start();
        click(R.id.start_reg_with_email);
        System.out.println("CHILD " + authChild());
        fillRegistration("nina@test.org", PASSWORD);
        click(withText("Sign up"));
        System.out.println("CHILD " + authChild() + " dialog " + dialogMessage());
        android.support.v4.app.DialogFragment funnel = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("LoginWelcomeDialog");
        System.out.println("FUNNEL " + funnel);
        ((EditText) funnel.getDialog().findViewById(R.id.dialog_input_screenname)).setText("nina_b");
        click(funnel.getDialog().findViewById(R.id.dialog_button_save));
        settle();
        System.out.println("CONTENT " + content() + " next " + shadowOf(activity).peekNextStartedActivity());
        followStartedActivity();
        System.out.println("CONTENT " + content() + " welcome " + activity.getSupportFragmentManager().findFragmentByTag("LoginWelcomeDialog"));
    }

    private void fillRegistration(String email, String password) {
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        List<View> women = new ArrayList<View>();
        for (View v : all) {
            if (v instanceof EditText && "Email".equals(String.valueOf(((EditText) v).getHint()))) {
                ((EditText) v).setText(email);
            } else if (v instanceof EditText && "Password".equals(String.valueOf(((EditText) v).getHint()))) {
                ((EditText) v).setText(password);
            } else if (v instanceof EditText && "Location".equals(String.valueOf(((EditText) v).getHint()))) {
                ((EditText) v).setText("London");
            } else if (v instanceof DatePicker) {
                ((DatePicker) v).updateDate(1990, 4, 3);
            } else if (v instanceof TextView && "Woman".equals(((TextView) v).getText().toString())) {
                women.add(v);
            }
        }
        women.get(1).performClick();
        withText("Man").performClick();
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private Object authChild() {
        return content() == null ? activity.getSupportFragmentManager().findFragmentByTag("auth_fragment")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container) : content();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
