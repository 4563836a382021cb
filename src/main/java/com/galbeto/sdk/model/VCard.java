/*
 * Profile card built from server user data, copied for editing, or rebuilt from a parcel. The
 * server constructor maps genders and property keys into local types. The copy constructor gives
 * the copy fresh photo and property containers. writeToParcel and the Parcel constructor must stay
 * in step field by field. Properties sit in an EnumMap by type, and ProfileProperty reads and
 * writes them through getProperty and setProperty.
 */
package com.galbeto.sdk.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.SafeModeSettings;
import tn.phoenix.api.data.payment.BehaviourBannerData;

/**
 * Profile card of a user, converted from the server's user or profile data. The behaviour banner
 * data is not parceled, so it is null after a parcel round trip.
 */
public class VCard implements Parcelable {

    private String screenName;
    private int age;
    private Gender gender;
    private Gender targetGender;
    private String city;
    private String country;
    private String postcode;
    private String description;
    private long birthDate;
    /**
     * Starts empty, so getPhoto and getPhotoCount work even when the server sends no photos.
     */
    private List<Photo> photos = new ArrayList<Photo>();
    private boolean online;
    private boolean recentlyOnline;
    private boolean paid;
    private boolean winked;
    private boolean hot;
    private boolean entertainmentProfile;
    private Profile.ActivityCounters activityCounters;
    private BehaviourBannerData behaviourBannerData;
    private SafeModeSettings safeModeSettings;
    private SmsChatDataParcelable smsChatDataParcelable;
    /**
     * Holds at most one value per property type; a missing or null value means not given.
     */
    private Map<ProfileProperty.PropertyType, String> properties =
            new EnumMap<ProfileProperty.PropertyType, String>(ProfileProperty.PropertyType.class);

    /**
     * Takes the data of a server user. A {@link Profile} also gives the counters, banners, safe
     * mode and paid flag.
     */
    public VCard(tn.phoenix.api.data.User user) {
        screenName = user.getLogin();
        age = user.getAge();
        // Any server string other than "male" or "female", in any letter case, becomes null.
        gender = parseGender(user.getGender());
        targetGender = parseGender(user.getLookingFor());
        city = user.getLocation();
        country = user.getCountry();
        description = user.getDescription();
        birthDate = user.getBirthday();
        // A null photo list leaves the list empty instead of failing.
        if (user.getPhotos() != null) {
            photos.addAll(user.getPhotos());
        }
        online = user.isOnline();
        winked = user.isWinked();
        if (user.getProperties() != null) {
            for (Map.Entry<String, String> entry : user.getProperties().entrySet()) {
                // Keys must be exact PropertyType names: valueOf throws IllegalArgumentException
                // for any other key, such as a lower-case "about_height".
                properties.put(ProfileProperty.PropertyType.valueOf(entry.getKey()), entry.getValue());
            }
        }
        // Only a full Profile carries these values; for a plain user they stay null or false.
        if (user instanceof Profile) {
            Profile profile = (Profile) user;
            paid = profile.isPaid();
            postcode = profile.getPostcode();
            activityCounters = profile.getActivityCounters();
            behaviourBannerData = profile.getBehaviourBanner();
            safeModeSettings = profile.getSafeModeSettings();
            // The server profile gives only the availability flag and the phone number, so locale
            // and latest communication id are null.
            smsChatDataParcelable = new SmsChatDataParcelable(profile.isSmsChatAvailable(), profile.getMsisdn(), null, null);
        }
    }

    /**
     * Copy for editing: changes to the copy's own fields do not reach the original.
     */
    public VCard(VCard other) {
        screenName = other.screenName;
        age = other.age;
        gender = other.gender;
        targetGender = other.targetGender;
        city = other.city;
        country = other.country;
        postcode = other.postcode;
        description = other.description;
        birthDate = other.birthDate;
        // The copy gets its own photo list and property map, so adding a photo or setting a
        // property on it leaves the original alone. Counters, safe mode settings and SMS data are
        // the same object instances as in the original.
        photos.addAll(other.photos);
        online = other.online;
        recentlyOnline = other.recentlyOnline;
        paid = other.paid;
        winked = other.winked;
        hot = other.hot;
        entertainmentProfile = other.entertainmentProfile;
        activityCounters = other.activityCounters;
        behaviourBannerData = other.behaviourBannerData;
        safeModeSettings = other.safeModeSettings;
        smsChatDataParcelable = other.smsChatDataParcelable;
        properties.putAll(other.properties);
    }

    /**
     * Reads in exactly the order writeToParcel writes; every added field needs a matching read and
     * write at the same position.
     */
    protected VCard(Parcel source) {
        screenName = source.readString();
        age = source.readInt();
        gender = (Gender) source.readSerializable();
        targetGender = (Gender) source.readSerializable();
        city = source.readString();
        country = source.readString();
        postcode = source.readString();
        description = source.readString();
        birthDate = source.readLong();
        // Replaces the initial empty list with the parceled one.
        photos = source.createTypedArrayList(Photo.CREATOR);
        online = source.readInt() > 0;
        recentlyOnline = source.readInt() > 0;
        paid = source.readInt() > 0;
        winked = source.readInt() > 0;
        hot = source.readInt() > 0;
        entertainmentProfile = source.readInt() > 0;
        // A leading 1 or 0 marks whether the optional object follows. Only the mail field is
        // restored; any other fields of the counters keep what the no-arg constructor gives.
        if (source.readInt() > 0) {
            activityCounters = new Profile.ActivityCounters();
            activityCounters.mail = source.readInt();
        }
        // Uses the same presence flag; only availability and mode are restored.
        if (source.readInt() > 0) {
            safeModeSettings = new SafeModeSettings();
            safeModeSettings.setAvailable(source.readInt() > 0);
            safeModeSettings.setMode(source.readInt());
        }
        smsChatDataParcelable = source.readParcelable(SmsChatDataParcelable.class.getClassLoader());
        // Bundle keys are property type names, so valueOf maps them back; a null value written for
        // a property comes back as null.
        Bundle bundle = source.readBundle(getClass().getClassLoader());
        for (String key : bundle.keySet()) {
            properties.put(ProfileProperty.PropertyType.valueOf(key), bundle.getString(key));
        }
    }

    private static Gender parseGender(String value) {
        // equalsIgnoreCase returns false for a null argument, so a null value falls through to the
        // null result.
        if ("male".equalsIgnoreCase(value)) {
            return Gender.MALE;
        } else if ("female".equalsIgnoreCase(value)) {
            return Gender.FEMALE;
        }
        return null;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * @return the gender the user looks for, may be null
     */
    public Gender getTargetGender() {
        return targetGender;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * @return city and country separated by a comma, leaving out an empty part
     */
    public String getLocationString() {
        // City "Paris" with country "France" gives "Paris, France"; an empty city with a null
        // country gives ""; city "Paris" with an empty country gives "Paris".
        if (TextUtils.isEmpty(city)) {
            return country != null ? country : "";
        }
        return TextUtils.isEmpty(country) ? city : city + ", " + country;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return birth date in millis, 0 when not set
     */
    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * @return the main photo; a member without one gets a photo with empty urls, as the callers
     * need one
     */
    public Photo getPhoto() {
        // When several photos are marked primary, the first one in the list wins.
        for (Photo photo : photos) {
            if (photo.isPrimary()) {
                return photo;
            }
        }
        // Builds a new placeholder on each call, so callers always get a non-null photo whose urls
        // are "".
        Photo none = new Photo();
        none.setPreviewUrl("");
        none.setFullSizeUrl("");
        return none;
    }

    /**
     * @return preview url of the main photo, or null
     */
    public String getPhotoUrl() {
        String url = getPhoto().getPreviewUrl();
        // Turns the placeholder's "" into null, so callers have one value to test for no photo.
        return url.isEmpty() ? null : url;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRecentlyOnline() {
        return recentlyOnline;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isWinked() {
        return winked;
    }

    public void setWinked(boolean winked) {
        this.winked = winked;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isEntertainmentProfile() {
        return entertainmentProfile;
    }

    /**
     * @return may be null
     */
    public Profile.ActivityCounters getActivityCounters() {
        return activityCounters;
    }

    /**
     * @return may be null
     */
    public BehaviourBannerData getBehaviourBannerData() {
        return behaviourBannerData;
    }

    /**
     * @return may be null
     */
    public SafeModeSettings getSafeModeSettings() {
        return safeModeSettings;
    }

    /**
     * @return may be null
     */
    public SmsChatDataParcelable getSmsChatDataParcelable() {
        return smsChatDataParcelable;
    }

    /**
     * @return the value of a profile property, null when not given
     */
    public String getProperty(ProfileProperty.PropertyType type) {
        return properties.get(type);
    }

    public void setProperty(ProfileProperty.PropertyType type, String value) {
        // A null value marks the property as not given. The key stays in the map and is parceled
        // with a null string.
        properties.put(type, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenName);
        dest.writeInt(age);
        dest.writeSerializable(gender);
        dest.writeSerializable(targetGender);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(postcode);
        dest.writeString(description);
        dest.writeLong(birthDate);
        dest.writeTypedList(photos);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(recentlyOnline ? 1 : 0);
        dest.writeInt(paid ? 1 : 0);
        dest.writeInt(winked ? 1 : 0);
        dest.writeInt(hot ? 1 : 0);
        dest.writeInt(entertainmentProfile ? 1 : 0);
        // Writes a presence flag before the optional counters, and the reader checks it before
        // reading the mail count.
        dest.writeInt(activityCounters != null ? 1 : 0);
        if (activityCounters != null) {
            dest.writeInt(activityCounters.mail);
        }
        dest.writeInt(safeModeSettings != null ? 1 : 0);
        if (safeModeSettings != null) {
            dest.writeInt(safeModeSettings.isAvailable() ? 1 : 0);
            dest.writeInt(safeModeSettings.getMode());
        }
        // writeParcelable writes a null marker when there is no SMS data, and readParcelable turns
        // it back into null.
        dest.writeParcelable(smsChatDataParcelable, flags);
        // Properties go through a Bundle keyed by enum name, so the order of the enum constants
        // does not matter for this part.
        Bundle bundle = new Bundle();
        for (Map.Entry<ProfileProperty.PropertyType, String> entry : properties.entrySet()) {
            bundle.putString(entry.getKey().name(), entry.getValue());
        }
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<VCard> CREATOR = new Parcelable.Creator<VCard>() {

        @Override
        public VCard createFromParcel(Parcel source) {
            return new VCard(source);
        }

        @Override
        public VCard[] newArray(int size) {
            return new VCard[size];
        }
    };
}
