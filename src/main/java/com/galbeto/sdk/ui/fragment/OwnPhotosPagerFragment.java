/*
 * Shows the current user's own photos in a pager and lets the user make the selected photo the
 * main one or delete it. Menu items post action events that this fragment also receives; the
 * handlers send network requests for the photo at lastSelectedPosition, with deletion first
 * confirmed in a dialog. Results come back through onServerAction callbacks: on success the
 * main-photo cache is cleared and follow-up events are posted, and on failure processException
 * shows an error. A successful upload triggers a refetch of the current user, and the resulting
 * event refreshes the pager adapter and the menu.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventUserPhotoDeleted;
import com.galbeto.sdk.events.actions.BusEventActionPhotoRemove;
import com.galbeto.sdk.events.actions.BusEventActionPhotoSetAsMain;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.dialog.DefaultDialog;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.RemovePhotoAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

/**
 * Fragment shows photo pager of current user photos
 */

public class OwnPhotosPagerFragment extends UserPhotoPagerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An options menu is offered only when this fragment is the current content.
        if (needSetFragmentAsCurrentContent()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This fragment both posts and handles the photo action events, so they are received only
        // between onStart and onStop.
        getApplication().getEventBus().register(this,
                BusEventActionPhotoSetAsMain.class,
                BusEventActionPhotoRemove.class,
                BusEventUserPhotoDeleted.class,
                BusEventCurrentUserInfoReceived.class);

        getApplication().getNetworkManager().registerServerAction(
                this,
                RemovePhotoAction.class,
                ChangePrimaryPhotoAction.class,
                UploadPhotoAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_own_photos_pager;
    }

    @Override
    protected User getUserFromArguments() {
        return getApplication().getUserManager().getCurrentUser();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.user_profile_photos);
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu actions appear only with no bottom menu, a loaded user and at least one photo,
        // because both actions need a selected photo.
        if (needSetFragmentAsCurrentContent() && !hasBottomMenu() &&
                user != null && getUser().getPhotoEntries().size() > 0) {
            inflater.inflate(R.menu.menu_photo_action, menu);
        }
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_text;
    }

    @Override
    protected void trackScreenView() {
        getApplication().getGoogleAnalyticsManager().
                trackPageView(TrackingGTMManager.Pages.PROFILE_SELF_PHOTOS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ones not matched here.
        if (item.getItemId() == R.id.photo_action_set_main) {
            getApplication().getEventBus().post(new BusEventActionPhotoSetAsMain());
        } else if (item.getItemId() == R.id.photo_action_remove) {
            getApplication().getEventBus().post(new BusEventActionPhotoRemove());
        }
        return true;
    }

    public void onEvent(BusEventActionPhotoSetAsMain event) {
        // Acts on the photo currently selected in the pager.
        getApplication().getNetworkManager().requestPhotoMainUpdate(getUser().getPhotoEntries()
                .get(lastSelectedPosition));
    }

    public void onServerAction(ChangePrimaryPhotoAction action) {
        hideActionBarProgress();
        ServerResponse response = action.getResponse();
        // A null response or a non-success status is treated as failure.
        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            showMessage(R.string.photo_setted_as_main);
            getApplication().getUserManager().clearUserMainPhotoCache();
            getApplication().getEventBus().post(new BusEventMainPhotoChanged());
        } else {
            processException(action);
        }
    }

    public void onServerAction(RemovePhotoAction action) {
        hideActionBarProgress();
        ServerResponse response = action.getResponse();
        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            // The photo to remove is taken from the action's tag. The posted deletion event also
            // reaches this fragment, which then updates the counter and the menu.
            Photo photo = (Photo) action.getTag();
            getUser().getPhotoEntries().remove(photo);
            removePhotoFromPager(photo);
            getApplication().getEventBus().post(new BusEventUserPhotoDeleted());
            getApplication().getUserManager().clearUserMainPhotoCache();
            showMessage(R.string.photo_removed);
            processEmptyPhotosList();
        } else {
            processException(action);
        }
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
        photoAdapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    protected User getUser() {
        return getApplication().getUserManager().getCurrentUser();
    }

    private void processException(ServerAction<ServerResponse> action) {
        // Only unknown-host and socket exceptions show the connection dialog, and other exceptions
        // show nothing. Without an exception, the response's first meta message is shown.
        if (action.getException() != null) {
            if (action.getException() instanceof UnknownHostException
                    || action.getException() instanceof SocketException) {
                getApplication().getDialogHelper().showConnectionProblem(null);
            }
        } else {
            String message = action.getResponse().getMeta().getFirstMessage();
            showMessage(message);
        }
    }

    public void onEvent(final BusEventActionPhotoRemove  eventRemovePhoto) {
        String dialogMessage = getApplication().getResources().getString(R.string.remove_photo);
        getDialogHelper().showDefaultDialog(CONFIRM_DIALOG_FRAGMENT_TAG,
                new DefaultDialog.DefaultDialogContract() {
                    @Override
                    public void onPositiveButtonClicked(String value) {
                        // The size check skips a stale position; for example, with 2 photos and
                        // position 2, no request is sent.
                        if (getUser().getPhotoEntries().size() > lastSelectedPosition) {
                            showActionBarProgress(true);
                            getApplication().getNetworkManager().requestPhotoRemove(getUser().getPhotoEntries()
                                    .get(lastSelectedPosition));
                        }
                    }
                }, null, dialogMessage, new DefaultDialog.ButtonType[]{
                        DefaultDialog.ButtonType.POSITIVE, DefaultDialog.ButtonType.NEGATIVE});
    }

    @Override
    protected void init() {
        super.init();
        // The bottom menu is used instead of the options menu whenever the mediator allows it for
        // the photos pager.
        if (hasBottomMenu()) {
            getFragmentMediator().showBottomMenuOwnPhotosPager();
        }
    }

    @Override
    protected boolean hasBottomMenu() {
        return getFragmentMediator().isAllowedBottomMenu(BottomMenuUserPhotosPager.class);
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return true;
    }

    public void onEvent(BusEventUserPhotoDeleted event) {
        updateCounter();
        getActivity().supportInvalidateOptionsMenu();
    }

    public void onServerAction(UploadPhotoAction action) {
        // Only a successful upload refetches user info; its event then refreshes the adapter and
        // the menu.
        if (action.isSuccess()) {
            getApplication().getNetworkManager().requestCurrentUserInfo(false);
        }
    }
}
