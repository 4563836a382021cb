// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ContactUsSendStatus;
import tn.phoenix.api.data.ServerResponse;

/** Sends a contact-us ticket. */
public class ContactUsSendAction extends ServerAction<ServerResponse<ContactUsSendStatus>> {

    private final String categoryId;
    private final String subjectId;
    private final String message;

    public ContactUsSendAction(String categoryId, String subjectId, String message) {
        this.categoryId = categoryId;
        this.subjectId = subjectId;
        this.message = message;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getMessage() {
        return message;
    }
}
