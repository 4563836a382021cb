// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.LikeOrNotGalleryData;
import tn.phoenix.api.data.ServerResponse;

/** Offers members the signed-in member has not rated yet. */
public class LikeOrNotGalleryAction extends ServerAction<ServerResponse<LikeOrNotGalleryData>> {

    private final int offset;

    public LikeOrNotGalleryAction(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
