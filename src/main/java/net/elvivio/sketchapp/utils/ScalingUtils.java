package net.elvivio.sketchapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Gives a gray sketch back the colours of the photo it was made from.
 */
public class ScalingUtils {

    /**
     * One vector per pixel, row-major as getPixels lays them out, holding the pixel's red, green
     * and blue over its gray level (R + G + B) / 3. For example, (200, 100, 0) gives (2, 1, 0).
     * A black pixel has no colour to give and gets (1, 1, 1), which leaves the sketch gray there.
     */
    public static Vector[] computeScaleVectors(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        Vector[] vectors = new Vector[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            float gray = (r + g + b) / 3f;
            vectors[i] = gray == 0 ? new Vector(1, 1, 1) : new Vector(r / gray, g / gray, b / gray);
        }
        return vectors;
    }

    /**
     * A new ARGB_8888 bitmap of the sketch's size: each pixel is the sketch's gray level (its red
     * channel) times that pixel's vector, each channel clamped to 0..255. The sketch must have the
     * size of the source the vectors came from.
     */
    public static Bitmap scaleBitmap(Vector[] vectors, Bitmap sketch) {
        int width = sketch.getWidth();
        int height = sketch.getHeight();
        int[] pixels = new int[width * height];
        sketch.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            int gray = Color.red(pixels[i]);
            Vector v = vectors[i];
            pixels[i] = Color.rgb(clamp(gray * v.x), clamp(gray * v.y), clamp(gray * v.z));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
