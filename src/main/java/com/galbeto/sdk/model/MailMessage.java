/*
 * Extends ChatMessage with mail-only data (recipient, folder, subject, read and admin flags,
 * session id) and makes it parcelable. writeToParcel and the Parcel constructor must list the
 * fields in the same order. The enums travel as ordinals, so reordering enum constants or fields
 * changes what is read back.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import tn.phoenix.api.data.payment.BehaviourBannerData;

/**
 * A private mail. Two mails are equal when they have the same id; a mail without an id (not yet
 * sent) is equal only to itself. The behaviour banners are not parceled.
 */
public class MailMessage extends ChatMessage implements Parcelable {

    /** Ordinals are stored in the messages cache: append new constants at the end only. */
    public enum MailFolder {
        INBOX,
        SENT
    }

    /** Ordinals are stored in the messages cache: append new constants at the end only. */
    public enum MailType {
        REGULAR
    }

    private User recipient;
    /**
     * New mails belong to the inbox unless the folder constructor or setFolder says otherwise.
     */
    private MailFolder folder = MailFolder.INBOX;
    private MailType type = MailType.REGULAR;
    private String subject;
    private boolean unread;
    private boolean fromAdmin;
    private int sessionId;
    /**
     * Starts true; only setCanBeRead or reading a parcel changes it.
     */
    private boolean canBeRead = true;
    private BehaviourBannerData behaviourBanners;

    public MailMessage() {
    }

    public MailMessage(MailFolder folder) {
        this.folder = folder;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Enum values are looked up by ordinal, so an
     * ordinal beyond the current constants throws ArrayIndexOutOfBoundsException.
     */
    protected MailMessage(Parcel source) {
        id = source.readString();
        sender = source.readParcelable(User.class.getClassLoader());
        recipient = source.readParcelable(User.class.getClassLoader());
        folder = MailFolder.values()[source.readInt()];
        type = MailType.values()[source.readInt()];
        subject = source.readString();
        body = source.readString();
        time = source.readLong();
        // Booleans travel as ints; any positive value reads as true, matching the 1 or 0 that is
        // written.
        unread = source.readInt() > 0;
        fromAdmin = source.readInt() > 0;
        sessionId = source.readInt();
        canBeRead = source.readInt() > 0;
    }

    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    public MailFolder getFolder() {
        return folder;
    }

    public void setFolder(MailFolder folder) {
        this.folder = folder;
    }

    public MailType getType() {
        return type;
    }

    public void setType(MailType type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isFromAdmin() {
        return fromAdmin;
    }

    public void setFromAdmin(boolean fromAdmin) {
        this.fromAdmin = fromAdmin;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isCanBeRead() {
        return canBeRead;
    }

    public void setCanBeRead(boolean canBeRead) {
        this.canBeRead = canBeRead;
    }

    /**
     * @return the payment banners sent with this mail, may be null
     */
    public BehaviourBannerData getBehaviourBanners() {
        return behaviourBanners;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A mail without an id can only match itself, and that case is caught by the identity
        // check above. Otherwise a non-mail or a different id gives false.
        if (!(o instanceof MailMessage) || id == null) {
            return false;
        }
        return id.equals(((MailMessage) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash for a null id, matching equals. Changing the id of a
        // mail that is already in a hashed collection changes its hash, so set the id before
        // adding the mail.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(sender, flags);
        dest.writeParcelable(recipient, flags);
        // Ordinals, not names, are written here; the enums' notes on ordinals apply.
        dest.writeInt(folder.ordinal());
        dest.writeInt(type.ordinal());
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeLong(time);
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(fromAdmin ? 1 : 0);
        dest.writeInt(sessionId);
        dest.writeInt(canBeRead ? 1 : 0);
    }

    public static final Parcelable.Creator<MailMessage> CREATOR = new Parcelable.Creator<MailMessage>() {

        @Override
        public MailMessage createFromParcel(Parcel source) {
            return new MailMessage(source);
        }

        @Override
        public MailMessage[] newArray(int size) {
            return new MailMessage[size];
        }
    };
}
