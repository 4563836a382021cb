/*
 * Value object for search criteria that can be copied, compared and parceled. getClone, equals,
 * hashCode, writeToParcel and the Parcel constructor each list every field. A new criterion must
 * therefore be added to all five, with the parcel read and write kept in the same order.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria. Two SearchData are equal when every criterion is equal. An age of 0 is unset.
 */
public class SearchData implements Parcelable {

    private Gender gender;
    private int startAge;
    private int endAge;
    private String location;
    private boolean online;
    private boolean onlyNew;
    private boolean searchAll;

    public SearchData() {
    }

    /**
     * Reads in the order writeToParcel writes. Gender is read as a Serializable, so a null gender
     * survives the round trip.
     */
    protected SearchData(Parcel source) {
        gender = (Gender) source.readSerializable();
        startAge = source.readInt();
        endAge = source.readInt();
        location = source.readString();
        online = source.readInt() > 0;
        onlyNew = source.readInt() > 0;
        searchAll = source.readInt() > 0;
    }

    /**
     * Field-by-field copy. Every field is a primitive, a String or an enum, so the clone can be
     * changed without touching this object.
     */
    public SearchData getClone() {
        SearchData clone = new SearchData();
        clone.gender = gender;
        clone.startAge = startAge;
        clone.endAge = endAge;
        clone.location = location;
        clone.online = online;
        clone.onlyNew = onlyNew;
        clone.searchAll = searchAll;
        return clone;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getStartAge() {
        return startAge;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnlyNew() {
        return onlyNew;
    }

    public void setOnlyNew(boolean onlyNew) {
        this.onlyNew = onlyNew;
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public void setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchData)) {
            return false;
        }
        SearchData other = (SearchData) o;
        // Compares every criterion; location may be null on either side, and two null locations
        // count as equal.
        return gender == other.gender && startAge == other.startAge && endAge == other.endAge
                && online == other.online && onlyNew == other.onlyNew && searchAll == other.searchAll
                && (location != null ? location.equals(other.location) : other.location == null);
    }

    @Override
    public int hashCode() {
        // Folds every criterion in with a multiplier of 31, in the same order as equals. With only
        // startAge 18 and endAge 30 set, the value runs 18, then 31*18+30 = 588, then 18228,
        // 565068, 17517108 and finally 543030348. Larger values can overflow int, which only wraps
        // the hash.
        int result = gender != null ? gender.hashCode() : 0;
        result = 31 * result + startAge;
        result = 31 * result + endAge;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (online ? 1 : 0);
        result = 31 * result + (onlyNew ? 1 : 0);
        result = 31 * result + (searchAll ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a Serializable rather than as an ordinal, which allows null.
        dest.writeSerializable(gender);
        dest.writeInt(startAge);
        dest.writeInt(endAge);
        dest.writeString(location);
        // Booleans go out as 1 or 0; the reader treats any positive int as true.
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(onlyNew ? 1 : 0);
        dest.writeInt(searchAll ? 1 : 0);
    }

    public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {

        @Override
        public SearchData createFromParcel(Parcel source) {
            return new SearchData(source);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };
}
