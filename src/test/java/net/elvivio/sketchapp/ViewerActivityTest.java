/*
 * Checks the viewer on AppFlow's 60x40 photo with four coloured quadrants. It covers the fitted
 * size, how the rotate and flip buttons turn the shown bitmap, and whether Done hands the turned
 * bitmap on and closes the viewer. Every check goes through assertPhoto, which reads one pixel
 * near the middle of each quadrant. The order of the four colours then tells the orientation, and
 * the width and height tell whether the photo lies on its side.
 */
package net.elvivio.sketchapp;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import net.elvivio.sketchapp.activity.SketcherActivity;
import net.elvivio.sketchapp.activity.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest {

    private ViewerActivity viewer;

    @Before
    public void pickPhoto() throws Exception {
        viewer = AppFlow.view(AppFlow.photo(60, 40));
    }

    @Test
    public void showsThePhotoFittedToTheScreen() {
        // 60x40 fits the 320x470 screen at 320x213.
        assertPhoto(AppFlow.shown(viewer), 320, 213, RED, GREEN, BLUE, WHITE);
    }

    @Test
    public void rotationsTurnThePhotoAndBuildOnEachOther() {
        // A left turn moves the top-right green to the top left. RED GREEN over BLUE WHITE becomes
        // GREEN WHITE over RED BLUE, and 320x213 becomes 213x320.
        click(R.id.fabLeftRotate);
        assertPhoto(AppFlow.shown(viewer), 213, 320, GREEN, WHITE, RED, BLUE);
        // Each turn acts on the bitmap already shown, so a right turn after the left one restores
        // the first layout. Two more right turns give a half turn: WHITE BLUE over GREEN RED.
        click(R.id.fabRightRotate);
        assertPhoto(AppFlow.shown(viewer), 320, 213, RED, GREEN, BLUE, WHITE);
        click(R.id.fabRightRotate);
        assertPhoto(AppFlow.shown(viewer), 213, 320, BLUE, RED, WHITE, GREEN);
        click(R.id.fabRightRotate);
        assertPhoto(AppFlow.shown(viewer), 320, 213, WHITE, BLUE, GREEN, RED);
    }

    @Test
    public void flipsMirrorThePhoto() {
        click(R.id.fabFlipHorizontal);
        assertPhoto(AppFlow.shown(viewer), 320, 213, GREEN, RED, WHITE, BLUE);
        // The second horizontal flip undoes the first, so the vertical flip acts on the original
        // layout and swaps its top and bottom rows.
        click(R.id.fabFlipHorizontal);
        click(R.id.fabFlipVertical);
        assertPhoto(AppFlow.shown(viewer), 320, 213, BLUE, WHITE, RED, GREEN);
    }

    @Test
    public void doneHandsTheTurnedPhotoToTheSketcher() {
        click(R.id.fabRightRotate);
        SketcherActivity sketcher = AppFlow.done(viewer);

        // Done must finish the viewer. The sketcher must then show a bitmap whose pixels equal
        // App.selectedBitmap, which holds the turned photo.
        assertTrue(viewer.isFinishing());
        assertPhoto(App.selectedBitmap, 213, 320, BLUE, RED, WHITE, GREEN);
        assertTrue(App.selectedBitmap.sameAs(AppFlow.shown(sketcher)));
    }

    private void click(int id) {
        viewer.findViewById(id).performClick();
        // The binding drops a second click until the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the size, and the colour at the middle of each quadrant, JPEG's noise aside. */
    static void assertPhoto(Bitmap bitmap, int width, int height, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        int[] expected = {topLeft, topRight, bottomLeft, bottomRight};
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the column and i / 2 the row. For 320x213 the points are (80, 53), (240,
            // 53), (80, 159) and (240, 159).
            int actual = bitmap.getPixel(width * (1 + 2 * (i % 2)) / 4, height * (1 + 2 * (i / 2)) / 4);
            // Any two of the four colours differ by 255 in at least one channel. A tolerance below
            // 40 per channel therefore still tells them apart.
            assertTrue("quadrant " + i + " is #" + Integer.toHexString(actual),
                    Math.abs(Color.red(actual) - Color.red(expected[i])) < 40
                            && Math.abs(Color.green(actual) - Color.green(expected[i])) < 40
                            && Math.abs(Color.blue(actual) - Color.blue(expected[i])) < 40);
        }
    }
}
