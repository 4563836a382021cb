// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfilePropertyDictionaries {

    public static class PropertyArray extends ArrayList<Property> {
    }

    private PropertyArray availableCountries = new PropertyArray();
    /** The values a member may give each profile property, by the property's name (ABOUT_HEIGHT, ...). */
    private java.util.Map<String, PropertyArray> profileProperties = new java.util.LinkedHashMap<String, PropertyArray>();
}
