// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Photo implements Parcelable {

    public static class FaceCoordinates {
        public float x1;
        public float x2;
        public float y1;
        public float y2;

        public boolean isEmpty() {
            return x1 == x2 || y1 == y2;
        }
    }

    private String photoId;
    private String previewUrl;
    private String fullSizeUrl;
    private boolean primary;
    private FaceCoordinates faceCoordinates;
    private ImgSize imgSize = new ImgSize();

    public Photo() {
    }

    protected Photo(Parcel in) {
        photoId = in.readString();
        previewUrl = in.readString();
        fullSizeUrl = in.readString();
        primary = in.readInt() != 0;
        if (in.readInt() != 0) {
            faceCoordinates = new FaceCoordinates();
            faceCoordinates.x1 = in.readFloat();
            faceCoordinates.x2 = in.readFloat();
            faceCoordinates.y1 = in.readFloat();
            faceCoordinates.y2 = in.readFloat();
        }
        imgSize.setWidth(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(previewUrl);
        dest.writeString(fullSizeUrl);
        dest.writeInt(primary ? 1 : 0);
        dest.writeInt(faceCoordinates != null ? 1 : 0);
        if (faceCoordinates != null) {
            dest.writeFloat(faceCoordinates.x1);
            dest.writeFloat(faceCoordinates.x2);
            dest.writeFloat(faceCoordinates.y1);
            dest.writeFloat(faceCoordinates.y2);
        }
        dest.writeInt(imgSize.getWidth());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
