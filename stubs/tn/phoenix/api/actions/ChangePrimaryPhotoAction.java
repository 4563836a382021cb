// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Makes one of the own photos the main one. */
public class ChangePrimaryPhotoAction extends ServerAction<ServerResponse> {

    private final String photoId;

    public ChangePrimaryPhotoAction(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoId() {
        return photoId;
    }
}
