/*
 * Sets a text field to a single line with a Done keyboard action, which its editable profile row
 * takes as the end of editing.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The inline editor of an EditableProfileItem: one line whose keyboard action is "done", the
 * action the item takes as the end of editing.
 */
public class PropertyEditText extends EditText {

    public PropertyEditText(Context context) {
        super(context);
        init();
    }

    public PropertyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PropertyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        // A single-line field with the Done action sends that action in place of a new line, so
        // one editor callback ends the edit.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
