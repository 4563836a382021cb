/*
 * Shows a user's photos as a swipeable, zoomable ViewPager gallery with an "n/total" counter and
 * optional profile badges. Setup runs through init() once the activity exists and the network
 * manager reports a logged-in session, or later when a login event arrives. init() first resolves
 * the user and selected photo id from the arguments, then chooses the loading placeholders, then
 * wires the pager. The pager, the counter and removals all share lastSelectedPosition and the
 * user's photo list.
 */
package com.galbeto.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserProfileBadges;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryAdapter;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.util.HalfMotionPagerTransformer;

import java.security.InvalidParameterException;
import java.util.List;

import tn.phoenix.api.data.Photo;

public class UserPhotoPagerFragment extends BaseContentFragment {

    /**
     * Argument key holding the id of the photo to open first; if it is absent or empty, the
     * gallery opens at the last selected position.
     */
    public static final String EXTRA_SELECTED_PHOTO_ID = "extra_selected_photo_id";

    private static final String FRAGMENT_TAG = "user_photos_pager";
    protected static final String CONFIRM_DIALOG_FRAGMENT_TAG = "remove_photo_confirm_dialog_tag";

    /**
     * Filled as current position, then total count, e.g. "3/7".
     */
    protected static final String PHOTOS_COUNT_FORMAT = "%s/%s";

    protected ViewPager photosView;
    protected PagerAdapter photoAdapter;

    protected User user;
    protected int progressImageId;
    protected int progressTextId;

    protected TextView countView;

    /**
     * Zero-based index of the page on screen; it is kept by the page listener and read by the
     * counter.
     */
    protected int lastSelectedPosition;
    /**
     * Set only when the arguments carry a user: the given id, or "" when no id was passed, which
     * leaves lastSelectedPosition unchanged.
     */
    private String selectedPhotoId;

    private UserProfileBadges badgesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.fragment_user_photos_pager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a bottom menu the host's menu is hidden; with one, the pager footer is sized to
        // match it.
        if (!hasBottomMenu()) {
            hideBottomMenu();
        } else {
            setFooterHeight();
        }
         // When not logged in, setup waits for the BusEventLogin handler below.
         if(getApplication().getNetworkManager().isLoggedIn()){
			 init();
		 }
    }
	
	private void setFooterHeight() {
		// Needs the inflated view, so it can only run from onActivityCreated onward.
		View pagerFooter = getView().findViewById(R.id.photo_pager_footer);
		pagerFooter.getLayoutParams().height = getFragmentMediator().getBottomMenuHeight();
	}

	protected void hideBottomMenu() {
        getFragmentMediator().hideBottomMenu();
    }

    /**
     * Subclasses return true to keep the bottom menu and reserve footer space for it.
     */
    protected boolean hasBottomMenu() {
        return false;
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        // Re-runs setup after login; the existing adapter is then refreshed rather than recreated.
        init();
    }

    protected void init() {
        // Must come first: every later step reads the user it loads.
        processExtras();

        countView = (TextView) getView().findViewById(R.id.user_profile_photos_count);
        badgesView = (UserProfileBadges) getView().findViewById(R.id.user_badges);
        if(badgesView != null) {
        	badgesView.bindData(user);
        }
        initProgressImageId();
        initProgressTextId();
        initPhotoRelatedInfo();
    }

    protected void initProgressImageId() {
        // Any gender other than MALE falls back to the female placeholder.
        if (user.getVCard().getGender() == Gender.MALE) {
            progressImageId = R.drawable.pager_photo_stub_small_male;
        } else {
            progressImageId = R.drawable.pager_photo_stub_small_female;
        }
    }

    protected void initProgressTextId() {
        progressTextId = R.string.loading;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops bus events and server action callbacks from reaching the fragment while it is
        // stopped.
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
    }

    @Override
    public int getActionBarTitleView() {
        // The owner of the profile gets the title layout with a menu; anyone else gets the plain
        // layout.
        return user != null && getApplication().getUserManager().isCurrentUser(user)
                ? R.layout.action_bar_title
                : R.layout.action_bar_title_without_menu;
    }

    protected void trackScreenView() {
        getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.PHOTO_GALLERY);
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return false;
    }

    protected void initPhotoRelatedInfo() {
        // Looked up through the activity, not through this fragment's own view.
        photosView = (ViewPager) getActivity().findViewById(R.id.user_profile_photos);

        if (photoAdapter == null) {
            photoAdapter = createPhotosAdapter();
        } else {
            photoAdapter.notifyDataSetChanged();
        }

        photosView.setAdapter(photoAdapter);
        photosView.setOnPageChangeListener(pageChangeListener);
        // Keeps up to two pages on each side of the current one alive, so neighbouring photos are
        // already loaded when swiped in.
        photosView.setOffscreenPageLimit(2);
        photosView.setPageTransformer(false, getPageTransformer());

        // An empty id (no photo requested) keeps the previous position instead of jumping to the
        // first photo.
        if (selectedPhotoId != null && !selectedPhotoId.equals("")) {
            lastSelectedPosition = findSelectedPosition();
        }

        if (countView != null) {
            countView.setText(getCountString(lastSelectedPosition));
        }

        // Applied after the counter is set, so the counter and the page agree.
        photosView.setCurrentItem(lastSelectedPosition);
    }

    protected PagerAdapter createPhotosAdapter() {
        return new PhotoAdapter(getApplication(), getUser().getPhotoEntries());
    }

    protected ViewPager.PageTransformer getPageTransformer() {
        return new HalfMotionPagerTransformer();
    }

    /**
     * Linear search by photo id; it returns 0 when no photo matches or the list is empty.
     */
    private int findSelectedPosition() {
        int position = 0;

        for (int i = 0; i < getUser().getPhotoEntries().size(); i++) {
            Photo photo = getUser().getPhotoEntries().get(i);
            if (photo.getPhotoId().equals(selectedPhotoId)) {
                position = i;
                break;
            }
        }

        return position;
    }

    protected void processExtras() {
        user = getUserFromArguments();

        Bundle arguments = getArguments();

        // selectedPhotoId is only touched when the user argument is present.
        if (arguments != null && arguments.containsKey(User.class.getName())) {
            if (arguments.containsKey(EXTRA_SELECTED_PHOTO_ID)) {
                selectedPhotoId = arguments.getString(EXTRA_SELECTED_PHOTO_ID);
            } else {
                selectedPhotoId = "";
            }
        }

        if (user == null) {
            // No screen can be built without a user, so setup stops here.
            throw new InvalidParameterException("No user!");
        }
    }

    protected User getUserFromArguments() {
        User user = getArguments().getParcelable(User.class.getName());
        // Prefers the copy held by the user manager, which may be newer than the parcelled one;
        // the parcelled user is kept when none is found.
        User foundUser = getApplication().getUserManager().findUserById(user.getId());

        if (foundUser != null) {
            user = foundUser;
        }

        return user;
    }

    protected User getUser() {
        return user;
    }

    @Override
    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        // Uses the screen name when the vCard exists, otherwise a generic photos title.
        return user != null && user.getVCard() != null
                ? user.getVCard().getScreenName()
                : getResources().getString(R.string.user_profile_photos);
    }

    protected void showMessage(int messageId) {
        String message = getResources().getString(messageId);
        showMessage(message);
    }

    protected void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pager adapter whose pages each host one zoomable photo with a progress placeholder.
     */
    protected class PhotoAdapter extends ZoomGalleryAdapter {

        protected float pageWidthFactor;
        /**
         * Padding under the progress placeholder, so it is not covered by the bottom menu.
         */
        private int progressBottomPading = getFragmentMediator().getBottomMenuHeight();

        public PhotoAdapter(Context context, List<Photo> photoEntries) {
            super(context, photoEntries);

            //Calculate divider width
            float screenWidth = getResources().getDisplayMetrics().widthPixels;
            float divider = getResources().getDimensionPixelSize(R.dimen.ViewPager_Divider_Width);
            // Extra width per page as a fraction of the screen, so pages are separated by a
            // divider gap.
            pageWidthFactor = divider / screenWidth;
            int pageWidth = (int) ((1 + pageWidthFactor) * screenWidth);

            //check if page width is more then screen width, increase divider width
            if (pageWidth > screenWidth) {
                // Example: screen 1080px, divider 20px gives factor ≈0.0185 and pageWidth ≈1100.
                // widthDiff is then ≈20, so the factor grows to ≈0.037.
                int widthDiff = (int) (pageWidth - screenWidth);

                pageWidthFactor += (widthDiff / screenWidth);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Widens each page beyond the base width by pageWidthFactor.
            return super.getPageWidth(position) + pageWidthFactor;
        }


        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            //noinspection ConstantConditions
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.section_viewpager_photo, null, false);
            // The page is attached before it is filled; the view itself is returned as the page
            // key.
            collection.addView(view);

            //Setting photos
            ZoomProgressImageSwitcher userPhoto = (ZoomProgressImageSwitcher) view.findViewById(R.id.item_grid_user_photo);
            final Photo photo = items.get(position);
            // The tag lets later code get the Photo from the image view.
            userPhoto.setTag(photo);
            userPhoto.setProgressImage(progressImageId);
            userPhoto.setProgressBottomPadding(progressBottomPading);
            // A zero id means no loading text; subclasses can set it to zero to hide the text.
            if (progressTextId != 0) {
                userPhoto.setProgressText(progressTextId);
            }
            userPhoto.bindLargePhoto(photo);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as its key.
            return view.equals(object);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        public void removePhoto(Photo photo) {
            items.remove(photo);
            notifyDataSetChanged();
            // Updates the total, since the list just shrank.
            updateCounter();
        }

         @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and rebuild every page on each data change, so a removed photo
            // disappears right away.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reloads items from the user before the pager redraws, so the pages follow the user's
            // current photo list.
            items = getUser().getPhotoEntries();
            super.notifyDataSetChanged();
        }
    }

    protected void removePhotoFromPager(Photo photo) {
        ((PhotoAdapter) photoAdapter).removePhoto(photo);
    }

    protected void processEmptyPhotosList() {
        // Leaves the screen once the last photo is gone, but only when this fragment is the
        // current content.
        if (photoAdapter.getCount() == 0
                && needSetFragmentAsCurrentContent()) {
            getFragmentManager().popBackStack();
        }
    }

    protected void updateCounter() {
        if (countView != null) {
            countView.setText(getCountString(lastSelectedPosition));
        }
    }

    protected String getCountString(int position) {
        // Turns the zero-based position into a one-based one; an empty list shows "0/0" instead of
        // "1/0".
        int positionInList = position + 1;

        if (getUser().getPhotoEntries().size() == 0) {
            positionInList = 0;
        }

        return String.format(PHOTOS_COUNT_FORMAT,
                positionInList,
                getUser().getPhotoEntries().size());
    }

    public String getCurrentCountString() {
        return getCountString(lastSelectedPosition);
    }

    /**
     * Tracks the page on screen so the counter stays in step with swipes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            lastSelectedPosition = position;
            updateCounter();
        }
    };
}
