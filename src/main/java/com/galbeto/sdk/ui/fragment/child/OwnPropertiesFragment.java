/*
 * Builds an editable list of the logged-in user's own profile fields from a private VCard copy, so
 * edits land on that copy and not on the current user's card. Edits arrive through the description
 * editor callback, the birthday date-picker contract, a broadcast from the property dialog, and
 * onDescriptionChanged. Each accepted edit sets isChanged, and most of them rebuild the adapter's
 * rows through createItems. The broadcast receiver and the event-bus subscription are live only
 * between onStart and onStop. A current-user-info event reruns initListView, which proceeds only
 * when the user is logged in and creates the copy only once. Callers read isPropertiesChanged and
 * getUserVCardCopy to pick up the result.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.listener.PropertyOnClickListener;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.PropertyHelper;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.adapter.EditableItemsAdapter;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.galbeto.sdk.util.CommonUtils;
import com.galbeto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class OwnPropertiesFragment extends AbstractListFragment<EditableItem> {

    public static String TAG = OwnPropertiesFragment.class.getSimpleName();

    protected DatingApplication application;

    protected Resources resources;

    protected View headerView;

    protected VCard userVCardCopy;

    protected boolean isChanged;

    protected EditableItem createBirthdayItem() {
        String name = resources.getString(R.string.birth_date);
        String value;
        // A birth date of 0 counts as unset, so the row shows the not-given placeholder through
        // checkForEmpty("") instead of a formatted date.
        if (userVCardCopy.getBirthDate() == 0) {
            value = checkForEmpty("");
        } else {
            value = Utils.formatBirthdayTime(userVCardCopy.getBirthDate(), getActivity());
        }
        return new EditableItem(name, value, EditableProfileItem.EditType.DIALOG, birthdayClickListener);
    }

    protected EditableItem createDescriptionItem() {
        String name = resources.getString(R.string.description);
        String value = checkForEmpty(userVCardCopy.getDescription());
        return new EditableItem(name, value, EditableProfileItem.EditType.EDITTEXT, onDescriptionEditFinishedListener);
    }

    protected EditableItem createDialogItem(int nameRecourceId, ProfileProperty.PropertyType type) {
        String name = resources.getString(nameRecourceId);
        String value = getPropertyValue(type, userVCardCopy);
        // The click listener is single-choice (false) and holds the property resolved against the
        // copy when the row is built. A changed value only shows after the rows are rebuilt
        // through updateData.
        PropertyOnClickListener clickListener = getPropertyClickListener(type, userVCardCopy, false);
        return new EditableItem(name, value, EditableProfileItem.EditType.DIALOG, clickListener);
    }

    protected EditableItem createHeightItem() {
        return createDialogItem(R.string.height, ProfileProperty.PropertyType.ABOUT_HEIGHT);
    }

    protected EditableItem createBodyItem() {
        return createDialogItem(R.string.body, ProfileProperty.PropertyType.ABOUT_BUILD);
    }

    protected EditableItem createSexualOrientationItem() {
        return createDialogItem(R.string.orientation, ProfileProperty.PropertyType.ABOUT_ORIENTATION);
    }

    protected EditableItem createMaritalStatus() {
        return createDialogItem(R.string.marital_status, ProfileProperty.PropertyType.ABOUT_FAMILY_STATUS);
    }

    protected EditableItem createSmokeItem() {
        return createDialogItem(R.string.smoke, ProfileProperty.PropertyType.ABOUT_SMOKER);
    }

    protected EditableItem createDrinkItem() {
        return createDialogItem(R.string.drink, ProfileProperty.PropertyType.ABOUT_DRINK);
    }

    protected EditableItem createLocationItem() {
        String name = resources.getString(R.string.location);
        // The value is read from the live current user's card, not from userVCardCopy.
        String value = application.getUserManager().getCurrentUser().getVCard().getCity();
        return new EditableItem(name, value, EditableProfileItem.EditType.DIALOG, editLocationClickListener);
    }

    protected EditableItem createChildrenItem() {
        return createDialogItem(R.string.children, ProfileProperty.PropertyType.ABOUT_CHILDREN);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host application to be a DatingApplication. application and
        // resources are set here and used by every create*Item method, so rows can't be built
        // before attach.
        this.application = (DatingApplication) activity.getApplication();
        this.resources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_list, container, false);
    }

    /**
     * Creates a footer spacer as tall as the bottom menu when it is visible,
     * otherwise of zero height.
     *
     * @return View for ListView FooterView
     */

    protected View getFooterView() {
        Space view = new Space(application);
        boolean hasBottomMenu = application.getFragmentMediator().isBottomMenuVisible();
        // When the bottom menu is hidden the footer stays in the list but has zero height.
        int height = hasBottomMenu ? application.getFragmentMediator().getBottomMenuHeight() : 0;

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                height);

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is seeded with a fresh createItems list. Later refreshes go through
        // updateData, which casts adapter back to EditableItemsAdapter.
        return new EditableItemsAdapter(activity, createItems());
    }

    @Override
    protected void setListViewAdapter() {
        // Checking the header count keeps repeated calls from stacking duplicate headers.
        // headerView must be set through setHeaderView before this runs, or no header is added.
        if (getListView().getHeaderViewsCount() == 0 && headerView != null) {
            getListView().addHeaderView(headerView);
        }
        super.setListViewAdapter();
    }

    @Override
    protected void initListView() {
        boolean isUserLoggedIn = application.getNetworkManager().isLoggedIn();
        // When logged out nothing is built. The list then fills only when a later onEvent call
        // finds the user logged in.
        if (isUserLoggedIn) {
            // The copy is created only while it is null, so a repeated user-info event keeps any
            // unsaved edits already held in it.
            if (userVCardCopy == null) {
                initUserVCardCopy();
            }
            processInitListView();
        }
    }

    /**
     * Runs the base-class list initialization once the login check passes. Subclasses can override
     * it to change that step.
     */
    protected void processInitListView() {
        super.initListView();
    }

    @Override
    protected AdapterView.OnItemClickListener createOnListItemClickListener() {
        return itemClickListener;
    }

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The click is forwarded to the row view itself. Rows of any other view type are
            // ignored.
            if (view instanceof EditableProfileItem) {
                ((EditableProfileItem) view).onItemClick();
            }
        }
    };

    private PropertyOnClickListener getPropertyClickListener(ProfileProperty.PropertyType property, VCard vCard,
            boolean isMultyChoice) {
        ProfileProperty profileProperty = PropertyHelper.getProperty(property, vCard);
        return new PropertyOnClickListener(getActivity(), profileProperty, isMultyChoice);
    }

    protected String getPropertyValue(ProfileProperty.PropertyType property, VCard vCard) {
        return PropertyHelper.getOwnPropertyValue(property, vCard,
                resources.getString(R.string.self_profile_property_not_given));
    }

    /**
     * Updates the copy and the changed flag but does not rebuild the list, unlike
     * onDescriptionChanged.
     */
    protected EditableProfileItem.OnEditFinishedListener onDescriptionEditFinishedListener = new EditableProfileItem.OnEditFinishedListener() {
        @Override
        public void onEditFinished(String value) {
            trackClickAction(TrackingGTMManager.Label.DESCRIPTION_BUTTON);
            userVCardCopy.setDescription(value);
            isChanged = true;
        }
    };

    private View.OnClickListener editLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.getDialogHelper().showEditLocationDialog();
        }
    };

    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackClickAction(TrackingGTMManager.Label.BIRTH_DATE_BUTTON);
            application.getDialogHelper()
                    .showDatePicker(userVCardCopy.getBirthDate(), datePickerContract);
        }

        // The picker starts at the copy's current birth date. The value is written only from the
        // positive-button path below.
        DatePickerDialog.DatePickerContract datePickerContract = new DatePickerDialog.DatePickerContract() {
            @Override
            public void onPositiveButtonClicked(long timeInMillis) {
                boolean birthdayAllowed = CommonUtils.isBirthdayAllowed(timeInMillis);
                // A rejected date leaves both the copy and isChanged untouched and only shows a
                // short toast.
                if (birthdayAllowed) {
                    userVCardCopy.setBirthDate(timeInMillis);
                    isChanged = true;
                    updateData();
                } else {
                    showMessage(R.string.birth_date_not_allowed);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
    };

    private void showMessage(int stringId) {
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
    }

    protected String checkForEmpty(String value) {
        String defaultValue = resources.getString(R.string.self_profile_property_not_given);
        value = PropertyHelper.checkForEmpty(value, defaultValue);
        return value;
    }

    @Override
    public void onStart() {
        // Registration here pairs with the unregister in onStop, so broadcasts are only handled
        // while the fragment is started.
        getActivity().registerReceiver(propertyReceiver, new IntentFilter(
                ProfilePropertiesDialog.ACTION_PROPERTY_CALLBACK));
        super.onStart();
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(propertyReceiver);
        super.onStop();
        application.getEventBus().unregister(this);
    }

    private BroadcastReceiver propertyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read. The rows are rebuilt from userVCardCopy, so the
            // new value has to be in the copy already for it to appear.
            updateData();
            isChanged = true;
        }
    };

    /**
     * Replaces every row with a freshly built list, relying on createAdapter having produced an
     * EditableItemsAdapter.
     */
    protected void updateData() {
        ((EditableItemsAdapter) adapter).updateData(createItems());
    }

    @Override
    protected List<EditableItem> createItems() {
        // Insertion order is display order. addEditableItem drops nulls, so an overriding
        // create*Item method can return null to hide its row.
        List<EditableItem> result = new ArrayList<EditableItem>();
        addEditableItem(result, createDescriptionItem());
        addEditableItem(result, createBirthdayItem());
        addEditableItem(result, createHeightItem());
        addEditableItem(result, createBodyItem());
        addEditableItem(result, createSexualOrientationItem());
        addEditableItem(result, createMaritalStatus());
        addEditableItem(result, createSmokeItem());
        addEditableItem(result, createDrinkItem());
        addEditableItem(result, createChildrenItem());
        return result;
    }

    protected void addEditableItem(List<EditableItem> result, EditableItem item) {
        if (item != null) {
            result.add(item);
        }
    }

    protected void trackClickAction(TrackingGTMManager.Label label) {
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.SELF_PROFILE,
                TrackingGTMManager.Action.CLICK, label);

    }

    /**
     * Becomes true after any accepted edit and is never reset in this class.
     */
    public boolean isPropertiesChanged() {
        return isChanged;
    }

    public VCard getUserVCardCopy() {
        return userVCardCopy;
    }

    // Invoked by the event bus
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        // Reruns initialization so the list appears once user info arrives for a logged-in user.
        // Any existing copy is kept.
        initListView();
    }

    private void initUserVCardCopy() {
        // The copy is built from the current user's card through the VCard constructor. All
        // setters in this class act on this new object.
        userVCardCopy = new VCard(userManager.getCurrentUser().getVCard());
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Entry point for description changes made outside the list. Unlike the edit listener, it
     * rebuilds the rows and records no tracking event.
     */
    public void onDescriptionChanged(String description) {
        userVCardCopy.setDescription(description);
        isChanged = true;
        updateData();
    }

}
