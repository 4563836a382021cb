/*
 * Builds a horizontal pair of male and female radio buttons of equal width. It maps the checked
 * button to a Gender and back, and it checks male at the start.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;

/**
 * Two choices, male and female; exactly one is chosen (male until set otherwise).
 */
public class GenderSelector extends RadioGroup {

    private RadioButton maleButton;
    private RadioButton femaleButton;

    public GenderSelector(Context context) {
        super(context);
        init();
    }

    public GenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        maleButton = new RadioButton(getContext());
        // The group checks buttons by id, so each new button gets its own generated id.
        maleButton.setId(generateViewId());
        maleButton.setText(R.string.gender_male);
        femaleButton = new RadioButton(getContext());
        femaleButton.setId(generateViewId());
        femaleButton.setText(R.string.gender_female);
        // Zero width with weight 1 gives each button half of the row.
        addView(maleButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(femaleButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        check(maleButton.getId());
    }

    public void setGender(Gender gender) {
        // Every value other than FEMALE, null included, checks the male button.
        check(gender == Gender.FEMALE ? femaleButton.getId() : maleButton.getId());
    }

    public Gender getGender() {
        // Anything other than the female button being checked reads as MALE.
        return getCheckedRadioButtonId() == femaleButton.getId() ? Gender.FEMALE : Gender.MALE;
    }
}
