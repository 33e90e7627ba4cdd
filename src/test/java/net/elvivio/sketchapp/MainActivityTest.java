/*
 * Checks the launcher through AppFlow. A picked photo is decoded, written to a file and handed to
 * the viewer as a path under the extra "selected". Large photos shrink by a sample size chosen
 * from the screen size. A cancelled pick, or one that cannot be read, starts nothing.
 */
package net.elvivio.sketchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import net.elvivio.sketchapp.activity.ViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensTheViewerOnItsFile() throws Exception {
        // 60x40 is below the 320x470 screen on both sides, so the sample size stays 1 and the
        // saved file keeps the photo's size.
        Intent viewer = AppFlow.launch(AppFlow.photo(60, 40));

        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(viewer.getStringExtra("selected"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void largePhotosAreDecodedNearTheScreenSize() throws Exception {
        // The screen is 320x470: a wide photo is sampled by width over 320, a tall one by the
        // power of two nearest height over 470.
        assertDecodedSize(AppFlow.photo(1280, 800), 320, 200);
        // 470 / 1880 is 0.25, which gives an exponent of 2 and a sample size of 4, so 600x1880
        // decodes at 150x470.
        assertDecodedSize(AppFlow.photo(600, 1880), 150, 470);
    }

    private static void assertDecodedSize(File photo, int width, int height) {
        Bitmap saved = BitmapFactory.decodeFile(AppFlow.launch(photo).getStringExtra("selected"));
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
    }

    @Test
    public void cancelledOrUnreadablePickOpensNothing() {
        assertNull(AppFlow.launch(Activity.RESULT_CANCELED, null));
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // Opening a file URI that names no existing file throws inside resolveBitmap, which
        // returns null, so no intent follows the pick.
        assertNull(AppFlow.launch(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing))));
    }
}
