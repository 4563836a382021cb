/*
 * Builds the whole form in code inside a ScrollView and pre-fills it from getRegistrationData.
 * Submit reads the fields and checks them in order. If all checks pass, it sends a
 * RegistrationData through the network manager and keeps it in sentData. The answer reaches
 * onServerAction only while the fragment is started. On success the e-mail and password from
 * sentData become the login data, and a fresh load of the own profile is requested.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.ui.fragment.BaseRegistrationFragment;
import com.galbeto.sdk.util.CommonUtils;

import java.util.Calendar;

import tn.phoenix.api.actions.RegistrationAction;

/**
 * The registration form: e-mail, password, gender, whom the member looks for, birthday and
 * location. Data handed over in the arguments (for example from a social sign-in) fills it in.
 * A successful registration signs the member in; the auth screen then goes on as after a login.
 */
public class RegistrationFragment extends BaseRegistrationFragment {

    private DatingApplication application;
    private EditText emailInput;
    private EditText passwordInput;
    private RadioGroup genderGroup;
    private RadioGroup lookingForGroup;
    private DatePicker birthdayPicker;
    private EditText locationInput;
    /**
     * Set only when a request goes out. onServerAction reads the credentials from it.
     */
    private RegistrationData sentData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned here because onStart, submit and the server callback all need it.
        application = (DatingApplication) getActivity().getApplication();
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);

        emailInput = addInput(form, R.string.registration_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput = addInput(form, R.string.registration_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        genderGroup = addGenderGroup(form, R.string.registration_gender);
        lookingForGroup = addGenderGroup(form, R.string.registration_looking_for);
        addLabel(form, R.string.registration_birthday);
        birthdayPicker = new DatePicker(getActivity());
        form.addView(birthdayPicker);
        locationInput = addInput(form, R.string.registration_location, InputType.TYPE_CLASS_TEXT);

        Button submit = new Button(getActivity());
        submit.setText(R.string.registration_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRegister();
            }
        });
        form.addView(submit);

        // Pre-fill runs after every widget exists, because fillForm touches all of them.
        fillForm(getRegistrationData());
        // A ScrollView holds a single child, so the fields live in the inner LinearLayout.
        ScrollView root = new ScrollView(getActivity());
        root.addView(form);
        return root;
    }

    private void addLabel(LinearLayout form, int textId) {
        TextView label = new TextView(getActivity());
        label.setText(textId);
        form.addView(label);
    }

    private EditText addInput(LinearLayout form, int hintId, int inputType) {
        EditText input = new EditText(getActivity());
        input.setHint(hintId);
        input.setInputType(inputType);
        form.addView(input);
        return input;
    }

    private RadioGroup addGenderGroup(LinearLayout form, int labelId) {
        addLabel(form, labelId);
        RadioGroup group = new RadioGroup(getActivity());
        group.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton male = new RadioButton(getActivity());
        // Each button gets a fresh id because RadioGroup.check and getCheckedRadioButtonId work by
        // id. Both groups carry the same Gender tags, so lookups are always made within one group.
        male.setId(View.generateViewId());
        male.setText(R.string.gender_male);
        // The tag is the Gender this button stands for. checkGender finds buttons by it, and
        // getCheckedGender reads it back.
        male.setTag(Gender.MALE);
        RadioButton female = new RadioButton(getActivity());
        female.setId(View.generateViewId());
        female.setText(R.string.gender_female);
        female.setTag(Gender.FEMALE);
        group.addView(male);
        group.addView(female);
        form.addView(group);
        return group;
    }

    private void fillForm(RegistrationData data) {
        // Without handed-over data the form stays empty.
        if (data == null) {
            return;
        }
        emailInput.setText(data.getEmail());
        passwordInput.setText(data.getPassword());
        locationInput.setText(data.getLocation());
        checkGender(genderGroup, data.getGender());
        checkGender(lookingForGroup, data.getTargetGender());
        // A birthday time of 0 is taken as unset and leaves the picker on its own default date.
        if (data.getBirthdayTime() != 0) {
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(data.getBirthdayTime());
            // Calendar.MONTH is zero-based, like the picker's month, so it passes through
            // unchanged.
            birthdayPicker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void checkGender(RadioGroup group, Gender gender) {
        View button = group.findViewWithTag(gender);
        // Checks a button only when a gender was given and a button in this group carries it.
        // Otherwise the group keeps its current state.
        if (gender != null && button != null) {
            group.check(button.getId());
        }
    }

    private Gender getCheckedGender(RadioGroup group) {
        // With nothing checked the id is -1, no button matches, and null comes back.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked != null ? (Gender) checked.getTag() : null;
    }

    private void tryRegister() {
        // The e-mail is trimmed, but the password is taken exactly as typed, so spaces in it
        // count.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        Gender gender = getCheckedGender(genderGroup);
        Gender targetGender = getCheckedGender(lookingForGroup);
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes every field before the date is set, so the birthday is midnight of the
        // picked day. Year 1990, month 4, day 15 gives 15 May 1990 00:00 local time.
        birthday.clear();
        birthday.set(birthdayPicker.getYear(), birthdayPicker.getMonth(), birthdayPicker.getDayOfMonth());

        // Missing fields are reported before age, so a form lacking both gets only the fill-fields
        // message. Location is not required.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || gender == null || targetGender == null) {
            Toast.makeText(getActivity(), R.string.registration_fill_fields, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isBirthdayAllowed(birthday.getTimeInMillis())) {
            Toast.makeText(getActivity(), R.string.registration_too_young, Toast.LENGTH_SHORT).show();
        } else {
            sentData = new RegistrationData(email, null, null, password, birthday.getTimeInMillis(), gender, targetGender,
                    locationInput.getText().toString().trim());
            // Nothing is sent when a check fails, and sentData then keeps any earlier value.
            application.getNetworkManager().requestRegistration(sentData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerServerAction(this, RegistrationAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
    }

    public void onServerAction(RegistrationAction action) {
        if (action.isSuccess()) {
            // The member is signed in now; the auth screen goes on when the own profile arrives.
            application.getPreferenceManager().setIsNewRegistration(true);
            // The login data comes from what was sent, not from the fields, which may have been
            // edited since.
            application.getPreferenceManager().setLoginData(new LoginData(sentData.getEmail(), sentData.getEmail(), sentData.getPassword()));
            application.getNetworkManager().requestCurrentUserInfo(true);
        } else {
            // On failure the form keeps its contents for another try.
            application.getDialogHelper().showDefaultError();
        }
    }
}
