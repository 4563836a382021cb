/*
 * A profile row showing a title and a value, with an edit button that slides in from the right
 * when the row is tapped. Tapping the button either turns the value into an inline text field
 * (EDITTEXT) or hands the click to an external listener (DIALOG). Rows coordinate through the
 * event bus: each tap posts an event, and every registered row that is editing inline tries to
 * commit its text. The slide is a ValueAnimator kept in the button's tag, and the divider moves by
 * the same delta as the button.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventEditableItemClick;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

public class EditableProfileItem extends RelativeLayout {

    protected TextView titleView;
    protected TextView valueView;
    protected PropertyEditText editValueView;
    private View containerView;
    private View editView;
    private View dividerView;

    /**
     * Must be set before the edit button is clicked: the click handler switches on it, and a null
     * value throws.
     */
    protected EditType editType;

    protected OnEditFinishedListener editFinishListener;
    protected View.OnClickListener externalEditClickListener;
    protected EventBus eventBus;

    /**
     * True while the inline text field replaces the value text.
     */
    protected boolean isInEditMode;

    /**
     * True only while the edit button sits fully on screen at translation 0.
     */
    protected boolean isEditVisible;

    public EditableProfileItem(Context context) {
        super(context);
        init();
    }

    public static interface OnEditFinishedListener {
        public void onEditFinished(String value);
    }

    public static enum EditType {
        EDITTEXT,
        DIALOG;
    }

    public void onItemClick() {
        eventBus.post(new BusEventEditableItemClick());
        // The running slide animator is stored in the button's tag, so taps during a slide are
        // ignored rather than starting a second slide.
        ValueAnimator animator = (ValueAnimator) editView.getTag();
        if (animator == null || !animator.isRunning()) {
            // Before the first slide the button is still at its 3000 px start offset; this pulls
            // it back to its own width so the slide starts just off the edge.
            checkEditViewPosition();
            toggleEditView();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach registers again; the first attach finds the
        // registration made in init.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this, BusEventEditableItemClick.class);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this, BusEventEditableItemClick.class);
    }

    protected void init() {
        DatingApplication application = (DatingApplication) getContext().getApplicationContext();
        eventBus = application.getEventBus();
        inflate(getContext(), R.layout.editable_profile_item, this);
        containerView = findViewById(R.id.editable_item_container);
        editView = findViewById(R.id.editable_item_button_edit);
        editView.setOnClickListener(editClickListener);
        editView.setClickable(false);
        titleView = (TextView) findViewById(R.id.editable_item_title);
        valueView = (TextView) findViewById(R.id.editable_item_value);
        editValueView = (PropertyEditText) findViewById(R.id.editable_item_edit_value);
        editValueView.setOnEditorActionListener(onEditListener);
        dividerView = findViewById(R.id.editable_item_divider);
        // The button's width is not known before layout, so a large offset hides it until
        // checkEditViewPosition can clamp it.
        setEditStartTranslation();
        eventBus.register(this, BusEventEditableItemClick.class);
    }

    public void onEvent(BusEventEditableItemClick event) {
        // Runs for taps on any row, this one included.
        tryToFinishEditing();
    }

    protected void tryToFinishEditing() {
        if(editType == EditType.EDITTEXT && isInEditMode) {
            performEditFinish();
        }
    }

    protected TextView.OnEditorActionListener onEditListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performEditFinish();
            }
            // Returns true for every action, so the editor consumes them all; only DONE commits.
            return true;
        }
    };

    protected void performEditFinish() {
        String editValue = editValueView.getText().toString();
        // Empty text commits nothing: the row stays in edit mode and the listener is not called.
        if (!TextUtils.isEmpty(editValue)) {
            setEditState(false);
            valueView.setText(editValue);
            setSoftKeyboardVisible(false);
            if(editFinishListener != null) {
                editFinishListener.onEditFinished(editValue);
            }
        }
    }

    protected void setEditState(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
        int editVisibility = isInEditMode ? VISIBLE : GONE;
        int valueVisibility = !isInEditMode ? VISIBLE : GONE;
        valueView.setVisibility(valueVisibility);
        editValueView.setVisibility(editVisibility);
        if(isInEditMode && editValueView.requestFocus()) {
            editValueView.selectAll();
            setSoftKeyboardVisible(true);
        }
        // Entering or leaving edit mode also slides the edit button away if it is showing.
        if(isEditVisible) {
            toggleEditView();
        }
    }

    protected void setSoftKeyboardVisible(boolean visibility) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(visibility) {
            // Showing toggles the input method with SHOW_FORCED, while hiding targets the edit
            // field's window token.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.hideSoftInputFromWindow(editValueView.getWindowToken(), 0);
        }
    }

    private void setEditStartTranslation() {
        ViewHelper.setTranslationX(editView, 3000);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // Fills the edit field too, so editing starts from the shown value.
        if(editValueView != null) {
            editValueView.setText(value);
        }
    }

    private void updateViewsPosition(float delta) {
        checkEditViewPosition();

        // Clamping keeps the button between 0 (fully shown) and its width (hidden), while the
        // divider moves with it, offset by minus that width. With a 120 px button, translation 0
        // puts the divider at -120, and translation 120 puts it at 0.
        float newEditViewTransX = ViewHelper.getTranslationX(editView) + delta;
        float newDividerViewTransX = ViewHelper.getTranslationX(dividerView) + delta;
        if(newEditViewTransX > editView.getWidth()) {
            newEditViewTransX = editView.getWidth();
            newDividerViewTransX = 0;
        } else if ( newEditViewTransX < 0 ) {
            newEditViewTransX = 0;
            newDividerViewTransX = -editView.getWidth();
        }

        ViewHelper.setTranslationX(editView, newEditViewTransX);
        ViewHelper.setTranslationX(dividerView, newDividerViewTransX);

        // Only the exact end position 0 counts as shown and makes the button clickable.
        if(newEditViewTransX == 0) {
            isEditVisible = true;
            editView.setClickable(true);
        } else {
            editView.setClickable(false);
            isEditVisible = false;
        }
    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animatedValue = (Float) animation.getAnimatedValue();
            // The animator yields absolute positions; turning them into a delta from the current
            // translation lets updateViewsPosition move the button and divider together. From 120
            // to an animated value of 90 gives -30.
            float delta = animatedValue - ViewHelper.getTranslationX(editView);
            updateViewsPosition(delta);
        }
    };

    private void animateEditView(float currentValue, int animatorTranslation) {
        ValueAnimator editSlideAnimator = ValueAnimator.ofFloat(currentValue, animatorTranslation);
        editView.setTag(editSlideAnimator);
        editSlideAnimator.addUpdateListener(animatorUpdateListener);
        editSlideAnimator.start();
    }

    private void checkEditViewPosition() {
        // With a 720 px container, a 3000 px translation lies beyond it and is reset to the
        // button's width, for example 120.
        if (ViewHelper.getTranslationX(editView) > containerView.getWidth()) {
            ViewHelper.setTranslationX(editView, editView.getWidth());
        }
    }

    protected void toggleEditView() {
        float currentValue = ViewHelper.getTranslationX(editView);
        int animatorTranslation;
        // Clickability is set for the target state at once; updateViewsPosition sets it again on
        // each frame.
        if (isEditVisible) {
            animatorTranslation = editView.getWidth();
            editView.setClickable(false);
        } else {
            animatorTranslation = 0;
            editView.setClickable(true);
        }
        animateEditView(currentValue, animatorTranslation);
    }

    private View.OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            eventBus.post(new BusEventEditableItemClick());
            // EDITTEXT opens inline editing; any other type calls the external listener and hides
            // the button.
            switch (editType) {
                case EDITTEXT:
                    setEditState(true);
                    break;

                default:
                    if(externalEditClickListener != null) {
                        externalEditClickListener.onClick(v);
                    }
                    if(isEditVisible) {
                        toggleEditView();
                    }
                    break;
            }
        }
    };

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public void setEditFinishListener(OnEditFinishedListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }

    public void setEditExternalClickListener(View.OnClickListener externalEditClickListener) {
        this.externalEditClickListener = externalEditClickListener;
    }
}
