// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.SearchUsersData;
import tn.phoenix.api.data.ServerResponse;

/** Searches members. A null gender or location, and an age of 0, mean any. */
public class SearchAction extends ServerAction<ServerResponse<SearchUsersData>> {

    private final String gender;
    private final int startAge;
    private final int endAge;
    private final String location;
    private final boolean withPhoto;
    private final boolean online;
    private final int offset;
    private final int limit;

    public SearchAction(String gender, int startAge, int endAge, String location, boolean withPhoto, boolean online, int offset, int limit) {
        this.gender = gender;
        this.startAge = startAge;
        this.endAge = endAge;
        this.location = location;
        this.withPhoto = withPhoto;
        this.online = online;
        this.offset = offset;
        this.limit = limit;
    }

    public String getGender() {
        return gender;
    }

    public int getStartAge() {
        return startAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public String getLocation() {
        return location;
    }

    public boolean isWithPhoto() {
        return withPhoto;
    }

    public boolean isOnline() {
        return online;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
