/*
 * A text field that redraws its unicode emoji as smile images after every edit and reports the
 * back key to a listener. All image spans are removed and rebuilt from the plain text on each
 * change. The text keeps the emoji characters, and the spans only change how they are drawn. In
 * the layout editor no watcher is added, since the application object is missing there.
 */
package com.galbeto.sdk.ui.widget.emojismile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galbeto.sdk.DatingApplication;

/**
 * An EditText that draws the known unicode emoji as smile pictures while the text is typed, and
 * reports the back key (so an open smile panel can close first).
 */
public class EmojiEditText extends EditText {

    public interface OnKeyBackPressedListener {
        void pressed();
    }

    private OnKeyBackPressedListener onKeyBackPressedListener;

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skipped in the layout editor, where the application cannot be cast.
        if (isInEditMode()) {
            return;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Run after each change, so pasted and typed emoji are both drawn.
                emotify(s);
            }
        });
    }

    /**
     * Old image spans are removed first, so spans left from edited or deleted emoji are not kept
     * or doubled.
     */
    private void emotify(Editable text) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }
        DatingApplication application = (DatingApplication) getContext().getApplicationContext();
        application.getResourceManager().emotifyUnicodeSpannable(getContext(), text);
    }

    /**
     * The text as the server takes it: smiles stay as their unicode emoji.
     */
    public String getEmojiText() {
        // toString() drops the image spans and keeps the emoji characters under them.
        return getText().toString();
    }

    public void setOnKeyBackPressedListener(OnKeyBackPressedListener listener) {
        this.onKeyBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener runs only on key release and before the keyboard handles it. The event is
        // still passed on, so the back key goes on working as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onKeyBackPressedListener != null) {
            onKeyBackPressedListener.pressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
