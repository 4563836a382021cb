// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

/** Uploads a photo from a content:// or file:// Uri (or a plain path); the data is the new photo. */
public class UploadPhotoAction extends ServerAction<ServerResponse<Photo>> {

    private final String uri;

    public UploadPhotoAction(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
