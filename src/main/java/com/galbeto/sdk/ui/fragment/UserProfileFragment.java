package com.galbeto.sdk.ui.fragment;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbeto.sdk.model.VCard;

/**
 * Profile of another member: screen name, age, place and description, with the profile bottom
 * menu (message, wink, favourite) while communication with the member is allowed.
 */
public class UserProfileFragment extends BaseUserProfileFragment {

    private TextView nameView;
    private TextView detailsView;
    private TextView descriptionView;

    @Override
    protected void initViews() {
        if (nameView == null) {
            ViewGroup root = (ViewGroup) getView();
            ScrollView scrollView = new ScrollView(getActivity());
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding + getFooterDummyHeight());
            nameView = new TextView(getActivity());
            nameView.setTextSize(22);
            detailsView = new TextView(getActivity());
            descriptionView = new TextView(getActivity());
            content.addView(nameView);
            content.addView(detailsView);
            content.addView(descriptionView);
            scrollView.addView(content);
            root.addView(scrollView);
        }
        VCard vCard = user.getVCard();
        nameView.setText(vCard.getScreenName());
        StringBuilder details = new StringBuilder();
        if (vCard.getAge() > 0) {
            details.append(vCard.getAge());
        }
        String place = vCard.getLocationString();
        if (!TextUtils.isEmpty(place)) {
            if (details.length() > 0) {
                details.append(", ");
            }
            details.append(place);
        }
        detailsView.setText(details);
        descriptionView.setText(vCard.getDescription());
    }

    @Override
    protected void onWinkStateChanged(boolean isWink) {
        BottomMenuUserProfile bottomMenu = getFragmentMediator().findBottomMenuUserProfile();
        if (bottomMenu != null) {
            bottomMenu.setWinkButtonState(isWink);
        }
    }

    @Override
    protected void onFavoriteStateChanged(boolean isFavorite) {
        super.onFavoriteStateChanged(isFavorite);
        BottomMenuUserProfile bottomMenu = getFragmentMediator().findBottomMenuUserProfile();
        if (bottomMenu != null) {
            bottomMenu.setFavoritesButtonState(isFavorite);
        }
    }

    @Override
    protected void setActionsAvailable(boolean available) {
        if (available) {
            showBottomMenu();
        } else {
            getFragmentMediator().hideBottomMenu();
        }
    }
}
