/*
 * Shows and sends the mail conversation with one other user, the chat mate. onActivityCreated
 * loads that user's last-session mails from the database through loadMails into addMessages, which
 * appends, sorts by time and refreshes the list on the UI thread. onResume asks the server for the
 * first page and runs checkCommunicationAllowed, which chooses between the payment layer, the
 * reported-user popup and the sender section. Listeners bound in onStart and unbound in onStop
 * feed updates back: the mail observer passes this chat's new mails to addMessages, and the
 * server-action and event handlers refresh the chat mate and the permissions. Older pages load
 * through loadMoreMessages, which sends the current message count as the offset.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.database.MessagesDAO;
import com.galbeto.sdk.database.MessengerListDAO;
import com.galbeto.sdk.events.BusEventChangePaymentLayerVisibility;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventClearActiveMailCommunication;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.SwingBottomScaleInAnimationAdapter;
import com.galbeto.sdk.ui.widget.SenderSection;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;

/**
 * Acts as the user-info listener, so photo and vCard updates for the chat mate refresh the list,
 * and as the adapter's load-more listener, which drives paging.
 */
public class ActivePrivateChatFragment extends BaseActiveChatFragment implements UserManager.UserInfoReceiveListener, ActiveChatAdapter.LoadMoreMessagesListener{

    public final String TAG = "ActivePrivateChatFragment";
    /**
     * Bundle key under which onSaveInstanceState stores chatMate and from which processExtras
     * reads it back.
     */
    private static final String EXTRAS_CHATMATE_KEY = "extras_key_chatmate";
    /**
     * Alpha that checkEmptyView applies to the empty-chat hint when it is shown.
     */
    private final float EMPTY_TEXT_ALPHA = 0.5f;

    // reset when the messages request completes
    private boolean loadMoreRequested = false;
    /**
     * Set again by every addMessages call; it becomes false only when the message list is still
     * empty after adding, and loadMoreMessages does nothing while it is false.
     */
    private boolean hasMoreMessages = true;
    /**
     * Required for pagination in case when you have something new on the top of
     * already loaded chat
     */
    protected CommunicationsMessage firstVisible = null;

    /**
     * The user this chat is with
     */
    protected User chatMate;
    /**
     * Assigned in onActivityCreated; the other methods fetch the database manager from application
     * directly.
     */
    protected DatabaseManager databaseManager;

    /**
     * Makes checkCommunicationAllowed request the chat mate's profile only once per fragment
     * instance; the cancel-report handler calls requestChatMateInfo without this guard.
     */
    private boolean isChatMateInfoLoaded = false;
    /**
     * Seeded from the messenger list in loadMails, so the first message sent stores the chat mate
     * as an outgoing item only when it is not already there.
     */
    private boolean isChatMateIdStored = false;

    /**
     * Forces the next refresh to scroll to the bottom; refresh resets it once it has been used.
     */
    private boolean isNeedToScroll;

    private TextView emptyText;

    /**
     * Use that method to create new ActivePrivateChatFragment.
     *
     */
    public static ActivePrivateChatFragment newInstance(final User chatMate) {
        // The chat mate is kept in a field, not in the arguments bundle, so after the fragment is
        // recreated it comes back only through onSaveInstanceState and processExtras.
        final ActivePrivateChatFragment result = new ActivePrivateChatFragment();
        result.setChatMate(chatMate);
        return result;
    }

    public void setChatMate(User chatMate) {
        this.chatMate = chatMate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        databaseManager = application.getDatabaseManager();

        // A restored fragment whose chat mate is missing or has no vCard goes to search instead,
        // because loadMails reads chatMate.getId().
        if (savedInstanceState != null && (chatMate == null || chatMate.getVCard() == null)) {
            processEmptyChatMate();
        }else{
            loadMails();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        emptyText = (TextView) getView().findViewById(R.id.empty_text);
    }

    private void processEmptyChatMate() {
        application.getFragmentMediator().showSearch();
    }

    protected void requestChatMateInfo() {
        // The hint is re-checked here only when the cached vCard already holds banner data;
        // otherwise the ProfileAction handler calls checkEmptyView when the profile arrives.
        application.getNetworkManager().requestUserInfoWithBehaviourBanner(chatMate);
        if (chatMate.getVCard() != null && chatMate.getVCard().getBehaviourBannerData() != null){
            checkEmptyView();
        }
    }

    protected void trackMessagesAsRead(){
        // Sends two separate server requests that both mark this user's messages as read.
        application.getNetworkManager().requestTrackChatActivityAsRead(chatMate.getId());
        application.getNetworkManager().requestMailMessageSetAsReadWithPhoenix(chatMate.getId());
    }


    @Override
    protected void processExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A chat mate that is already set, for example through newInstance, takes priority
            // over the saved one.
            if (chatMate == null) {
                chatMate = savedInstanceState.getParcelable(EXTRAS_CHATMATE_KEY);
                if (chatMate == null) {
                    processEmptyChatMate();
                }
            }
        }
    }

    protected void refreshMailMessages(){
        // requesting the first page of mail messages from the server
        if (chatMate != null) {
            // Offset 0 fetches the first page; loadMoreMessages passes messages.size() as the
            // offset for older pages.
            application.getNetworkManager().requestMailMessagesWithPhoenix(chatMate.getId(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMailMessages();
        checkCommunicationAllowed();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(EXTRAS_CHATMATE_KEY, chatMate);
        super.onSaveInstanceState(outState);
    }

    protected void checkCommunicationAllowed(){
        // A non-empty payment action means some loaded mail carries an up-to-read banner. In that
        // case the payment layer replaces the reported popup, and read tracking and the profile
        // request are skipped.
        boolean showPaymentLayer = !TextUtils.isEmpty(getPaymentAction());
        if (showPaymentLayer){
            hideReportedPopup();
            showPaymentLayer();
        } else {
            hidePaymentLayer();
            trackMessagesAsRead();
            if (chatMate.isReported()){
                showReportedPopup();
            } else {
                hideReportedPopup();
            }
            if (!isChatMateInfoLoaded){
                requestChatMateInfo();
                isChatMateInfoLoaded = true;
            }
        }
        // The sender section is shown only when no payment layer is up, communication is allowed
        // and the chat mate is not reported.
        boolean canSendMessages = canSendMessages(showPaymentLayer);
        if (canSendMessages){
            showEditSection();
        } else {
            // hideSenderSection ignores its argument and always hides the input.
            hideSenderSection(canSendMessages);
        }
    }

    /**
     * Example: if communication is allowed but the chat mate is reported, this returns false, so
     * the input stays hidden even though no payment layer is shown.
     */
    protected boolean canSendMessages(boolean showPaymentLayer) {
        boolean blockedForReportedUser = chatMate.isReported();
        return !showPaymentLayer && chatMate.isCommunicationAllowed() && !blockedForReportedUser;
    }

    protected void hideSenderSection(boolean canReadMessages) {
        editTextSender.setVisibility(View.GONE);
    }

    protected void showEditSection() {
        editTextSender.setVisibility(View.VISIBLE);
    }

    private void showReportedPopup() {
        View reportedPopup = getView().findViewById(R.id.reported_user_popup);
        reportedPopup.setVisibility(View.VISIBLE);
        // The cancel button sends a cancel-report request, and the ReportUserAction handler
        // processes the reply.
        reportedPopup.findViewById(R.id.cancel_report).setOnClickListener(cancelReportClickListener);
    }

    private void hideReportedPopup() {
        getView().findViewById(R.id.reported_user_popup).setVisibility(View.GONE);
    }

    protected void hidePaymentLayer() {
        getView().findViewById(R.id.rlPaymentRoot).setVisibility(View.GONE);
    }
    protected void showPaymentLayer() {
        View paymentView = getView().findViewById(R.id.rlPaymentRoot);
        paymentView.setVisibility(View.VISIBLE);
        Button payButton = (Button)paymentView.findViewById(R.id.btnPay);
        // The pay button reads the payment action again when it is clicked, so it uses the
        // messages as they are at that moment.
        payButton.setOnClickListener(phoenixPayClickListener);
    }

    /**
     * Walks the messages in list order, which is ascending time after sorting. Each mail with no
     * banners, or with no up-to-read banner, is marked readable. The first mail that has such a
     * banner ends the scan and supplies the action. Example: with three mails where only the
     * second has the banner, the first is marked readable, the second's action is returned and the
     * third is left unmarked. Returns null for an empty list.
     */
    protected String getPaymentAction(){
        String phoenixPaymentAction = null;
        for (CommunicationsMessage message : messages) {
            MailMessage mail = (MailMessage) message.getMessage();
            if (mail.getBehaviourBanners() == null){
                mail.setCanBeRead(true);
                continue;
            }
            CommunicationBannerData upToReadBanner = mail.getBehaviourBanners().getUserprofileUptoread();
            if (upToReadBanner != null) {
                phoenixPaymentAction = upToReadBanner.getAction();
                break;
            }
            mail.setCanBeRead(true);
        }
        return phoenixPaymentAction;
    }



    private void onServerAction(ReportUserAction action){
        // Hides the progress shown by cancelReportClickListener whether the request succeeded or
        // failed.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (action.isSuccess()) {
            trackCancelReportUser();
            // Re-requesting the profile lets the ProfileAction handler reload the chat mate with
            // the updated reported flag and re-run the permission checks.
            requestChatMateInfo();
        } else {
            application.getDialogHelper().showDefaultError(getString(R.string.communications_cancel_report_failed));
        }
    }

    private void trackCancelReportUser() {
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.CHAT, TrackingGTMManager.Action.CANCEL, TrackingGTMManager.Label.USER_ACTION_REPORT);
    }

    protected CommunicationsMessage getLastChatmateMessage(){
        CommunicationsMessage item;
        // Scans from the newest item backwards and returns the chat mate's latest message, or null
        // if the chat mate has sent nothing yet.
        for (int i = adapter.getCount() -1 ; i >= 0; i--) {
            item = adapter.getItem(i);
            if (item.getMessage().getSender().equals(chatMate)){
                return item;
            }
        }
        return null;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is built once and shares the messages list itself, so later addMessages
        // calls show up after notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ActiveChatAdapter(getActivity());
            adapter.setOnMessageClickListener(messageClickListener);
            adapter.setData(messages);
        }
        return adapter;
    }

    public void addMessages(List<CommunicationsMessage> newMessages) {
        // A single incoming message while the user is scrolled up is queued as unread instead of
        // moving the list. Any other batch, including initial loads and pages, scrolls the list.
        if (newMessages.size() == 1 && !isLastItemVisible()) {
            // single new message while not at the bottom: mark it as unread
            unreadMessages.addAll(newMessages);
        } else {
            // scrolling down to the loaded messages
            isNeedToScroll = true;
        }
        messages.addAll(newMessages);
        if(messages.size() > 0){
            // Captured after appending and before sorting, by index into messages, so that
            // scrollToBottom can jump back to it once a page of older messages is loaded.
            firstVisible = messages.get(getListView().getFirstVisiblePosition());
        }
        sortMessages(messages);

        refresh();

        // Even an empty batch leaves paging enabled as long as earlier messages exist.
        if (messages.size() == 0){
            hasMoreMessages = false;
        } else {
            hasMoreMessages = true;
        }
        checkEmptyView();
    }

    @Override
    public void refresh() {
        if (getActivity() != null) {
            // Posts the update to the UI thread and skips it when the fragment is detached or has
            // no view.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        notifyAdapterDataSetChanged();

                        // Away from the bottom with no forced scroll, only the unread indicator is
                        // updated; otherwise the flag is cleared and the list scrolls.
                        if (!isLastItemVisible() && !isNeedToScroll) {
                            updateUnreadMessagesLayout();
                        } else {
                            isNeedToScroll = false;
                            scrollToBottom();
                        }
                    }
                }
            });
        }
    }

    protected void notifyAdapterDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void sendMailMessage(final String message){
        if (!isChatMateIdStored){
            application.getDatabaseManager().getActivityUsersDAO().storeOutgoingMessengerItem(chatMate.getId());
            isChatMateIdStored = true;
        }

        // Builds a sent-folder mail with an empty subject, the current time, the chat mate as
        // recipient and the current user as sender, then passes it to the mail manager.
        final MailMessage newMail = new MailMessage(MailMessage.MailFolder.SENT);
        newMail.setSubject("");
        newMail.setBody(message);
        newMail.setRecipient(chatMate);
        newMail.setSender(application.getUserManager().getCurrentUser());
        newMail.setTime(System.currentTimeMillis());
        newMail.setUnread(false);

        application.getMailManager().composeMail(newMail);
    }

    protected void loadMails(){
        final MessengerListDAO activityUsersDAO = application.getDatabaseManager().getActivityUsersDAO();
        isChatMateIdStored = activityUsersDAO.containsUser(chatMate.getId());

        MessagesDAO dao = application.getDatabaseManager().getMessagesDAO();
        // Only mails from the chat mate's last session are read from the database.
        final List<MailMessage> mails = dao.getLastSessionMails(chatMate.getId());

        /**
         * Getting current mails cache from SDK
         */
        List<MailMessage> cachedMails = application.getMailManager().getItems();

        // Adds each database mail to the list returned by getItems unless an equal mail is already
        // in it, so duplicates by equals are skipped.
        for (MailMessage newMail : mails){
            if (!cachedMails.contains(newMail)){
                cachedMails.add(newMail);
            }
        }
        // Only the database mails are shown here; mails arrive later from the server through the
        // mail observer.
        addMessages(CommunicationsMessage.obtainMailMessages(mails));
        // The load-more listener is set only after the initial messages are in place.
        adapter.setLoadMoreMessagesListener(this);
    }

    private void checkEmptyView(){
        // The hint shows only when the chat mate has a vCard, the chat is empty, the current user
        // is unpaid and not female, the chat mate is not hot and has not bought free messages. If
        // any one of these fails, the hint is hidden.
        boolean needHideEmptyText =  chatMate == null || chatMate.getVCard() == null || !messages.isEmpty() || userManager.getCurrentUser().getVCard().isPaid() || isChatMateBoughtFreeMessages() || chatMate.getVCard().isHot() || userManager.getCurrentUser().getVCard().getGender() == Gender.FEMALE;
        if (!needHideEmptyText){
            emptyText.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(emptyText, EMPTY_TEXT_ALPHA);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private boolean isChatMateBoughtFreeMessages() {
        boolean result = false;
        BehaviourBannerData banners = chatMate.getVCard().getBehaviourBannerData();
        if (banners != null && banners.getFreeMessagesBanner() != null) {
            // Counts as bought when the free-messages banner exists with an empty action; returns
            // false when the banner data or that banner is missing.
            result = TextUtils.isEmpty(banners.getFreeMessagesBanner().getAction());
        }
        return result;
    }

    private final Comparator<CommunicationsMessage> chatMessagesComparator = new Comparator<CommunicationsMessage>(){

        @Override
        public int compare(CommunicationsMessage obj1, CommunicationsMessage obj2) {

            if (obj1 == null || obj2 == null) {
                throw new NullPointerException("Could not compare objects to null");
            }

            long alTime = obj1.getMessage().getTime();
            long arTime = obj2.getMessage().getTime();

            // Orders by ascending time and returns 0 for equal times. Collections.sort is stable,
            // so messages with the same time keep the order in which they were added.
            return (alTime == arTime) ? 0 : (alTime <= arTime) ? -1 : 1;
        }

    };

    private void sortMessages(List<CommunicationsMessage> messages) {
        Collections.sort(messages, chatMessagesComparator);
    }

    @Override
    protected void sendChatMessage(String message) {
        // In this class every send path ends here as a mail.
        sendMailMessage(message);
    }

    @Override
    protected SenderSection.SenderClickListener getSendButtonClickListener() {
        return senderClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are active only between onStart and onStop, so updates that arrive while the
        // fragment is stopped are not delivered to it.
        bindListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindListeners();
    }

    protected void bindListeners() {
        application.getEventBus().register(this, BusEventChangePaymentLayerVisibility.class);
        application.getMailManager().addObserver(mailObserver);
        application.getNetworkManager().registerServerAction(this, MessagesAction.class, ProfileAction.class, ReportUserAction.class);
        application.getEventBus().register(this, BusEventClearActiveMailCommunication.class);
        application.getUserManager().addUserInfoListener(this);
    }

    protected void unbindListeners() {
        // A single unregister call removes both event-bus registrations made in bindListeners.
        application.getEventBus().unregister(this);
        application.getMailManager().deleteObserver(mailObserver);
        application.getNetworkManager().unregisterServerActions(this);
        application.getUserManager().removeUserInfoListener(this);
    }

    @Override
    public void vCardReceived(User user) {
        // Updates about other users are ignored; the refresh also needs a view to be present.
        if (user.equals(chatMate)){
            if (getView() != null){
                refresh();
            }
        }
    }

    public void photoReceived(User user) {
        if (user.equals(chatMate)){
            refresh();
        }
    }

    public void onServerAction(MessagesAction action){
        // The flag is cleared whatever the result, so the next scroll to the top can request
        // another page.
        loadMoreRequested = false;
    }

    public void onEvent(BusEventChangePaymentLayerVisibility event){
        if (chatMate.getId().equals(event.getUserId())){
            checkCommunicationAllowed();
        }
    }

    private void onServerAction(ProfileAction action){
        if (chatMate.getId().equals(action.getUserId())){
            // Keeps the current chat mate if the user manager has no entry for that id.
            User updatedUser = application.getUserManager().findUserById(chatMate.getId());
            if (updatedUser != null){
                chatMate = updatedUser;
            }
            checkCommunicationAllowed();
            checkEmptyView();
        }
    }

    public void onEvent(BusEventClearActiveMailCommunication event){
        // Drops every displayed mail whose session id is below the newest session stored for this
        // user, then asks the mail manager to clear old sessions too; the adapter is not notified
        // here.
        int maxSessionId = application.getDatabaseManager().getMessagesDAO().getMaxMailSessionByUser(chatMate.getId());
        Iterator<CommunicationsMessage> iterator = messages.iterator();
        while (iterator.hasNext()){
            CommunicationsMessage message = iterator.next();
            MailMessage mail = (MailMessage)message.getMessage();
            if (mail.getSessionId() < maxSessionId) {
                iterator.remove();
            }
        }
        application.getMailManager().clearOldSessionMessages(chatMate.getId());
    }

    @Override
    public void loadMoreMessages() {

        // Ignored while a page is already in flight or when paging has been disabled.
        if (loadMoreRequested || !hasMoreMessages) {
            return;
        }

        loadMoreRequested = true;

        // keep the position on the first visible item after loading
        scrollLock = true;

        // The current message count is the offset. Example: with 20 messages loaded, the next
        // request starts at 20.
        application.getNetworkManager().requestMailMessagesWithPhoenix(chatMate.getId(), messages.size());

    }

    @Override
    protected void initChatData() {
        if (chatMate != null) {
            chatId = chatMate.getId();
        } else {
            processEmptyChatMate();
        }
    }

    @Override
    protected void scrollToBottom(){
        // After a page of older messages, jumps straight to the message that was first visible
        // before loading and releases the lock; otherwise it smooth-scrolls to the newest message.
        if (scrollLock){
            // obtaining index of first message that user has seen
            // used when loading older messages from server
            int index = messages.indexOf(firstVisible);
            getListView().setSelection(index);
            scrollLock = false;
        } else {
            getListView().smoothScrollToPosition(messages.size() -1);
        }
    }

    private SenderSection.SenderClickListener senderClickListener = new SenderSection.SenderClickListener() {
        @Override
        public void onSendClick(final String subject, final String message) {
            // Null or empty input sends nothing and leaves the field unchanged.
            if (message != null && message.length() > 0) {
                trackClickEvent(TrackingGTMManager.Label.USER);

                CommunicationsMessage lastMessage = getLastChatmateMessage();
                if (lastMessage == null){
                    sendChatMessage(message);
                } else {
                    // The type of the chat mate's last message picks the send method. Because
                    // sendChatMessage delegates to sendMailMessage here, every branch sends a mail
                    // unless a subclass overrides sendChatMessage.
                    switch (lastMessage.getType()){
                        case CHAT:
                            sendChatMessage(message);
                            break;
                        case MAIL:
                            sendMailMessage(message);
                            break;
                        default:
                            sendChatMessage(message);
                            break;
                    }
                }
                editTextSender.clear();
            }
        }

        @Override
        public String getIdentifier() {
            // chatId is set in initChatData from the chat mate's id.
            return chatId;
        }
    };

    protected AdvancedObserver<List<MailMessage>> mailObserver = new AdvancedObserver<List<MailMessage>>() {
        @Override
        public void update(AdvancedObservable<List<MailMessage>> sender, List<MailMessage> oldData, List<MailMessage> newData, List<MailMessage> changeData) {
            // Ignores updates when the fragment is detached or the new data is null or empty.
            if (getActivity() == null || newData == null || newData.size() <= 0) {
                return;
            }

            final List<MailMessage> activeChatMessages = new ArrayList<>();

            for (MailMessage mail : newData) {
                // Keeps only mails where the chat mate is the sender or the recipient.
                if (!mail.getRecipient().equals(chatMate) &&
                        !mail.getSender().equals(chatMate)) {
                    continue;
                }
                activeChatMessages.add(mail);
            }

            final List<CommunicationsMessage> mails = CommunicationsMessage.obtainMailMessages(activeChatMessages);
            addMessages(mails);
        }
    };

    private View.OnClickListener cancelReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows progress with the UI disabled until the ReportUserAction handler hides it.
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
            application.getNetworkManager().cancelReportUser(chatMate.getId());
        }
    };

    private View.OnClickListener phoenixPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_CHAT_PAYMENT_LAYER);
            application.getPaymentManager().showPaymentPage(getPaymentAction());
        }
    };

    @Override
    protected AnimationAdapter getAnimatedAdapter(BaseAdapter adapter) {
        // Wraps the adapter so that rows rooted at chat_message_root animate in.
        return new SwingBottomScaleInAnimationAdapter(adapter, R.id.chat_message_root);
    }
}
