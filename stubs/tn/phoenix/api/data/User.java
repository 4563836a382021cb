// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A member as other members see it (search results, galleries, lists). */
@Getter
@Setter
public class User {

    private String id;
    private String login;
    /** "male" or "female". */
    private String gender;
    private String lookingFor;
    private int age;
    private long birthday;
    /** The city, or the location as the member gave it where the server knows no such place. */
    private String location;
    /** The country's name. */
    private String country;
    private String description;
    private boolean online;
    private boolean winked;
    private boolean favourite;
    private List<Photo> photos = new ArrayList<Photo>();
    /** The profile properties the member gave, by the property's name (ABOUT_HEIGHT, ...). */
    private java.util.Map<String, String> properties = new java.util.HashMap<String, String>();
}
