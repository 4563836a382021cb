package com.galbeto.sdk.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.events.actions.BusEventActionLike;
import com.galbeto.sdk.events.actions.BusEventActionProfile;
import com.galbeto.sdk.events.actions.BusEventActionSkip;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.adapter.LikeOrNotPhotosAdapter;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryViewPager;
import com.galbeto.sdk.ui.widget.util.ParallaxPagerTransformer;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.LikeOrNotGalleryAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.LikeOrNotGalleryData;
import tn.phoenix.api.data.LikeOrNotUser;

public class LikeOrNotFragment extends BaseContentFragment {

    protected final int REMARKETING_BANNER_INTERVAL = 17;

    private final String PHOTOS_COUNT_FORMAT = "%s/%s";

    private final String EXTRAS_OPENED_USER_KEY = "opened_user_key";
    private final String EXTRAS_OPENED_PHOTO_INDEX_KEY = "opened_photo_index_key";

    protected TextView countView;

    protected ZoomGalleryViewPager photosView;
    private LikeOrNotPhotosAdapter photoAdapter;

    protected User openedUser;
    private LikeOrNotGalleryData currentUserGallery;

    private int currentUserIndex = -1;

    private boolean isBottomMenuVisible;

    protected int lastSelectedPosition;

    protected ImageView tmpPhotoHolder;

    private FragmentMediator.BottomMenuHeightChangeListener bottomMenuLayoutListener = new FragmentMediator.BottomMenuHeightChangeListener() {
        @Override
        public void OnHeightChanged(int newHeight) {
            if (getView() != null)
                updateDummyView(getFragmentMediator().getBottomMenuHeight());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        injectViewById(R.layout.fragment_like_or_not);

        getFragmentMediator().addBottomMenuHeightChangedListener(bottomMenuLayoutListener);

        if (getApplication().getNetworkManager().isLoggedIn()) {
            init();
        }

        getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.LIKE_OR_NOT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getFragmentMediator().removeBottomMenuHeightChangedListener(bottomMenuLayoutListener);
    }

    protected void updateDummyView(int dummyViewHeight) {
        View dummyView = getView().findViewById(R.id.bottom_menu_dummy);
        dummyView.getLayoutParams().height = dummyViewHeight;
        dummyView.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        bottomMenuLayoutListener.OnHeightChanged(getFragmentMediator().getBottomMenuHeight());

        getApplication().getNetworkManager().registerServerAction(this, LikeOrNotGalleryAction.class,
                AddUserLikeAction.class, ProfileAction.class);
        getApplication().getEventBus().register(this, BusEventActionLike.class,
                BusEventActionProfile.class, BusEventActionSkip.class, BusEventUsersSearchType.class);
        getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(false));

        // if opened user doesn't exist - hide bottom menu and request next gallery
        if (openedUser == null) {
            hideBottomMenu();
            requestNewGallery();
        } else {
            // display bottom menu when opened user exists
            processBottomMenu();
        }
        updateDummyView(getFragmentMediator().getBottomMenuHeight());
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
        hideBottomMenu();
        getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(true));

    }

    // bring hidden controls back when the screen is paused
    @Override
    public void onPause() {
        super.onPause();
        if (countView != null && !isControlsVisible()) {
            showControls();
        }
    }

    protected void init() {
        tmpPhotoHolder = (ImageView) getView().findViewById(R.id.temp_photo_container);
        countView = ((TextView) getView().findViewById(R.id.photos_counter));

        photosView = ((ZoomGalleryViewPager) getView().findViewById(R.id.user_gallery_photos));

        photoAdapter = createAdapter(getApplication());
        photosView.setAdapter(photoAdapter);

        photosView.setOnPageChangeListener(pageChangeListener);
        photosView.setOffscreenPageLimit(2);

        photoAdapter.setOnClickListener(onUserPhotoClick);

        updateCounter();

        photosView.setCurrentItem(lastSelectedPosition);

        // fill photoAdapter if user to show exists (it can be when we are restoring screen for example)
        if (openedUser != null) {
            if (openedUser.getPhotoEntries() != null) {
                photoAdapter.setItems(openedUser.getPhotoEntries());
            }
            if (openedUser.getVCard() != null) {
                photoAdapter.setCurrentUserGender(openedUser.getVCard().getGender());
            }

            photoAdapter.notifyDataSetChanged();
        }

        photosView.setPageTransformer(false, new ParallaxPagerTransformer());
    }

    private View.OnClickListener onUserPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeControlsVisibility();
        }
    };

    protected void changeControlsVisibility() {
        if (isControlsVisible()) {
            hideControls();
        } else {
            showControls();
        }
        updateDummyView(fragmentMediator.getBottomMenuHeight());
    }

    private boolean isControlsVisible() {
        return countView.getVisibility() == View.VISIBLE;
    }

    protected void showControls() {
        View view = activity.findViewById(R.id.bottom_menu_container);
        getApplication().getAnimationManager().showViewOnLikeOrNot(countView);
        if (view != null)
            getApplication().getAnimationManager().showViewOnLikeOrNot(view);
    }

    protected void hideControls() {
        View view = activity.findViewById(R.id.bottom_menu_container);
        getApplication().getAnimationManager().hideViewOnLikeOrNot(countView);
        if (view != null)
            getApplication().getAnimationManager().hideViewOnLikeOrNot(view);
    }

    protected LikeOrNotPhotosAdapter createAdapter(Context appContext) {
        return new LikeOrNotPhotosAdapter(appContext);
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);

        init();
    }

    public void onEvent(BusEventActionLike event) {
        onLikeUser();
    }

    private void requestNewGallery() {
        resetCurrentUserIndex();

        getApplication().getNetworkManager().requestLikeOrNotGallery(getCurrentGalleryOffset());
    }

    protected int getCurrentGalleryOffset() {
        return getApplication().getUserManager().getCurrentLikeOrNotOffset();
    }

    public void onEvent(BusEventActionProfile event) {
        openUserProfile();
    }

    public void onEvent(BusEventActionSkip event) {
        onSkipUser();
    }

    private void onSkipUser() {
        trackAction(TrackingGTMManager.Label.SKIP_BUTTON);

        if (openedUser != null) {
            getApplication().getNetworkManager().requestSkipUserLike(openedUser.getId());
        }
        showNextUser();
    }

    public void onEvent(BusEventUsersSearchType event) {
        showNextUser();
    }

    public void onServerAction(AddUserLikeAction action) {
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (action.isSuccess()) {
            onLikeSucceed(action);
        } else {
            processServerError();
        }
    }

    protected void onLikeSucceed(AddUserLikeAction action) {
        showNextUser();
    }

    public void onServerAction(LikeOrNotGalleryAction action) {
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (action.isSuccess()) {
            processBottomMenu();
            updateDummyView(getFragmentMediator().getBottomMenuHeight());

            currentUserGallery = action.getResponse().getData();
            if (!currentUserGallery.isEmptyGallery()) {
                showNextUser();
            } else {
                processServerError();
            }

        } else {
            processServerError();
        }
    }

    private void processServerError() {
        hideBottomMenu();
        showEmptyView();
    }

    protected void updateLikeOrNotUser() {
        hideEmptyView();
        LikeOrNotUser user = (LikeOrNotUser) currentUserGallery.getUserGallery().get(getCurrentUserIndex());
        openedUser = getApplication().getUserManager().convertLikeOrNotUser(user);

        if (!userIsValid(openedUser)) {
            showNextUser();
        } else {
            if (photoAdapter.getCount() > photosView.getCurrentItem()) {
                ViewHelper.setTranslationX(tmpPhotoHolder, 0);
                photosView.destroyDrawingCache();
                photosView.buildDrawingCache();
                Bitmap bmp = photosView.getDrawingCache();
                tmpPhotoHolder.setImageBitmap(bmp);
            }

            animateUserChange();

            photoAdapter.setItems(openedUser.getPhotoEntries());
            photoAdapter.setCurrentUserGender(openedUser.getVCard().getGender());
            photoAdapter.notifyDataSetChanged();
            photosView.setCurrentItem(0);
            updateCounter();
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    private boolean userIsValid(User user) {
        return user != null && user.getPhotoEntries() != null && !user.getPhotoEntries().isEmpty();
    }

    protected void animateUserChange() {
        int hideAnimDuration = getApplication().getResources().getInteger(R.integer.LikeOrNot_HideOldUser_Duration);
        ObjectAnimator.ofFloat(tmpPhotoHolder, "translationX", -tmpPhotoHolder.getWidth())
                .setDuration(hideAnimDuration)
                .start();
    }

    protected void showNextUser() {
        if (currentUserGallery != null
                && !currentUserGallery.isEmptyGallery()
                && getCurrentUserIndex() < currentUserGallery.getUserGallery().size() - 1) {
            getApplication().getUserManager().setCurrentLikeOrNotOffset(getCurrentGalleryOffset() + 1);
            increaseCurrentUserIndex();
            updateLikeOrNotUser();
        } else {
            getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
            requestNewGallery();
        }
        
        if (getCurrentGalleryOffset() > 0 && getCurrentGalleryOffset() % REMARKETING_BANNER_INTERVAL == 0
                && getApplication().getRemarketingManager()
                    .isBannersAvailable(RemarketingManager.RemarketingPlacement.VIEW_PROFILE)
                && userIsValid(openedUser)) {
            getDialogHelper().showRemarketingDialog(RemarketingManager.RemarketingPlacement.VIEW_PROFILE,
                    getApplication().getUserManager().getCurrentUserId(), true);
        }
    }

    protected void increaseCurrentUserIndex() {
        currentUserIndex++;
    }

    private int getCurrentUserIndex() {
        return currentUserIndex;
    }

    private void resetCurrentUserIndex() {
        currentUserIndex = -1;
    }

    private void updateCounter() {
        countView.setText(getCountString(lastSelectedPosition));
    }

    private String getCountString(int current) {
        int currentPos = current + 1;

        if (!userIsValid(openedUser)) {
            currentPos = 0;
        }

        int last = 0;
        if (userIsValid(openedUser)) {
            last = openedUser.getPhotoEntries().size();
        }

        return String.format(PHOTOS_COUNT_FORMAT, currentPos, last);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRAS_OPENED_USER_KEY, openedUser);

        outState.putInt(EXTRAS_OPENED_PHOTO_INDEX_KEY, lastSelectedPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            openedUser = savedInstanceState.getParcelable(EXTRAS_OPENED_USER_KEY);
            lastSelectedPosition = savedInstanceState.getInt(EXTRAS_OPENED_PHOTO_INDEX_KEY);
        }
    }

    private void openUserProfile() {
        trackAction(TrackingGTMManager.Label.LIKE_OR_NOT_PROFILE_BUTTON);
        getFragmentMediator().showUserProfile(openedUser);
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_navigation_like_or_not);
    }

    protected void showEmptyView() {
        getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        if (!getFragmentMediator().isBottomMenuVisible()) {
            processBottomMenu();
        }

        getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    protected void onLikeUser() {
        trackAction(TrackingGTMManager.Label.LIKE_BUTTON);

        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());

        if (openedUser != null) {
            getApplication().getNetworkManager().requestAddUserLike(openedUser.getId());
        } else {
            showNextUser();
        }
    }

    protected void trackAction(TrackingGTMManager.Label label) {
        getApplication().getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.LIKE_OR_NOT, TrackingGTMManager.Action.CLICK, label);
    }

    /**
     * Shows the like-or-not bottom menu unless it is already shown by this fragment.
     */
    protected void processBottomMenu() {
        if (!isBottomMenuVisible) {
            fragmentMediator.showBottomMenuLikeOrNot();
            isBottomMenuVisible = true;
        }
    }

    private void hideBottomMenu() {
        getFragmentMediator().hideBottomMenu();
        isBottomMenuVisible = false;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            lastSelectedPosition = position;
            updateCounter();
        }
    };
}
