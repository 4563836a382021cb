/*
 * Carries the fields collected for creating an account, filled from direct arguments, from a
 * FacebookUser, or through setters. It implements Parcelable so the object can be passed between
 * Android components. writeToParcel and the private Parcel constructor handle the same ten fields
 * in the same order, and CREATOR ties that constructor to the framework. phone, fbScreenName and
 * login are not written, so they come back null after a parcel round trip.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationData implements Parcelable {

    private String email;
    private String phone;
    private String screenName;
    private String optionalField;
    private String fbScreenName;
    private String password;
    private Gender gender;
    private Gender targetGender;
    private long birthdayTime;
    private String location;
    private String facebookId;
    private String postCode;
    private String login;
    
    public RegistrationData() {
    }
    
    /**
     * Leaves screenName, fbScreenName, facebookId, postCode and login null.
     */
    public RegistrationData(String email, String phone, String optionalField, String password, long birthdayTime, Gender gender, Gender targetGender, String location) {
        this.email = email;
        this.phone = phone;
        this.optionalField = optionalField;
        this.password = password;
        this.birthdayTime = birthdayTime;
        this.gender = gender;
        this.targetGender = targetGender;
        this.location = location;
    }

    /**
     * Copies only the profile values a FacebookUser provides; phone, password, location, postCode,
     * screenName and optionalField stay null. fbScreenName is kept apart from screenName and can
     * be read only through getFacebookScreenName.
     */
    public RegistrationData(FacebookUser fbUser) {
        this.email = fbUser.getEmail();
        this.fbScreenName  = fbUser.getName();
        this.birthdayTime = fbUser.getBirthday();
        this.gender = fbUser.getGender();
        this.targetGender = fbUser.getInterestedIn();
        this.facebookId = String.valueOf(fbUser.getId());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Gender getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(Gender targetGender) {
        this.targetGender = targetGender;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    public void setBirthdayTime(long birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookScreenName() {
    	return fbScreenName;
    }
    
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
    
    @Override
    public String toString() {
        // Only email is included, so the password and other fields never reach the string.
        return "RegistrationData: " + email;
    }

    
    /**
     * Parcel realization 
     */

    
 public static  final Parcelable.Creator<RegistrationData> CREATOR = new Parcelable.Creator<RegistrationData>(){
        
        @Override
        public RegistrationData createFromParcel(Parcel source) {
            // Rebuilds an instance through the private Parcel constructor, which reads the fields
            // in the order writeToParcel wrote them.
            return new RegistrationData(source);
        }

        @Override
        public RegistrationData[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects.
            return new RegistrationData[size];
        }
    };
    
    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }
    
    /**
     * Each read must match the write at the same position in writeToParcel; reordering either side
     * would load values into the wrong fields.
     */
    private RegistrationData(Parcel source){
        email = source.readString();
        optionalField = source.readString();
        password = source.readString();
        // readSerializable matches writeSerializable on the other side, and that pairing requires
        // Gender to be Serializable.
        gender = (Gender)source.readSerializable();
        targetGender = (Gender)source.readSerializable();
        birthdayTime = source.readLong();
        location = source.readString();
        facebookId = source.readString();
        postCode = source.readString();
        screenName = source.readString();
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(optionalField);
        dest.writeString(password);
        dest.writeSerializable(gender);
        dest.writeSerializable(targetGender);
        // birthdayTime travels as a raw long; the other fields here are strings or serialized
        // Gender values.
        dest.writeLong(birthdayTime);
        dest.writeString(location);
        dest.writeString(facebookId);
        dest.writeString(postCode);
        dest.writeString(screenName);
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getOptionalField() {
        return optionalField;
    }

    public void setOptionalField(String optionalField) {
        this.optionalField = optionalField;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    

}
