/*
 * Builds another member's profile view in code the first time initViews runs on a view, embeds the
 * photo pager as a child fragment, and fills the texts from the user's vCard on every call. The
 * wink and favourite callbacks mirror their state onto the profile bottom menu, and
 * setActionsAvailable shows or hides that menu. user, getFooterDummyHeight, showBottomMenu and the
 * state callbacks are inherited, and the base class decides when each is called.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ProfileProperty.PropertyType;
import com.galbeto.sdk.model.PropertyHelper;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.widget.UserBasicsSection;

/**
 * Profile of another member: the photo pager, screen name, age, place, description and the
 * profile properties, with the profile bottom menu (message, wink, favourite) while communication
 * with the member is allowed.
 */
public class UserProfileFragment extends BaseUserProfileFragment {

    private TextView nameView;
    private TextView detailsView;
    private TextView descriptionView;
    private TextView propertiesView;

    /**
     * Paired by index with PROPERTY_TYPES: the i-th label is printed before the i-th property
     * value, so both arrays must keep the same length and order.
     */
    private static final int[] PROPERTY_NAMES = {R.string.height, R.string.body, R.string.orientation,
            R.string.marital_status, R.string.smoke, R.string.drink, R.string.children};
    private static final PropertyType[] PROPERTY_TYPES = {PropertyType.ABOUT_HEIGHT, PropertyType.ABOUT_BUILD,
            PropertyType.ABOUT_ORIENTATION, PropertyType.ABOUT_FAMILY_STATUS, PropertyType.ABOUT_SMOKER,
            PropertyType.ABOUT_DRINK, PropertyType.ABOUT_CHILDREN};

    /**
     * The member's photos; the profile keeps its own bottom menu.
     */
    public static class ProfilePhotosFragment extends UserPhotoPagerFragment {
        /**
         * Empty override, so this embedded pager never runs the inherited hideBottomMenu.
         */
        @Override
        protected void hideBottomMenu() {
        }
    }

    @Override
    protected void initViews() {
        // Built again each time the view is, as after coming back from another screen.
        if (getView().findViewById(R.id.user_profile_photos_container) == null) {
            // The photos container's id marks whether this view is already built; its absence
            // means a fresh view, whose text view fields are then reassigned.
            ViewGroup root = (ViewGroup) getView();
            ScrollView scrollView = new ScrollView(getActivity());
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            // Extra bottom padding of getFooterDummyHeight lets the last text scroll past that
            // height at the foot of the view.
            content.setPadding(padding, padding, padding, padding + getFooterDummyHeight());
            nameView = new TextView(getActivity());
            nameView.setTextSize(22);
            detailsView = new TextView(getActivity());
            descriptionView = new TextView(getActivity());
            propertiesView = new TextView(getActivity());
            FrameLayout photos = new FrameLayout(getActivity());
            photos.setId(R.id.user_profile_photos_container);
            // The photo area is a fixed 280 dp high, which is 560 px at density 2.0.
            content.addView(photos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (280 * getResources().getDisplayMetrics().density)));
            content.addView(nameView);
            content.addView(detailsView);
            content.addView(descriptionView);
            content.addView(propertiesView);
            scrollView.addView(content);
            root.addView(scrollView);
            // After the view is rebuilt the child manager may already hold the pager for this
            // container id, so a new one is only added when there is none.
            if (getChildFragmentManager().findFragmentById(R.id.user_profile_photos_container) == null) {
                ProfilePhotosFragment photosFragment = new ProfilePhotosFragment();
                Bundle args = new Bundle();
                args.putParcelable(User.class.getName(), user);
                photosFragment.setArguments(args);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.user_profile_photos_container, photosFragment).commitAllowingStateLoss();
            }
        }
        // Runs on every call, so the texts follow the current user even when the views were kept;
        // user and its vCard must be non-null here.
        VCard vCard = user.getVCard();
        nameView.setText(vCard.getScreenName());
        detailsView.setText(UserBasicsSection.getDetails(vCard));
        descriptionView.setText(vCard.getDescription());
        StringBuilder properties = new StringBuilder();
        // One "label: value" line per property, with the not-given string standing in for missing
        // values; trim then drops the final newline.
        for (int i = 0; i < PROPERTY_TYPES.length; i++) {
            properties.append(getString(PROPERTY_NAMES[i])).append(": ").append(PropertyHelper.getOwnPropertyValue(
                    PROPERTY_TYPES[i], vCard, getString(R.string.self_profile_property_not_given))).append('\n');
        }
        propertiesView.setText(properties.toString().trim());
    }

    @Override
    protected void onWinkStateChanged(boolean isWink) {
        // The menu may not be present, so a missing one is simply skipped.
        BottomMenuUserProfile bottomMenu = getFragmentMediator().findBottomMenuUserProfile();
        if (bottomMenu != null) {
            bottomMenu.setWinkButtonState(isWink);
        }
    }

    @Override
    protected void onFavoriteStateChanged(boolean isFavorite) {
        // The inherited favourite handling runs first, then the menu button follows the new state.
        super.onFavoriteStateChanged(isFavorite);
        BottomMenuUserProfile bottomMenu = getFragmentMediator().findBottomMenuUserProfile();
        if (bottomMenu != null) {
            bottomMenu.setFavoritesButtonState(isFavorite);
        }
    }

    @Override
    protected void setActionsAvailable(boolean available) {
        // Shown through the inherited showBottomMenu, but hidden straight through the mediator.
        if (available) {
            showBottomMenu();
        } else {
            getFragmentMediator().hideBottomMenu();
        }
    }
}
