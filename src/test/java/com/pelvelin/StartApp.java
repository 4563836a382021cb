/*
 * Launches the app's first screen, draws its window into an off-screen bitmap of fixed size,
 * checks which fragments that screen holds and saves the drawing as a PNG.
 */
package com.pelvelin;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.ui.activity.MainActivity;
import com.pelvelin.ui.fragment.AuthFragment;
import com.pelvelin.ui.fragment.child.StartFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as its host runs it and writes a picture of the first screen to target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void startsOnTheAuthScreen() throws Exception {
        start();
        View view = activity.getWindow().getDecorView();
        // EXACTLY specs plus a layout at the same bounds make the view fill the 480 by 800 bitmap,
        // whatever window size the activity got.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Fragment auth = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(String.valueOf(auth), auth instanceof AuthFragment);
        // get(0) throws IndexOutOfBoundsException when the auth fragment has no children, so the
        // test fails before this message is used.
        assertTrue(String.valueOf(auth.getChildFragmentManager().getFragments()),
                auth.getChildFragmentManager().getFragments().get(0) instanceof StartFragment);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the stream constructor fails if
            // the target folder is missing.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
