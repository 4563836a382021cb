/*
 * Binds a list of CommunicationsMessage to rows of one layout. A row counts as outgoing only when
 * the sender's id equals the current user's. getView reuses rows through a ViewHolder and aligns
 * each row to the start or end. It shows the photo, triangle and name only on incoming rows,
 * renders the body with emoji spans and the time in the device's time format, and sets the blur
 * layer from isNeedToBlur.
 */
package com.galbeto.sdk.ui.communications;

import android.app.Activity;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of an open conversation, oldest first. Incoming messages show the sender's photo
 * and name; mails that may not be read yet are covered by a blur layer. Showing the first row
 * asks the LoadMoreMessagesListener for older messages.
 */
public class ActiveChatAdapter extends BaseAdapter {

    public interface LoadMoreMessagesListener {
        void loadMoreMessages();
    }

    public interface OnMessageClickListener {
        void onMessageClick(CommunicationsMessage message);
    }

    public enum ItemViewType {
        INCOMING, OUTGOING
    }

    public static class ViewHolder {
        public View messageRoot;
        public View blurLayout;
        public ImageView userPhotoTriangle;
        public TextView time;
        public UserRoundedPhoto userPhoto;
        public TextView userName;
        public TextView text;
    }

    protected final Activity activity;
    protected DatingApplication application;
    protected UserManager userManager;
    private final LayoutInflater inflater;
    /**
     * Starts empty so getCount works before setData. setData then stores the caller's own list, so
     * later changes by its owner show up after notifyDataSetChanged.
     */
    private List<CommunicationsMessage> data = new ArrayList<CommunicationsMessage>();
    private OnMessageClickListener onMessageClickListener;
    private LoadMoreMessagesListener loadMoreMessagesListener;

    public ActiveChatAdapter(Activity activity) {
        this.activity = activity;
        this.application = (DatingApplication) activity.getApplicationContext();
        this.userManager = application.getUserManager();
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<CommunicationsMessage> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public void setLoadMoreMessagesListener(LoadMoreMessagesListener listener) {
        this.loadMoreMessagesListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CommunicationsMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a message when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, so the list keeps incoming and outgoing rows in separate recycle
        // pools.
        return ItemViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is 0 or 1, inside the 0 to getViewTypeCount()-1 range that ListView
        // requires.
        return getType(getItem(position)).ordinal();
    }

    protected ItemViewType getType(CommunicationsMessage message) {
        User sender = message.getMessage().getSender();
        // A message without a sender or sender id counts as incoming.
        boolean outgoing = sender != null && sender.getId() != null && sender.getId().equals(userManager.getCurrentUserId());
        return outgoing ? ItemViewType.OUTGOING : ItemViewType.INCOMING;
    }

    /**
     * The sender as the user manager knows it (with the vCard, when loaded).
     */
    protected User getUser(CommunicationsMessage message) {
        User sender = message.getMessage().getSender();
        // Falls back to the message's own sender when the manager does not know the id; the result
        // is null only when the message has no sender.
        User known = sender == null ? null : userManager.findUserById(sender.getId());
        return known != null ? known : sender;
    }

    protected boolean isNeedToBlur(ItemViewType itemType, CommunicationsMessage item) {
        // Only incoming mails with isCanBeRead false are blurred; outgoing mails and chat messages
        // never are.
        return itemType == ItemViewType.INCOMING && item.getMessage() instanceof MailMessage
                && !((MailMessage) item.getMessage()).isCanBeRead();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row 0 is the oldest message, so binding it asks for older ones. This happens on every
        // bind of row 0, redraws included, so the listener can be called many times.
        if (position == 0 && loadMoreMessagesListener != null) {
            loadMoreMessagesListener.loadMoreMessages();
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_chat_message, parent, false);
            holder = new ViewHolder();
            // Any of these lookups can be null when the layout lacks that id, which is why every
            // use below checks for null.
            holder.messageRoot = convertView.findViewById(R.id.chat_message_root);
            holder.blurLayout = convertView.findViewById(R.id.chat_message_blur);
            holder.userPhotoTriangle = (ImageView) convertView.findViewById(R.id.chat_message_photo_triangle);
            holder.time = (TextView) convertView.findViewById(R.id.chat_message_time);
            holder.userPhoto = (UserRoundedPhoto) convertView.findViewById(R.id.chat_message_photo);
            holder.userName = (TextView) convertView.findViewById(R.id.chat_message_name);
            holder.text = (TextView) convertView.findViewById(R.id.chat_message_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommunicationsMessage item = getItem(position);
        ItemViewType type = getType(item);
        User user = getUser(item);
        boolean incoming = type == ItemViewType.INCOMING;

        // Gravity is set only when the row root is a LinearLayout: start for incoming rows, end
        // for outgoing ones.
        if (convertView instanceof LinearLayout) {
            ((LinearLayout) convertView).setGravity(incoming ? Gravity.START : Gravity.END);
        }
        if (holder.userPhoto != null) {
            holder.userPhoto.setVisibility(incoming ? View.VISIBLE : View.GONE);
            // Outgoing rows keep whatever click listener a recycled photo had, but the photo is
            // GONE there and takes no taps.
            if (incoming) {
                holder.userPhoto.bindData(user);
                // The listener captures this row's item, so it is set again on every bind.
                holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMessageClickListener != null) {
                            onMessageClickListener.onMessageClick(item);
                        }
                    }
                });
            }
        }
        if (holder.userPhotoTriangle != null) {
            holder.userPhotoTriangle.setVisibility(incoming ? View.VISIBLE : View.GONE);
        }
        if (holder.userName != null) {
            holder.userName.setVisibility(incoming ? View.VISIBLE : View.GONE);
            // Setting null clears the name when no vCard is loaded, so a recycled row does not
            // keep the previous sender's name.
            holder.userName.setText(user != null && user.getVCard() != null ? user.getVCard().getScreenName() : null);
        }
        if (holder.text != null) {
            String body = item.getMessage().getBody();
            // A null body becomes an empty string. A new SpannableString on each bind keeps emoji
            // spans from piling up on reused text.
            SpannableString text = new SpannableString(body == null ? "" : body);
            application.getResourceManager().emotifyUnicodeSpannable(activity, text);
            holder.text.setText(text);
        }
        if (holder.time != null) {
            // The Date constructor reads getTime as milliseconds since the epoch.
            holder.time.setText(DateFormat.getTimeFormat(activity).format(new Date(item.getMessage().getTime())));
        }
        if (holder.blurLayout != null) {
            holder.blurLayout.setVisibility(isNeedToBlur(type, item) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
