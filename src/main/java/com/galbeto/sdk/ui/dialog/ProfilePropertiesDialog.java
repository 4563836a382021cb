/*
 * Shows one profile property's values as a single or multiple choice list, preset from the
 * property's selected values. The choice mode and title go through the arguments bundle; the
 * property itself is held only in a field. A confirmed choice goes to propertyChosen, which writes
 * it into the property and sends the broadcast.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galbeto.sdk.model.GeneralProfileProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the member choose the value (or values) of one profile property. The choice is written
 * into the property's card and announced with the {@link #ACTION_PROPERTY_CALLBACK} broadcast.
 */
public class ProfilePropertiesDialog extends DialogFragment {

    public static final String ACTION_PROPERTY_CALLBACK =
            "com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog.ACTION_PROPERTY_CALLBACK";

    private static final String ARG_CHOICE_MODE = "choiceMode";
    private static final String ARG_TITLE = "titleResId";

    public enum ChoiceMode {
        /** One value; choosing it closes the dialog. */
        SINGLE,
        /** Several values, confirmed with the OK button. */
        MULTIPLE_EXTENDED
    }

    /**
     * Set only by newInstance and not restored from arguments.
     */
    private GeneralProfileProperty property;

    /**
     * @param titleResId string resource of the title, 0 for none
     */
    public static ProfilePropertiesDialog newInstance(GeneralProfileProperty property, ChoiceMode choiceMode, int titleResId) {
        ProfilePropertiesDialog dialog = new ProfilePropertiesDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_CHOICE_MODE, choiceMode.ordinal());
        args.putInt(ARG_TITLE, titleResId);
        dialog.setArguments(args);
        dialog.property = property;
        return dialog;
    }

    public static ProfilePropertiesDialog newInstance(GeneralProfileProperty property, int titleResId) {
        return newInstance(property, ChoiceMode.SINGLE, titleResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int titleResId = getArguments().getInt(ARG_TITLE);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        final List<String> values = property.getValues();
        // The array keeps the order of the values, so the indexes delivered by clicks map straight
        // back to values.
        final String[] items = values.toArray(new String[values.size()]);
        final List<String> selected = property.getSelectedValues();
        if (ChoiceMode.values()[getArguments().getInt(ARG_CHOICE_MODE)] == ChoiceMode.MULTIPLE_EXTENDED) {
            // Starts from the selected values and is updated in place by the listener, so OK reads
            // the member's current ticks. With values [A, B, C] and selected [B], it starts as
            // [false, true, false]; ticking C makes OK send [B, C].
            final boolean[] checked = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                checked[i] = selected.contains(items[i]);
            }
            builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> chosen = new ArrayList<String>();
                    for (int i = 0; i < items.length; i++) {
                        if (checked[i]) {
                            chosen.add(items[i]);
                        }
                    }
                    propertyChosen(chosen);
                }
            });
            // Cancel writes nothing, so the property keeps its previous selection.
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            // -1 means no row is preset. A selected value missing from the values also gives -1
            // through indexOf. Only the first selected value is used.
            int checkedItem = selected.isEmpty() ? -1 : values.indexOf(selected.get(0));
            builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> chosen = new ArrayList<String>();
                    chosen.add(items[which]);
                    propertyChosen(chosen);
                    // A single choice list does not close by itself, so the dialog is closed after
                    // the value is stored.
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    private void propertyChosen(List<String> chosen) {
        // Changes the property object in place; the broadcast carries no extras. setPackage limits
        // delivery to receivers in this app's package.
        property.setSelectedValues(chosen);
        Intent intent = new Intent(ACTION_PROPERTY_CALLBACK);
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }
}
