/*
 * Builds an alert dialog from a title, a message and a list of button types. newInstance stores
 * all three in the arguments bundle, with the buttons as enum ordinals. onCreateDialog maps each
 * ordinal back through ButtonType.values() and adds an OK or a Cancel button for it.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Message dialog with a title, a message and the buttons asked for. The positive button tells the
 * contract, if one is set; every button closes the dialog.
 */
public class DefaultDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTONS = "buttons";

    public interface DefaultDialogContract {
        /**
         * @param inputText text the member typed; null, as this dialog has no input field
         */
        void onPositiveButtonClicked(String inputText);
    }

    public enum ButtonType {
        POSITIVE,
        NEGATIVE
    }

    private DefaultDialogContract dialogContract;

    /**
     * @param title   may be null for no title
     * @param buttons the buttons to show
     */
    public static DefaultDialog newInstance(String title, String message, ButtonType[] buttons) {
        DefaultDialog dialog = new DefaultDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        // Stored as ordinals because a Bundle holds int arrays. The order of ButtonType's
        // constants must stay fixed for stored ordinals to map back. A null array throws
        // NullPointerException here.
        int[] ordinals = new int[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            ordinals[i] = buttons[i].ordinal();
        }
        args.putIntArray(ARG_BUTTONS, ordinals);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * @param contract told when the positive button is pressed; may be null
     */
    public void setDialogContract(DefaultDialogContract contract) {
        this.dialogContract = contract;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getString(ARG_MESSAGE));
        // An empty array gives a dialog with no buttons. A type listed twice sets the same builder
        // button twice, and the later setting replaces the earlier one.
        for (int ordinal : args.getIntArray(ARG_BUTTONS)) {
            switch (ButtonType.values()[ordinal]) {
                case POSITIVE:
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogContract != null) {
                                // Passes null because this dialog has no text field.
                                dialogContract.onPositiveButtonClicked(null);
                            }
                        }
                    });
                    break;
                case NEGATIVE:
                    // No listener: Cancel only closes the dialog.
                    builder.setNegativeButton(android.R.string.cancel, null);
                    break;
            }
        }
        return builder.create();
    }
}
