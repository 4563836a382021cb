/*
 * Extends ActiveChatAdapter for chat rooms by loading missing sender vCards in batches and
 * highlighting messages that mention the current user. getUser queues the ids of senders that have
 * no vCard. A Timer task drains that queue once a second and sends one requestChatVCards call. A
 * successful RoomVCardRequestAction then redraws the list, so rows rebind with the loaded vCards.
 * getView lets the base class build each row and then recolors it by whether the body contains "@"
 * followed by the current user's screen name. cancelTimer must be called when the adapter is done,
 * to stop the timer and unregister the RPC action.
 */
package com.galbeto.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.communications.ActiveChatAdapter;
import com.galbeto.sdk.ui.communications.CommunicationsMessage;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;

public class ChatRoomAdapter extends ActiveChatAdapter {

	/**
	 * Period in milliseconds: the first drain runs one second after construction and then every
	 * second.
	 */
	private final int CHECK_VCARDS_PERIOD = 1000;

	/**
	 * Timer runs its tasks on its own background thread, which is why idsToLoad is guarded on both
	 * sides.
	 */
	private Timer getVCardsTimer = new Timer();
	/**
	 * Duplicates are kept: a sender without a vCard is added once for every row bound for them
	 * before the next drain.
	 */
	private List<String> idsToLoad = new ArrayList<String>();

	private String appealToCurrentUser;

	public ChatRoomAdapter(Activity activity) {
		super(activity);

		loadVCardsTask = new TimerTask() {
			@Override
			public void run() {
				// An empty queue sends no request. The queue is taken and cleared under the lock
				// that rows queue ids with on the UI thread, so each id is sent once per batch.
				List<String> ids;
				synchronized (idsToLoad) {
					ids = new ArrayList<String>(idsToLoad);
					idsToLoad.clear();
				}
				if (!ids.isEmpty()) {
					application.getChatManager().requestChatVCards(ids);
				}
			}
		};

		getVCardsTimer.schedule(loadVCardsTask, CHECK_VCARDS_PERIOD, CHECK_VCARDS_PERIOD);

		application.getNetworkManager().registerRPCAction(this, RoomVCardRequestAction.class);

		// The mention string is built once here; it is rebuilt only when updateCurrentUserName is
		// called again.
		updateCurrentUserName();
	}

	public void cancelTimer() {
		// A cancelled Timer can't take new tasks, so after this call the adapter loads no more
		// vCards.
		getVCardsTimer.cancel();
		application.getNetworkManager().unregisterRPCActions(this);
	}

	private TimerTask loadVCardsTask;

	@Override
	protected User getUser(CommunicationsMessage message) {
		User user = super.getUser(message);

		// users without a vCard are queued for the periodic batch request
		if (user.getVCard() == null) {
			synchronized (idsToLoad) {
				idsToLoad.add(user.getId());
			}
		}

		return user;
	}

	@Override
	protected boolean isNeedToBlur(ItemViewType itemType, CommunicationsMessage item) {
		// Chat room rows are never blurred, whatever the item type.
		return false;
	}

	private void onRPCAction(RoomVCardRequestAction action) {
		// A failed request causes no redraw, and its drained ids aren't requeued until getUser
		// binds those senders again.
		if (action.isSuccess()) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		CommunicationsMessage message = getItem(position);

		// Depends on the base class storing its ViewHolder as the row's tag.
		ViewHolder holder = (ViewHolder) view.getTag();
		updateMessageBackground(message, holder);

		return view;
	}

	/**
	 * Each of the four resources is picked from a pair by the mention check, and each view is
	 * styled only if the row's layout has it.
	 */
	protected void updateMessageBackground(CommunicationsMessage message, ViewHolder holder) {
		int messageBackgroundResId, timeTextColorId, triangleDrawableResId, blurBackgroundResId;

		ChatMessage chatMessage = message.getMessage();
		boolean messageIsForCorrentUser = isChatMessageForCurrentUser(chatMessage);

		timeTextColorId = messageIsForCorrentUser ? R.color.Chat_Message_Time_ForCurrentUser : R.color.Chat_Message_Time;
		messageBackgroundResId = messageIsForCorrentUser ? R.drawable.bg_chat_message_for_current_user : R.drawable.bg_chat_message;
		blurBackgroundResId = messageIsForCorrentUser ? R.color.Chat_Message_Blur_Background_ForCurrentUser : R.color.Chat_Message_Blur_Background;
		triangleDrawableResId = messageIsForCorrentUser ? R.drawable.ic_chat_photo_cover_triangle_for_current_user : R.drawable.ic_chat_photo_cover_triangle;

		if (holder.messageRoot != null)
			WidgetUtil.setBackgroundSavePadding(holder.messageRoot, messageBackgroundResId);
		if (holder.blurLayout != null)
			holder.blurLayout.setBackgroundResource(blurBackgroundResId);
		if (holder.userPhotoTriangle != null)
			holder.userPhotoTriangle.setImageResource(triangleDrawableResId);
		if (holder.time != null)
			holder.time.setTextColor(application.getResources().getColor(timeTextColorId));
	}

	protected boolean isChatMessageForCurrentUser(ChatMessage chatMessage) {
		// With screen name "anna" the string is "@anna", so "hi @anna!" matches, and so does
		// "@annabel" because this is a substring test; a null body gives false.
		return chatMessage.getBody() != null ? chatMessage.getBody().contains(appealToCurrentUser) : false;
	}

	public void updateCurrentUserName() {
		// Requires a current user with a non-null vCard.
		appealToCurrentUser = "@" + userManager.getCurrentUser().getVCard().getScreenName();
	}

}
