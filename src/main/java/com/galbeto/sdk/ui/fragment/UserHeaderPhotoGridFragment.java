/*
 * Shows the inherited photo grid with primary photos moved to the front.
 */
package com.galbeto.sdk.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * Photo grid that leads with the member's main photo.
 */
public class UserHeaderPhotoGridFragment extends SquareUserPhotoGridFragment {

    @Override
    protected List<Photo> getShownPhotos() {
        List<Photo> ordered = new ArrayList<Photo>(photos.size());
        for (Photo photo : photos) {
            if (photo.isPrimary()) {
                // Each primary photo goes to index 0, so with several primaries the last one met
                // ends up first; the others keep their order.
                ordered.add(0, photo);
            } else {
                ordered.add(photo);
            }
        }
        return ordered;
    }
}
