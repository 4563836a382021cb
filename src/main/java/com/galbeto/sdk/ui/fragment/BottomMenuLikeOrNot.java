/*
 * Bottom menu with profile, like and skip buttons. Each click logs an analytics event and then
 * posts a matching action event on the bus for whichever screen handles like-or-not. initUI finds
 * the buttons in the inflated layout, attaches the listeners and hides labels when a resource flag
 * asks for it. getMenuViews gives the base class the buttons in a fixed order. Subclasses may
 * override initProfileButton and shouldHideLabels.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventActionLike;
import com.galbeto.sdk.events.actions.BusEventActionProfile;
import com.galbeto.sdk.events.actions.BusEventActionSkip;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuLikeOrNot extends BaseBottomMenuFragment {

    /**
     * Created in onCreate and filled lazily by getMenuViews.
     */
    private List<View> menuItems;
    private NavigationButton profileButton;
    private NavigationButton likeButton;
    private NavigationButton skipButton;

    private View.OnClickListener profileButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsManager.trackEvent(
                    TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE,
                    TrackingGTMManager.Action.CLICK,
                    TrackingGTMManager.Label.LIKE_OR_NOT_PROFILE_BUTTON);
            eventBus.post(new BusEventActionProfile());
        }
    };

    private View.OnClickListener likeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsManager.trackEvent(
                    TrackingGTMManager.Category.BOTTOM_MENU_LIKE,
                    TrackingGTMManager.Action.CLICK,
                    TrackingGTMManager.Label.LIKE_BUTTON);
            eventBus.post(new BusEventActionLike());
        }
    };

    private View.OnClickListener skipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsManager.trackEvent(
                    TrackingGTMManager.Category.BOTTOM_MENU_SKIP_PROFILE,
                    TrackingGTMManager.Action.CLICK,
                    TrackingGTMManager.Label.SKIP_BUTTON);
            eventBus.post(new BusEventActionSkip());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItems = new ArrayList<View>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_menu_like_or_not, container, false);
    }

    @Override
    protected void initUI() {
        // initProfileButton can be overridden; the null check below lets an override leave
        // profileButton unset.
        initProfileButton();
        likeButton = (NavigationButton) getView()
                .findViewById(R.id.like_or_not_button_like);
        likeButton
                .setOnClickListener(likeButtonClickListener);
        skipButton = (NavigationButton) getView()
                .findViewById(R.id.like_or_not_button_skip);
        skipButton
                .setOnClickListener(skipButtonClickListener);
        // Labels are hidden when the like_or_not_hide_menu_labels resource is true.
        if (shouldHideLabels()) {
            if (profileButton != null) {
                profileButton.hideLabel();
            }
            likeButton.hideLabel();
            skipButton.hideLabel();
        }
    }

    protected void initProfileButton() {
        profileButton = (NavigationButton) getView()
                .findViewById(R.id.like_or_not_button_profile);
        profileButton.setOnClickListener(profileButtonClickListener);
    }

    protected boolean shouldHideLabels() {
        return getResources().getBoolean(R.bool.like_or_not_hide_menu_labels);
    }

    @Override
    protected List<View> getMenuViews() {
        // Filled only on the first call, in the order like, profile if present, skip; later calls
        // return the same list. It expects initUI to have run first, because the buttons are read
        // at that moment and the list is not rebuilt.
        if (menuItems.size() == 0){
            menuItems.add(likeButton);
            if(profileButton != null){
                menuItems.add(profileButton);
            }
            menuItems.add(skipButton);
        }
        return menuItems;
    }

}
