/*
 * Fills a search-list row of user actions with its own horizontal layout. Chat clicks run the base
 * handling and then open a conversation with the bound user through the application's
 * FragmentMediator. The favorite checkbox toggles friend status through userManager, and its
 * checked state and text are updated to match. Favorite clicks are tracked with a category that
 * must be set with setCategory first; until then they throw before anything is toggled.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;

public class SearchListUserActionsSection extends UserActionsSection{

    protected DatingApplication application;
    private FragmentMediator fragmentMediator;
    private TrackingGTMManager.Category trackCategory;

    public SearchListUserActionsSection(Context context) {
        // Delegates to the three-argument constructor with no attributes and style zero.
        this(context, null, 0);
        this.context = context;
    }

    public SearchListUserActionsSection(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
    }

    public SearchListUserActionsSection(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void inflateLayout() {
        inflate(context, R.layout.search_list_section_user_actions_horizontal_usetext, this);
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        application = (DatingApplication) context.getApplicationContext();
        // The mediator is fetched once here and used by every later chat click.
        fragmentMediator = application.getFragmentMediator();
    }

    @Override
    protected void onChatClick(View v) {
        super.onChatClick(v);
        fragmentMediator.communicateWithUser(user);
    }

    @Override
    protected void onFavoriteClick(View v) {
        // Tracking runs first and getCategory throws if no category was set, so the favorite state
        // stays unchanged in that case.
        analyticsManager.trackEvent(getCategory(v), TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.USER_ACTION_FAVORITE);
        // Toggles from the current friend status, then updates the checkbox so it matches the new
        // status.
        if (userManager.isFriend(user)) {
            userManager.removeFriend(user);
            setNotFavoriteState();
        } else {
            userManager.addFriend(user);
            setFavoriteState();
        }
    }

    @Override
    public void bindData(User data) {
        super.bindData(data);
        // Sets the checkbox from the newly bound user's status, so a reused row never shows the
        // previous user's favorite state.
        if(userManager.isFriend(user)){
            setFavoriteState();
        }else{
            setNotFavoriteState();
        }
    }

    /**
     * favoriteButton is cast to CheckBox here and in setNotFavoriteState, so this layout must
     * supply a CheckBox for it.
     */
    protected void setFavoriteState() {
        ((CheckBox) favoriteButton).setChecked(true);
        ((CheckBox) favoriteButton).setText(R.string.user_profile_activity_remove_from_favorite);
    }

    protected void setNotFavoriteState() {
        ((CheckBox) favoriteButton).setChecked(false);
        ((CheckBox) favoriteButton).setText(R.string.user_profile_activity_favorite);
    }

    @Override
    protected void disableWinkButton(){
        // The disabled wink button is shown checked; enableWinkButton reverses both and also
        // restores clickability.
        winkButton.setEnabled(false);
        ((CheckBox) winkButton).setChecked(true);
    }

    @Override
    protected void enableWinkButton(){
        winkButton.setClickable(true);
        winkButton.setEnabled(true);
        ((CheckBox) winkButton).setChecked(false);
    }

    public void setCategory(TrackingGTMManager.Category category) {
        this.trackCategory = category;
    }

    @Override
    protected TrackingGTMManager.Category getCategory(View v) {
        // No fallback category exists: until setCategory is called, every call throws
        // IllegalStateException.
        if (trackCategory != null) {
            return trackCategory;
        } else {
            throw new IllegalStateException("Tracking category must be defined");
        }
    }
}
