/*
 * Builds in code a row of two equal-width buttons and posts a set-as-main or remove event when one
 * is tapped. The events are created with no arguments, so this menu does not decide which photo is
 * meant.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventActionPhotoRemove;
import com.galbeto.sdk.events.actions.BusEventActionPhotoSetAsMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the own photo pager: set the shown photo as main, or remove it.
 */
public class BottomMenuUserPhotosPager extends BaseBottomMenuFragment {

    private Button setMainButton;
    private Button removeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        setMainButton = new Button(getActivity());
        setMainButton.setText(R.string.bottom_menu_set_main_photo);
        removeButton = new Button(getActivity());
        removeButton.setText(R.string.bottom_menu_remove_photo);
        // A width of 0 with weight 1 splits the row evenly between the two buttons.
        root.addView(setMainButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(removeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return root;
    }

    @Override
    protected void initUI() {
        // The listeners are attached here rather than in onCreateView, so taps do nothing until
        // initUI has run.
        setMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new BusEventActionPhotoSetAsMain());
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new BusEventActionPhotoRemove());
            }
        });
    }

    @Override
    protected List<View> getMenuViews() {
        // The list holds the buttons created in onCreateView; before onCreateView runs, both
        // entries are null.
        List<View> views = new ArrayList<View>();
        views.add(setMainButton);
        views.add(removeButton);
        return views;
    }
}
