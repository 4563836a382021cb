/*
 * Immutable SMS-chat state that travels between components as a Parcelable. VCard builds it from a
 * server profile with only the availability flag and phone number, so there locale and latest
 * communication id are null. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SMS-chat data of a profile: whether SMS chat is available, the member's phone number, the
 * country locale and the id of the latest SMS communication.
 */
public class SmsChatDataParcelable implements Parcelable {

    private boolean smsChatAvailable;
    private String msisdn;
    private String locale;
    private String latestCommunicationId;

    /**
     * Any of the three strings may be null; Parcel.writeString and readString carry null through.
     */
    public SmsChatDataParcelable(boolean smsChatAvailable, String msisdn, String locale, String latestCommunicationId) {
        this.smsChatAvailable = smsChatAvailable;
        this.msisdn = msisdn;
        this.locale = locale;
        this.latestCommunicationId = latestCommunicationId;
    }

    /**
     * Reads the boolean first and then the three strings, the order in which writeToParcel writes
     * them.
     */
    protected SmsChatDataParcelable(Parcel source) {
        smsChatAvailable = source.readInt() > 0;
        msisdn = source.readString();
        locale = source.readString();
        latestCommunicationId = source.readString();
    }

    public boolean isSmsChatAvailable() {
        return smsChatAvailable;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getLocale() {
        return locale;
    }

    public String getLatestCommunicationId() {
        return latestCommunicationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0; the reader accepts any positive value as true.
        dest.writeInt(smsChatAvailable ? 1 : 0);
        dest.writeString(msisdn);
        dest.writeString(locale);
        dest.writeString(latestCommunicationId);
    }

    public static final Parcelable.Creator<SmsChatDataParcelable> CREATOR = new Parcelable.Creator<SmsChatDataParcelable>() {

        @Override
        public SmsChatDataParcelable createFromParcel(Parcel source) {
            return new SmsChatDataParcelable(source);
        }

        @Override
        public SmsChatDataParcelable[] newArray(int size) {
            return new SmsChatDataParcelable[size];
        }
    };
}
