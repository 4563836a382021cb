/*
 * Hosts the own-properties child fragment under a tag, with a photos button as its header that
 * opens the own photos through the mediator. On pause, if the child reports changed properties,
 * its vCard copy is turned into a string map and sent as a profile edit. The current user info is
 * then requested again.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.fragment.child.OwnPropertiesFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Own profile screen (left menu PROFILE): the member's own profile properties, editable, under a
 * button to the own photos. Changed properties are sent to the server when the screen is left.
 */
public class OwnProfileFragment extends SingleChildContentFragment {

    private static final String CHILD_TAG = "OwnProfileFragment_child";

    public OwnProfileFragment() {
        // The tag lets onPause find the child again through the fragment manager.
        super(CHILD_TAG);
    }

    @Override
    protected Fragment createChildFragment() {
        OwnPropertiesFragment child = new OwnPropertiesFragment();
        Button photos = new Button(getActivity());
        photos.setText(R.string.user_profile_photos);
        photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentMediator().showOwnPhotos();
            }
        });
        child.setHeaderView(photos);
        return child;
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment child = fragmentManager.findFragmentByTag(CHILD_TAG);
        // The instanceof check also covers a missing child, since null is never an instance of any
        // type.
        if (child instanceof OwnPropertiesFragment && ((OwnPropertiesFragment) child).isPropertiesChanged()) {
            VCard card = ((OwnPropertiesFragment) child).getUserVCardCopy();
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("description", card.getDescription());
            fields.put("birthday", String.valueOf(card.getBirthDate()));
            // Only properties that have a value are sent, each under its enum constant name;
            // properties the card lacks are left out of the map.
            for (ProfileProperty.PropertyType type : ProfileProperty.PropertyType.values()) {
                if (card.getProperty(type) != null) {
                    fields.put(type.name(), card.getProperty(type));
                }
            }
            getApplication().getNetworkManager().requestEditProfile(fields);
            // The profile read after the change brings the stored values to the current user.
            getApplication().getNetworkManager().requestCurrentUserInfo(false);
        }
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_profile);
    }
}
