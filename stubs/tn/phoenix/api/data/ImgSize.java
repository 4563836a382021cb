// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import lombok.Getter;
import lombok.Setter;

/** Pixel size of a full-size photo. */
@Getter
@Setter
public class ImgSize {

    private int width;
}
