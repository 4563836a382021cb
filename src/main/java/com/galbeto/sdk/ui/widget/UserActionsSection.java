/*
 * Shows a row or column of contact buttons (chat, mail, wink, favorite) for one bound user. The
 * constructor takes managers from the application and reads two attributes: which actions to show
 * and whether to use text. It then inflates one of four layouts. When inflation finishes, initUI
 * finds the buttons, tags each with its action and hides any that are not available. bindData
 * stores the user and tracking category, hides the whole section when the user may not be
 * contacted, and enables or disables the wink button from the winked flag. A wink click sends a
 * wink through the network manager. While the view is attached, the result comes back as an RPC
 * action and goes to winkCallback, which updates the flag, shows a toast and posts a
 * section-changed event.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventActionSectionChanged;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.util.WidgetUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tn.phoenix.api.rpc.SendWinkAction;

public class UserActionsSection extends LinearLayout {

    protected Context context;

    protected TrackingGTMManager analyticsManager;
    protected NetworkManager networkManager;
    protected PreferenceManager preferenceManager;
    protected UserManager userManager;
    protected TrackingManager trackingManager;
    private EventBus eventBus;
    private DatingApplication application;

    /**
     * initUI sets these. Mail may be null when the layout has no mail button; the other three are
     * used without null checks.
     */
    protected View chatButton, mailButton, winkButton, favoriteButton;
    /**
     * Views found in initUI, each tagged with its UserAction. The list drives click wiring and
     * visibility.
     */
    protected List<View> actionViews = new ArrayList<View>();
    /**
     * Actions to show. bindData adds and removes WINK, so the list must accept changes. The
     * defaults and setAvailableActions both create a LinkedList.
     */
    protected List<UserAction> availableActions;
    protected User user;

    protected boolean useText;
    private TrackingGTMManager.Category category;

    /**
     * The values are powers of two (1, 2, 4 and 32). They are passed to WidgetUtil.readAttrValues
     * through getAttrIndex.
     */
    public enum UserAction implements WidgetUtil.AttrValue {
        CHAT(0x1), MAIL(0x2), WINK(0x4), FAVORITE(0x20);
        private final int attrIndex;

        UserAction(int attrIndex) {
            this.attrIndex = attrIndex;
        }

        @Override
        public int getAttrIndex() {
            return attrIndex;
        }
    }

    public UserActionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(context, attrs);
    }

    public UserActionsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init(context, attrs);
    }

    /**
     * Passes a null attribute set through to init. The delegated constructor has already set the
     * context field.
     */
    public UserActionsSection(Context context) {
        this(context, null, 0);
        this.context = context;
    }

    protected void initManagers() {
        application = (DatingApplication) context.getApplicationContext();
        analyticsManager = application.getGoogleAnalyticsManager();
        networkManager = application.getNetworkManager();
        preferenceManager = application.getPreferenceManager();
        userManager = application.getUserManager();
        trackingManager = application.getTrackingManager();
        eventBus = application.getEventBus();
    }

    /**
     * Order matters: managers are needed first, and useText must be read before inflateLayout
     * picks a layout.
     */
    protected void init(Context context, AttributeSet attrs) {
        initManagers();
        readAttrs(attrs);
        inflateLayout();
    }

    /**
     * Orientation picks horizontal or vertical, and useText picks the text variant. For example, a
     * vertical section with useText false gets section_user_actions_vertical. The orientation was
     * already read from the attributes by the LinearLayout constructor.
     */
    protected void inflateLayout() {
        final int layoutResId;

        if (getOrientation() == LinearLayout.HORIZONTAL) {
            if (useText) {
                layoutResId = R.layout.section_user_actions_horizontal_usetext;
            } else {
                layoutResId = R.layout.section_user_actions_horizontal;
            }
        } else {
            if (useText) {
                layoutResId = R.layout.section_user_actions_vertical_usetext;
            } else {
                layoutResId = R.layout.section_user_actions_vertical;
            }
        }

        inflate(context, layoutResId, this);
    }

    /**
     * useText defaults to true. A null result from readAttrValues means all four actions are
     * shown. The array is recycled in finally even if reading throws.
     */
    private void readAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UserActions);
        try {
            availableActions = WidgetUtil.readAttrValues(array, R.styleable.UserActions_action,
                    UserAction.values());
            useText = array.getBoolean(R.styleable.UserActions_useText, true);
        } finally {
            array.recycle();
        }

        if (availableActions == null) {
            availableActions = new LinkedList<UserAction>(Arrays.asList(UserAction.values()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();
    }

    /**
     * The inflated layout must contain chat, wink and favorite; mail is optional. After the clicks
     * are wired, each view's visibility follows availableActions.
     */
    protected void initUI() {
        chatButton = findViewById(R.id.user_action_chat);
        chatButton.setTag(UserAction.CHAT);
        actionViews.add(chatButton);

        mailButton = findViewById(R.id.user_action_mail);
        if (mailButton != null) {
            mailButton.setTag(UserAction.MAIL);
            actionViews.add(mailButton);
        }

        winkButton = findViewById(R.id.user_action_wink);
        winkButton.setTag(UserAction.WINK);
        actionViews.add(winkButton);

        favoriteButton = findViewById(R.id.user_action_favorite);
        favoriteButton.setTag(UserAction.FAVORITE);
        actionViews.add(favoriteButton);

        for (View actionView : actionViews) {
            actionView.setOnClickListener(buttonClickListener);
        }

        checkAvailableActions();
    }

    /**
     * Dispatches by view identity to per-action hooks that subclasses can override.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(chatButton)) {
                onChatClick(v);
            } else if (v.equals(mailButton)) {
                onMailClick(v);
            } else if (v.equals(winkButton)) {
                onWinkClick(v);
            } else if (v.equals(favoriteButton)) {
                onFavoriteClick(v);
            }
        }
    };

    protected void onChatClick(View v) {
        analyticsManager.trackEvent(getCategory(v), TrackingGTMManager.Action.CLICK,
                TrackingGTMManager.Label.USER_ACTION_CHAT);
    }

    protected void onMailClick(View v) {
        analyticsManager.trackEvent(getCategory(v), TrackingGTMManager.Action.CLICK,
                TrackingGTMManager.Label.USER_ACTION_MAIL);
    }

    /**
     * Only an enabled button sends a wink. disableWinkButton turns the button off when a wink
     * succeeds or the user is already winked. The result returns through onRPCAction.
     */
    protected void onWinkClick(View v) {
        if (v.isEnabled()) {
            analyticsManager.trackEvent(getCategory(v), TrackingGTMManager.Action.CLICK,
                    TrackingGTMManager.Label.USER_ACTION_WINK);
            networkManager.sendWink(user);
        }
    }

    protected void onFavoriteClick(View v) {
    }

    /**
     * A non-null exception marks failure. The change event is posted in both cases.
     */
    protected OperationCallback winkCallback = new OperationCallback() {
        @Override
        public void callback(OperationCallback.ResultEntry response) {
            final User tag = (User) response.tag;

            if (response.exception != null) {
                onWinkFailed();
            } else {
                onWinkSuccess();
            }

            eventBus.post(new BusEventActionSectionChanged());
        }
    };

    /**
     * The winked flag is set and the button disabled only when a user with a VCard is bound. The
     * toast shows regardless.
     */
    private void onWinkSuccess() {
        if (user != null && user.getVCard() != null) {
            user.getVCard().setWinked(true);
            disableWinkButton();
        }

        notifyWinkSuccess();
    }

    private void onWinkFailed() {
        if (user != null && user.getVCard() != null) {
            user.getVCard().setWinked(false);
        }

        notifyWinkFailed();
    }

    protected void notifyWinkSuccess() {
        Toast.makeText(getContext(), R.string.wink_sent_content, Toast.LENGTH_SHORT).show();
    }

    protected void notifyWinkFailed() {
        Toast.makeText(getContext(), R.string.wink_not_sent_content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the list with a mutable copy. Visibility is not re-applied here, because
     * checkAvailableActions runs only from initUI.
     */
    public void setAvailableActions(UserAction... actions) {
        availableActions = new LinkedList<UserActionsSection.UserAction>(Arrays.asList(actions));
    }

    private void checkAvailableActions() {
        for (View actionView : actionViews) {
            if (availableActions.contains(actionView.getTag())) {
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The category is kept for click tracking; without it, getCategory throws.
     */
    public void bindData(TrackingGTMManager.Category category, User data) {
        this.category = category;
        
        bindData(data);
    }
    
    /**
     * data must be non-null, and it must have a VCard when communication is allowed. An already
     * winked user has WINK removed and the button disabled. Otherwise WINK is re-added, with the
     * contains check keeping it from appearing twice, and the button is enabled. These list
     * changes do not alter button visibility.
     */
    public void bindData(User data) {
        user = data;

        if (!user.isCommunicationAllowed()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            if (user.getVCard().isWinked()) {
                availableActions.remove(UserAction.WINK);
                disableWinkButton();
            } else {
                if (!availableActions.contains(UserAction.WINK)) {
                    availableActions.add(UserAction.WINK);
                }

                enableWinkButton();
            }
        }
    }

    /**
     * Shows the pressed wink icon. On a Button the icon goes to the left compound drawable slot.
     */
    protected void disableWinkButton() {
        if (winkButton instanceof ImageButton) {
            ((ImageButton) winkButton).setImageResource(R.drawable.ic_action_wink_pressed);
        } else if (winkButton instanceof Button) {
            ((Button) winkButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_wink_pressed, 0, 0, 0);
        }

        winkButton.setEnabled(false);
    }

    protected void enableWinkButton() {
        if (winkButton instanceof ImageButton) {
            ((ImageButton) winkButton).setImageResource(R.drawable.ic_action_wink);
        } else if (winkButton instanceof Button) {
            ((Button) winkButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_wink, 0, 0, 0);
        }

        winkButton.setClickable(true);
        winkButton.setEnabled(true);
    }

    /**
     * A request to show is dropped unless a bound user allows communication, while GONE always
     * passes. Before bindData, then, the section keeps its current visibility whenever it is asked
     * to show.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE || (user != null && user.isCommunicationAllowed())) {
            super.setVisibility(visibility);
        }
    }

    protected TrackingGTMManager.Category getCategory(View v) {
        // The category given to bindData. Without one, chat, mail and wink clicks throw unless a
        // subclass overrides this.
        if (category != null) {
            return category;
        }
        throw new IllegalStateException("Tracking category must be defined");
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens for SendWinkAction results only while attached. They are unregistered on detach,
        // so results that arrive while detached are not seen here.
        application.getNetworkManager().registerRPCAction(this, SendWinkAction.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        application.getNetworkManager().unregisterRPCActions(this);
    }

    private void onRPCAction(SendWinkAction sendWinkAction) {
        User taggedUser = (User) sendWinkAction.getTag();
        // Ignores results for other users, and all results while no user is bound.
        if(user != null && user.equals(taggedUser)) {
            // Wraps the action in the callback's result shape: item is the response result or
            // null, and tag is the user.
            OperationCallback.ResultEntry resultEntry = new OperationCallback.ResultEntry();
            resultEntry.item = sendWinkAction.getResponse() != null ? sendWinkAction.getResponse().getResult() : null;
            resultEntry.tag = sendWinkAction.getTag();
            // A failure carries the action's exception, or one for the server's refusal.
            if (!sendWinkAction.isSuccess()) {
                resultEntry.exception = sendWinkAction.getException() != null ? sendWinkAction.getException()
                        : new Exception("Wink not sent");
            }
            
            winkCallback.callback(resultEntry);
        }
    }
}
