// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Removes one of the own photos. */
public class RemovePhotoAction extends ServerAction<ServerResponse> {

    private final String photoId;

    public RemovePhotoAction(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoId() {
        return photoId;
    }
}
