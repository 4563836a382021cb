/*
 * Immutable holder: all six values are set once in the constructor and afterwards only read
 * through getters, so changed profile data means building a new object.
 */
package com.galbeto.sdk.model;

/**
 * Facebook profile data used to prefill a registration.
 */
public class FacebookUser {

    private long id;
    private String name;
    private String email;
    private long birthday;
    private Gender gender;
    /**
     * The gender the person is interested in, kept apart from their own gender.
     */
    private Gender interestedIn;

    public FacebookUser(long id, String name, String email, long birthday, Gender gender, Gender interestedIn) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.interestedIn = interestedIn;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public long getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public Gender getInterestedIn() {
        return interestedIn;
    }
}
