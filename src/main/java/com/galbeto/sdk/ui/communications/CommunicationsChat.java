/*
 * A Parcelable pair of chat id and ChatType, so a conversation can be stored in a Bundle. The
 * parcel constructor must read the fields in the same order writeToParcel writes them: the id
 * string, then the type's ordinal, with -1 for a null type.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbeto.sdk.ui.fragment.CommunicationsFragment;

/**
 * A conversation in the communications screen: a private chat (its id is the chat mate's user
 * id) or a chat room (its id is the room id).
 */
public class CommunicationsChat implements Parcelable {

    private String chatId;
    private CommunicationsFragment.ChatType type;

    public CommunicationsChat() {
    }

    private CommunicationsChat(Parcel source) {
        chatId = source.readString();
        int typeIndex = source.readInt();
        // -1 maps back to null. Ordinals are positions in ChatType, so reordering that enum
        // changes which type a stored parcel restores.
        type = typeIndex < 0 ? null : CommunicationsFragment.ChatType.values()[typeIndex];
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public CommunicationsFragment.ChatType getType() {
        return type;
    }

    public void setType(CommunicationsFragment.ChatType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        // Writes the ordinal, for example 1 for the second ChatType constant.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public static final Parcelable.Creator<CommunicationsChat> CREATOR = new Parcelable.Creator<CommunicationsChat>() {
        @Override
        public CommunicationsChat createFromParcel(Parcel source) {
            return new CommunicationsChat(source);
        }

        @Override
        public CommunicationsChat[] newArray(int size) {
            return new CommunicationsChat[size];
        }
    };
}
