/*
 * Shows a date picker preset to the day of a given time, and reports the picked day, or a cancel,
 * to the contract passed to newInstance. The start time travels in the arguments bundle, but the
 * contract is held only in a field. Both buttons skip their call while that field is null.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Lets the member pick a date, starting from the one given, and tells the contract the choice.
 */
public class DatePickerDialog extends DialogFragment {

    private static final String ARG_TIME = "timeInMillis";

    public interface DatePickerContract {
        /**
         * @param timeInMillis the picked day, at midnight local time
         */
        void onPositiveButtonClicked(long timeInMillis);

        void onNegativeButtonClicked();
    }

    private DatePickerContract contract;

    public static DatePickerDialog newInstance(long timeInMillis, DatePickerContract contract) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_TIME, timeInMillis);
        dialog.setArguments(args);
        dialog.contract = contract;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Only the year, month and day of the given time are used; the time of day is dropped.
        calendar.setTimeInMillis(getArguments().getLong(ARG_TIME));
        final DatePicker datePicker = new DatePicker(getActivity());
        // No change listener is needed: the picker's values are read when OK is pressed. Calendar
        // and DatePicker both count months from zero, so the month passes through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (contract != null) {
                            Calendar picked = Calendar.getInstance();
                            // clear() zeroes every field, so no hours, minutes or milliseconds of
                            // the current time remain. Picking 5 March gives 5 March 00:00:00.000
                            // local time.
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            contract.onPositiveButtonClicked(picked.getTimeInMillis());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (contract != null) {
                            contract.onNegativeButtonClicked();
                        }
                    }
                })
                .create();
    }
}
