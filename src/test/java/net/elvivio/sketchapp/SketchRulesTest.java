/*
 * Checks the pixel rules of the sketch and colour helpers on small hand-built bitmaps. A flat
 * image sketches to near white, and both edge detectors turn a black-to-white step into a black
 * line on white. Dithering keeps a flat gray's share of white pixels, and scale vectors recolour a
 * gray sketch. Each test builds its input with filled, which paints one colour over a fresh
 * ARGB_8888 bitmap.
 */
package net.elvivio.sketchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import net.elvivio.sketchapp.utils.ScalingUtils;
import net.elvivio.sketchapp.utils.SketchingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchRulesTest {

    @Test
    public void flatPhotoSketchesToWhite() {
        // The blur keeps a flat image flat, so the dodge blend turns every pixel almost white.
        Bitmap sketch = SketchingUtils.createBaseColorSketch(filled(40, 30, Color.rgb(100, 100, 100)));
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                assertTrue(Color.red(sketch.getPixel(x, y)) >= 250);
            }
        }
    }

    @Test
    public void edgeSketchesDrawDarkLinesOnWhite() {
        // Columns 0 to 4 stay black and columns 5 to 9 turn white, so the step lies between
        // columns 4 and 5.
        Bitmap step = filled(10, 10, Color.BLACK);
        for (int y = 0; y < 10; y++) {
            for (int x = 5; x < 10; x++) {
                step.setPixel(x, y, Color.WHITE);
            }
        }
        for (Bitmap edges : new Bitmap[] {SketchingUtils.createPrewittSketch(step), SketchingUtils.createSobelSketch(step)}) {
            // Column 5 touches the step and must come out black. Columns 2 and 8 lie in flat
            // regions and must come out white.
            assertEquals(Color.BLACK, edges.getPixel(5, 5));
            assertEquals(Color.WHITE, edges.getPixel(2, 5));
            assertEquals(Color.WHITE, edges.getPixel(8, 5));
        }
    }

    @Test
    public void ditherCarriesTheErrorOnSoAFlatGrayKeepsItsTone() {
        // Gray 60 alone rounds to black; the error built up from its neighbours turns about
        // 60 / 255 of the pixels white.
        Bitmap dither = SketchingUtils.createDitherSketch(filled(40, 40, Color.rgb(60, 60, 60)));
        // Only the 36x36 block inside a two-pixel border is counted. The expected share, 60 / 255,
        // is about 0.235, with 0.05 allowed either way.
        int white = 0;
        for (int y = 2; y < 38; y++) {
            for (int x = 2; x < 38; x++) {
                white += dither.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertEquals(60 / 255f, white / (36f * 36f), 0.05f);
    }

    @Test
    public void scaleVectorsGiveTheSketchThePhotosColours() {
        Bitmap photo = Bitmap.createBitmap(new int[] {Color.rgb(200, 100, 0), Color.BLACK}, 2, 1, Bitmap.Config.ARGB_8888);
        // Pixel 0 of the photo, (200, 100, 0), has gray level 100 and gives the vector (2, 1, 0).
        // Sketch gray 200 times that gives (400, 200, 0), which clamps to (255, 200, 0). The black
        // pixel's (1, 1, 1) leaves 90 as it is.
        Bitmap sketch = Bitmap.createBitmap(new int[] {Color.rgb(200, 200, 200), Color.rgb(90, 90, 90)}, 2, 1,
                Bitmap.Config.ARGB_8888);

        Bitmap coloured = ScalingUtils.scaleBitmap(ScalingUtils.computeScaleVectors(photo), sketch);

        // Red is twice the gray level 100 and clamps; black has no colour and stays gray.
        assertEquals(Color.rgb(255, 200, 0), coloured.getPixel(0, 0));
        assertEquals(Color.rgb(90, 90, 90), coloured.getPixel(1, 0));
    }

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the colour, alpha included.
        bitmap.eraseColor(color);
        return bitmap;
    }
}
