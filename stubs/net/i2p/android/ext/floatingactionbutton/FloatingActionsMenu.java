// Stand-in for the floating action button library (the served 1.9.0 lacks createMainMenuButton and
// keeps init and the add-button colours private): a column of buttons under a main button that
// shows them on expand and hides them on collapse.
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    protected int mAddButtonColorNormal = 0xFF1E88E5;
    protected int mAddButtonColorPressed = 0xFF0D47A1;
    private FloatingActionButton mainButton;
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * attributeSet is ignored here, while the library reads the add-button colours from it.
     */
    protected void init(Context context, AttributeSet attributeSet) {
        setOrientation(VERTICAL);
        mainButton = createMainMenuButton(context);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(mainButton);
    }

    protected FloatingActionButton createMainMenuButton(Context context) {
        FloatingActionButton button = new FloatingActionButton(context);
        button.setColorNormal(mAddButtonColorNormal);
        button.setColorPressed(mAddButtonColorPressed);
        return button;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The main button goes below the buttons the layout declares.
        removeView(mainButton);
        addView(mainButton);
        showButtons(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            showButtons(false);
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            showButtons(true);
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    /**
     * Switches visibility at once, unlike the library, which animates the buttons in and out.
     */
    private void showButtons(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
