/*
 * Inflates a layout into itself and fills an icon, a title and an optional count badge from styled
 * attributes. The XML constructors read the attributes before inflating, because the layout id
 * comes from them, and leave finding the child views to onFinishInflate. The code-only constructor
 * calls initUI itself. In the layout editor the resource manager is never fetched and the child
 * views are never looked up or filled.
 */
package com.galbeto.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;

public class NavigationButton extends RelativeLayout {
	protected ImageView iconView;
	protected TextView titleView;
	protected TextView countView;

	/**
	 * Drawable resource id from the image attribute, or -1 when absent; only ids above zero show
	 * the icon.
	 */
	protected int iconId;
	protected int count;
	protected String label;

	/**
	 * Zero means no layout attribute was given, so getLayoutId falls back to the default layout.
	 */
	private int layoutId;
	private int textColorId;

	/**
	 * When false the count view stays gone, and setCount stores the number without touching the
	 * view.
	 */
	protected boolean isCountVisible = true;

	protected ResourceManager resourceManager;

	public NavigationButton(Context context) {
		super(context);
		initLayout(context);
		initManagers();
		// Built in code, so no onFinishInflate follows to find the child views.
		initUI();
	}

	public NavigationButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must run before initLayout, since getLayoutId reads the layout id that this fills in.
		readAttrs(attrs);
		initLayout(context);
		initManagers();
	}

	@SuppressLint("NewApi")
	public NavigationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttrs(attrs);
		initLayout(context);
		initManagers();
	}

	private void readAttrs(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.NavigationButton);
		try {
			iconId = ta.getResourceId(R.styleable.NavigationButton_image, -1);
			label = ta.getString(R.styleable.NavigationButton_label);
			isCountVisible = ta.getBoolean(
					R.styleable.NavigationButton_countVisible, true);
			layoutId = ta.getResourceId(R.styleable.NavigationButton_layout, 0);
			textColorId = ta.getResourceId(R.styleable.NavigationButton_textColor, 0);
		} finally {
			// Recycled in finally so the TypedArray is returned even if a lookup throws.
			ta.recycle();
		}
	}

	private void initLayout(Context context) {
		inflate(context, getLayoutId(), this);
	}

	protected int getLayoutId() {
		return layoutId != 0 ? layoutId : R.layout.button_navigation;
	}

	protected void initManagers() {
		// Editor previews have no DatingApplication, so resourceManager stays null there; initUI
		// skips its work under the same check.
		if (!isInEditMode()) {
			DatingApplication application = (DatingApplication) getContext()
					.getApplicationContext();
			resourceManager = application.getResourceManager();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initUI();
	}

	protected void initUI() {
		if (!isInEditMode()) {
			iconView = (ImageView) findViewById(R.id.navigation_button_image);
			titleView = (TextView) findViewById(R.id.navigation_button_label);
			countView = (TextView) findViewById(R.id.navigation_button_count);

			if (iconId > 0) {
				iconView.setImageDrawable(resourceManager
						.getDrawableById(iconId));
			}
			setLabel(label);
			// At this point count is still zero unless set earlier, so the badge normally starts
			// hidden.
			checkViewsVisibility();

			if(textColorId != 0){
				int color = getResources().getColor(textColorId);
				titleView.setTextColor(color);
			}
		}
	}

	protected void setLabel(String label) {
		titleView.setText(label);
	}
	
	protected void checkViewsVisibility() {
		iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
		// Only exactly zero hides the badge here; setCount also hides negative values.
		if (count == 0 || !isCountVisible) {
			countView.setVisibility(View.GONE);
		} else {
			countView.setVisibility(View.VISIBLE);
		}
	}

	public void setCount(int newCount) {
		this.count = newCount;

		if (isCountVisible) {
			if (count < 1) {
				countView.setVisibility(View.GONE);
			} else {
				countView.setVisibility(View.VISIBLE);
			}
			// Visibility is decided before clamping, and the clamp changes the stored count too:
			// 150 is kept and shown as 99.
			if (count > 99) {
				count = 99;
			}
			countView.setText(String.valueOf(count));
		}
	}

	public void setTitle(int resId) {
		// Takes a string resource id and replaces the label text set from attributes.
		titleView.setText(resId);
	}

	public void hideLabel() {
		titleView.setVisibility(View.GONE);
	}
}
