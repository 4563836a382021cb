// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ContactUsData;
import tn.phoenix.api.data.ServerResponse;

/** Reads the contact-us categories and subjects. */
public class ContactUsGetAction extends ServerAction<ServerResponse<ContactUsData>> {

    public ContactUsGetAction() {
    }
}
