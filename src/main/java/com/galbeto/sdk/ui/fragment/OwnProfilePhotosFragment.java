package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventBottomMenuCreated;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFacebookPhotosDownloaded;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventUserInfoChanged;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.MediaHelper;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

/**
 * Shows the current user's photos, which are placed in a SquareUserPhotoGridFragment.
 */
public class OwnProfilePhotosFragment extends BaseContentFragment {

    public static final String EXTRA_KEY_SHOW_UPLOAD_DIALOG = "extra_key_show_upload_dialog";

    /**
     * Tag of this fragment
     */
    private final String FRAGMENT_TAG = "own_profile_photos_fragment";

    /**
     * ID of the pending message that need to display on ui
     */
    private int pendingMessageId;

    /**
     * Holds the arguments of an onActivityResult() that arrived while no activity or context was
     * attached, so it can be replayed from onResume().
     */
    private class OnActivityPendingResult {
        int requestCode;
        int resultCode;
        Intent data;

        private OnActivityPendingResult(final int requestCode, final int resultCode, final Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Pending onActivityResult() that need to process in onResume().
     */
    private OnActivityPendingResult onActivityPendingResult;

    /*
    *  SquareUserPhotoGridFragment that containing view with User's photos
    * */
    protected SquareUserPhotoGridFragment photosFragment;

    /**
     * Entity of User class that currently logged in
     */
    protected User user;

    protected List<Photo> photoEntries;

    /**
     * Flag indicates that the user already had photos when the fragment was initialized.
     */
    private boolean photoEntriesReceived;

    /**
     * Flag indicates that progress has to be shown again when the fragment starts.
     */
    private boolean isNeedToShowProgress;

    /**
     * Flag indicates that photo upload is in progress, so the progress is not hidden until the server responds.
     */
    private boolean photoUploadInProgress;

    /**
     * Flag indicates that need to show upload dialog.
     */
    private boolean showUploadDialog;

    /**
     * Flag indicates that argumetns are already read and saved to field.
     */
    private boolean isArgumentsRead;

    /**
     * View that show when User haven't added photos yet
     */
    protected View emptyView;

    /* (non-Javadoc)
     * @see com.galbeto.sdk.ui.fragment.BaseContentFragment#getTagForFragment()
     */
    @Override
    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    /*
    * Init entity of User
    * */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init() looks up the empty view through getView(), so it runs only after the layout is
        // injected.
        super.onActivityCreated(savedInstanceState);
        injectViewById(getLayoutId());
        setHasOptionsMenu(true);
        init();
        if (needToShowBottomMenuUploadPhotos()) {
            fragmentMediator.showBottomMenuUserPhotos();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_own_profile_photos;
    }

    protected boolean needToShowBottomMenuUploadPhotos() {
        return true;
    }

    /**
     * Process pending onActivityResult() if it isn't null.
     *
     * @see {@link #onActivityPendingResult }
     */
    private void processPendingOnActivityResult() {
        // Replays the stored result through the context overload. That call clears the field once
        // it is handled, or stores it again if there is still no activity.
        if (onActivityPendingResult != null) {
            onActivityResult(onActivityPendingResult.requestCode, onActivityPendingResult.resultCode, onActivityPendingResult.data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // in case progressbar had been hidden before fragment return to foreground
        if (isNeedToShowProgress) {
            setInProgressState(true);
            isNeedToShowProgress = false;
        }
        //display message after activity result
        if (pendingMessageId != 0) {
            showMessage(pendingMessageId);
            pendingMessageId = 0;
        }
        // These registrations are undone in onStop(), so events and server responses reach this
        // fragment only between onStart() and onStop().
        getApplication().getEventBus().register(
                this,
                BusEventUploadPhotoCamera.class,
                BusEventUploadPhotoGallery.class,
                BusEventUploadPhotoFacebook.class,
                BusEventUserInfoChanged.class,
                BusEventBottomMenuCreated.class,
                BusEventGestureDetected.class,
                BusEventFacebookPhotosDownloaded.class
        );
        getApplication().getNetworkManager().registerServerAction(this, UploadPhotoAction.class, ProfileAction.class);

        getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.PROFILE_SELF_PHOTOS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // process pending onActivityResult() if it exists
        processPendingOnActivityResult();
    }

    /**
     * The upload flag is cleared first. Otherwise setInProgressState(false) would be ignored and
     * the spinner would stay.
     */
    public void onServerAction(UploadPhotoAction action) {
        photoUploadInProgress = false;
        setInProgressState(false);
        ServerResponse<Photo> response = action.getResponse();
        if (action.isSuccess()) {
            // On success the profile is reloaded, which shows progress again until the
            // ProfileAction response arrives.
            getDialogHelper().showDefaultDialog(null, null, getString(R.string.facebook_upload_success));
            loadUserProfile();
        } else if (action.getException() != null) {
            // Only host and socket failures show a dialog. Any other exception ends the upload
            // without a message.
            if (action.getException() instanceof UnknownHostException || action.getException() instanceof SocketException) {
                getApplication().getDialogHelper().showConnectionProblem(null);
            }
        } else {
            // Neither success nor exception, so the server's first meta message is shown.
            String firstMessage = response.getMeta().getFirstMessage();
            showMessage(firstMessage);
        }
    }

    /**
     * Progress is hidden for every profile response. Only responses with an empty user id replace
     * the current user and refresh the grid.
     */
    public void onServerAction(ProfileAction action) {
        setInProgressState(false);
        if (action.isSuccess() && TextUtils.isEmpty(action.getUserId())) {
            getApplication().getUserManager().setCurrentUser(action.getResponse().getData());
            photoEntries = getApplication().getUserManager().getCurrentUser().getPhotoEntries();
            refreshPhotoList();
        }
    }

    protected void loadUserProfile() {
        setInProgressState(true);
        getApplication().getNetworkManager().requestCurrentUserInfo(false);
    }

    /*
    * (non-Javadoc)
    * Return title for fragment
    * */
    @Override
    public String getTitle() {
        return getResources().getString(R.string.user_profile_photos);
    }


    /**
     * The current user must already be set and have a non-null photo list, since size() is called
     * on it directly.
     */
    protected void init() {
        user = getApplication().getUserManager().getCurrentUser();
        photoEntries = user.getPhotoEntries();
        // Set once the cached user's photo list is read. Later reloads change photoEntries only.
        photoEntriesReceived = photoEntries != null;
        if (needSetFragmentAsCurrentContent()) {
            loadUserProfile();
        }

        initPhotosView();
        // The arguments are read only once, and the flag is cleared after the dialog is shown, so
        // a second init() does not show the upload dialog again.
        if (!isArgumentsRead && getArguments() != null) {
            showUploadDialog = getArguments().getBoolean(EXTRA_KEY_SHOW_UPLOAD_DIALOG, false);
            isArgumentsRead = true;
        }
        if (showUploadDialog) {
            showUploadDialog();
            showUploadDialog = false;
        }

        initEmptyView();
        setEmptyViewVisible(photoEntries.isEmpty());
    }

    protected void initPhotosView() {
        photosFragment = createPhotosFragment();
        photosFragment.bindUser(user);
        getChildFragmentManager().beginTransaction().replace(R.id.photos_container, photosFragment).commit();
    }

    protected SquareUserPhotoGridFragment createPhotosFragment() {
        return new UserHeaderPhotoGridFragment();
    }


    protected void initEmptyView() {
        // The layout params are cast to FrameLayout.LayoutParams, so the empty view's parent must
        // be a FrameLayout. The margin is half the bottom menu height, e.g. 120 px gives 60 px.
        emptyView = getView().findViewById(R.id.own_photos_empty_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.bottomMargin = getFragmentMediator().getBottomMenuHeight() / 2;
        emptyView.setLayoutParams(layoutParams);
    }

    protected void setEmptyViewVisible(boolean emptyViewVisible) {
        // Builds the empty view on demand when this is called before init().
        if (emptyView == null) {
            initEmptyView();
        }
        int visibility = emptyViewVisible ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
    }

    private void setInProgressState(boolean isProgress) {

        // While an upload is running, hide requests are ignored and show requests always pass.
        // This keeps the spinner up until onServerAction(UploadPhotoAction) runs.
        if (!photoUploadInProgress || isProgress) {

            BusEventChangeProgressVisibility event;

            if (isProgress) {
                //set to TRUE if progress was req when fragment wasn't in foreground
                isNeedToShowProgress = true;
                event = BusEventChangeProgressVisibility.getEventShowProgressEnabledUI();
            } else {
                event = BusEventChangeProgressVisibility.getEventHideProgress();
                isNeedToShowProgress = false;
            }

            getApplication().getEventBus().post(event);
        }
    }

    /**
     * Process onActivityResult with activity context.
     *
     * @param context     instance of context, for example, activity
     * @param requestCode the integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  the integer result code returned by the child activity
     *                    through its setResult().
     * @param data        an Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #onActivityResult(int, int, Intent)
     */
    public void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        // With no context or no activity, the result is only stored. Otherwise any stored result
        // is discarded and this one is handled.
        if (context == null || getActivity() == null) {
            onActivityPendingResult = new OnActivityPendingResult(requestCode, resultCode, data);
        } else {
            onActivityPendingResult = null;
            switch (requestCode) {
                // Only REQUEST_CODE_PHOTO with RESULT_OK is handled. Other codes and cancelled results
                // do nothing.
                case MediaHelper.REQUEST_CODE_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri photoUri = null;
                        if (data != null) {
                            photoUri = data.getData();
                        }
                        if (photoUri == null) {
                            // Falls back to MediaHelper's pending Uri when the intent carries no
                            // Uri.
                            photoUri = MediaHelper.obtainPendingUri();
                        }
                        if (photoUri != null) {
                            // upload photo, if it doesn't too large
                            if (!MediaHelper.isImageTooLarge(photoUri, context)) {
                                String param = photoUri.toString();
                                if (!TextUtils.isEmpty(param)) {
                                    setInProgressState(true);
                                    getApplication().getNetworkManager().requestPhotoUpload(param);
                                    // The flag is set after the request, so a later hide is
                                    // blocked until the upload response clears it.
                                    photoUploadInProgress = true;
                                }
                            } else {
                                // The message is shown below if an activity is attached, otherwise
                                // in onStart().
                                pendingMessageId = R.string.error_image_too_large;
                            }
                        }
                    }
            }
            // there is pending message received during onActivityResult and not executed.
            if (pendingMessageId != 0 && getActivity() != null) {
                showMessage(pendingMessageId);
                pendingMessageId = 0;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always routed through the overload, which defers the work when getActivity() is null.
        onActivityResult(getApplication(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Show message as a toast.
     *
     * @param message text of message
     */
    private void showMessage(final String message) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(final int messageId) {
        String message = getResources().getString(messageId);
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    private final String UPLOAD_DIALOG_TAG = "upload_dialog_tag";

    private void showUploadDialog() {
        getDialogHelper().showDefaultDialog(UPLOAD_DIALOG_TAG, null, "Upload dialog", "Please, upload photo!");
    }

    //EVENT BUS

    public void onEvent(BusEventUserInfoChanged event) {
        loadUserProfile();
    }

    public void onEvent(BusEventBottomMenuCreated event) {
        // Pulses the menu only when the photo list has been read and is empty.
        if (photoEntriesReceived && photoEntries.size() == 0) {
            animateBottomMenu();
        }
    }

    public void onEvent(BusEventUploadPhotoCamera event) {
        if (isMorePhotoAvailable()) {
            MediaHelper.capturePhoto(getFragmentToProcessPhotoUpload());
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventUploadPhotoGallery event) {
        if (isMorePhotoAvailable()) {
            MediaHelper.pickPhoto(getFragmentToProcessPhotoUpload());
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventUploadPhotoFacebook event) {
        if (isMorePhotoAvailable()) {
            FacebookManager fbManager = getApplication().getFacebookManager();
            fbManager.requestUserPhotos();
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventFacebookPhotosDownloaded event) {
        fragmentMediator.showUploadPhotoFromFbFragment();
    }

    protected Fragment getFragmentToProcessPhotoUpload() {
        return this;
    }

    /**
     * The cap is 20 photos. With 19, one more upload is allowed; with 20, every upload source
     * shows "no more photos".
     */
    public boolean isMorePhotoAvailable() {
        return photoEntries.size() < 20;
    }

    /**
     * Animate bottom menu if User haven't setted any photo to profile yet.
     */
    protected void animateBottomMenu() {
        if (needToShowBottomMenuUploadPhotos()) {
            BottomMenuUserPhotos bottomMenuUserPhotos = getApplication().getFragmentMediator().findBottomMenuUserPhotos();
            if (bottomMenuUserPhotos != null) {
                bottomMenuUserPhotos.startPulseAnimation();
            }
        }
    }

    protected void refreshPhotoList() {
        photosFragment.setData(photoEntries);
        setEmptyViewVisible(photoEntries.isEmpty());
    }

    @Override
    public void onStop() {
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
        // A message still waiting at stop is discarded rather than shown on the next start.
        pendingMessageId = 0;
        super.onStop();
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    public GridView getPhotosGridView() {
        return photosFragment.getGridView();
    }

    public void onEvent(BusEventGestureDetected event) {

        // Only a RIGHT gesture opens the left menu; all other types are ignored.
        switch (event.getType()) {
            case RIGHT:
                openLeftMenu();
                break;
            default:
                break;
        }
    }
}
