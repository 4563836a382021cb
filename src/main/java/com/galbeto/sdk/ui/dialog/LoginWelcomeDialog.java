/*
 * Dialog that shows the user's screen name and postcode in editable fields and passes the edited
 * values to a WelcomeDialogContract when Save is pressed. newInstance puts the user in the
 * arguments. onCreate reads the user from the saved state when there is one, and from the
 * arguments otherwise. onSaveInstanceState writes it back under the same key. The views are looked
 * up and filled in onActivityCreated, after onCreateView has inflated the layout.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

public class LoginWelcomeDialog extends DialogFragment implements View.OnClickListener {

	private EditText loginInput;
	private EditText postCodeInput;
	private Button saveButton;

	/**
	 * Set only through the private constructor or setDialogContract, and kept in neither the
	 * arguments nor the saved state. After the framework recreates the dialog with the public
	 * constructor, it stays null until setDialogContract is called, and onClick does nothing until
	 * then.
	 */
	private WelcomeDialogContract contract;
	private User currentUser;

	public static LoginWelcomeDialog newInstance(User currentUser, WelcomeDialogContract contract) {
		Bundle extras = new Bundle();
		extras.putParcelable(User.class.getName(), currentUser);
		LoginWelcomeDialog dialog = new LoginWelcomeDialog(contract);
		dialog.setArguments(extras);
		return dialog;
	}

	public LoginWelcomeDialog() {
	}

	private LoginWelcomeDialog(WelcomeDialogContract contract) {
		this.contract = contract;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both bundles hold the user under the User class name key, so either source fills
		// currentUser the same way.
		initCurrentUser(savedInstanceState == null ? getArguments() : savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Dialog);
		super.onCreate(savedInstanceState);
	}

	private void initCurrentUser(Bundle savedInstanceState) {
		currentUser = savedInstanceState.getParcelable(User.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_login_welcome, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getDialog().setCanceledOnTouchOutside(true);
		initUI();
		fillData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initUI() {
		loginInput = (EditText) findViewById(R.id.dialog_input_screenname);
		postCodeInput = (EditText) findViewById(R.id.dialog_input_zip);
		saveButton = (Button) findViewById(R.id.dialog_button_save);
	}

	private void fillData() {
		loginInput.setText(currentUser.getVCard().getScreenName());
		postCodeInput.setText(currentUser.getVCard().getPostcode());
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(User.class.getName(), currentUser);
		super.onSaveInstanceState(outState);
	}

	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onClick(View v) {
		// Only the Save button is handled, and only when a contract is set; the field text is
		// passed as typed, even if empty.
		if (v.getId() == R.id.dialog_button_save && contract != null) {
			contract.onSaveButtonClicked(loginInput.getText().toString(), postCodeInput.getText().toString());
		}
	}

	public void setDialogContract(WelcomeDialogContract contract) {
		this.contract = contract;
	}

	public interface WelcomeDialogContract {
		void onSaveButtonClicked(String screenName, String zip);
	}
}
