package net.elvivio.sketchapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

@SuppressWarnings({"unused"})
public class SketchingUtils {

    // Weights for convolve, which reads exactly 5x5 entries with radius 2. They sum to 159 (rows
    // 17, 38, 49, 38, 17), and each result is divided by that sum.
    public static final int[][] GAUSSIAN_KERNEL = {
            {2, 4, 5, 4, 2},
            {4, 9, 12, 9, 4},
            {5, 12, 15, 12, 5},
            {4, 9, 12, 9, 4},
            {2, 4, 5, 4, 2}
    };

    /**
     * Creates a sketch with a dodge blend and a gray filter.
     *
     * @param source the bitmap image from which the sketch will be created
     * @return the result of creating the sketch.
     */
    public static Bitmap createBaseColorSketch(Bitmap source) {
        // image size
        int width = source.getWidth();
        int height = source.getHeight();
        // array of pixels
        int[] background = new int[width * height];

        int[] sketch = new int[width * height];

        // get image
        source.getPixels(background, 0, width, 0, 0, width, height);
        // color info
        int R, G, B, Y;
        // original image -> grey -> inverted grey
        for (int i = 0; i < width * height; i++) {
            R = Color.red(background[i]);
            G = Color.green(background[i]);
            B = Color.blue(background[i]);
            // convert image to grayscale
            Y = (R + G + B) / 3;
            // From here on the array holds plain gray values from 0 to 255, not packed colors. The
            // blend loop below relies on that.
            background[i] = Y;
            // invert grayscale image
            sketch[i] = 255 - Y;
        }
        // perform gaussian blur to the filtered image
        Calculations.gaussianBlur(sketch, 50.0, 50.0, width, height);

        for (int i = 0; i < width * height; i++) {
            // blend image based on formula: C = min( A * 256 / (256 - B) , 255)
            int a = Math.min((background[i] << 8) / (256 - sketch[i]), 255);
            background[i] = Color.rgb(a, a, a);
        }

        return Bitmap.createBitmap(background, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Creates a sketch with a prewitt edge operator.
     *
     * @param bmp the bitmap image from which the sketch will be created
     * @return the bitmap with the sketch applied
     */
    public static Bitmap createPrewittSketch(Bitmap bmp) {
        // image size
        int height = bmp.getHeight();
        int width = bmp.getWidth();

        int[][] gray = new int[height][width];
        int gx, gy, g;
        int[] p = new int[width * height];

        bmp.getPixels(p, 0, width, 0, 0, width, height);
        // first take the red channel of all pixels as gray
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                gray[y][x] = Color.red(p[y * width + x]);
            }
        }

        // The outer rows and columns keep the source pixels unchanged. With width or height below
        // 3, this loop never runs.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                // gx compares the row below with the row above, and gy compares the right column
                // with the left. Each can reach 765, so g can reach about 1081 before clamping.
                gx = Math.abs(gray[y + 1][x - 1] + gray[y + 1][x] + gray[y + 1][x + 1]
                        - gray[y - 1][x - 1] - gray[y - 1][x] - gray[y - 1][x + 1]);
                gy = Math.abs(gray[y - 1][x + 1] + gray[y][x + 1] + gray[y + 1][x + 1]
                        - gray[y - 1][x - 1] - gray[y][x - 1] - gray[y + 1][x - 1]);
                g = (int) Math.sqrt(gx * gx + gy * gy);
                if (g > 255) {
                    g = 255;
                }
                // Inverting makes strong edges dark on a light background.
                g = 255 - g;
                p[y * width + x] = Color.rgb(g, g, g);
            }
        }
        gray = null;
        return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Creates a black and white sketch.
     *
     * @param source the bitmap image from which the sketch will be created
     * @return the bitmap with the sketch applied
     */
    public static Bitmap createSmoothedEdgeSketch(Bitmap source) {

        int height = source.getHeight();
        int width = source.getWidth();
        // Threshold for the summed absolute differences tested below.
        int threshold = 26;

        int[] p = new int[width * height];
        source.getPixels(p, 0, width, 0, 0, width, height);

        int[][] gray = new int[height][width];

        // first take the red channel of all pixels as gray
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                gray[y][x] = Color.red(p[y * width + x]);
            }
        }

        // Each pass leaves a 2-pixel border of zeros. The second pass reads those zeros, which
        // darkens values within 4 pixels of the edge.
        gray = convolve(gray, GAUSSIAN_KERNEL, width, height, 2);
        gray = convolve(gray, GAUSSIAN_KERNEL, width, height, 2);

        // A new array leaves the 1-pixel border as 0, which is transparent black in ARGB_8888.
        p = new int[height * width];

        // Black or white?
        for (int y = 1; y < height - 1; y++) {  //1 rows, to ignore top row
            for (int x = 1; x < width - 1; x++) {
                // The straight neighbours are tested first and the diagonals second. Either test
                // exceeding the threshold yields black.
                if (Math.abs(gray[y - 1][x] - gray[y + 1][x])
                        + Math.abs(gray[y][x - 1] - gray[y][x + 1])
                        > threshold) {
                    p[y * width + x] = Color.rgb(0, 0, 0);
                } else if (Math.abs(gray[y - 1][x - 1] - gray[y + 1][x + 1])
                        + Math.abs(gray[y - 1][x + 1] - gray[y + 1][x - 1])
                        > threshold) {
                    p[y * width + x] = Color.rgb(0, 0, 0);
                } else {
                    p[y * width + x] = Color.rgb(gray[y][x], gray[y][x], gray[y][x]);
                }
            }
        }
        return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
    }

    // amount weights the source luminance, and 1 - amount weights the background's red channel.
    // Keep amount within 0..1 so Y stays within 0..255. Example: amount 0.5, luminance 200 and red
    // 100 give 150.
    public static Bitmap blendWithGrayscale(Bitmap source, Bitmap background, float amount) {
        // image size
        int height = source.getHeight();
        int width = source.getWidth();

        // For landscape sources the background is turned to match the orientation. Scaling then
        // forces its size to the source's, so both getPixels calls can share the stride width.
        if (width > height) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
        }
        background = Bitmap.createScaledBitmap(background, width, height, true);

        int[] p = new int[width * height];
        int[] p2 = new int[width * height];

        source.getPixels(p, 0, width, 0, 0, width, height);
        background.getPixels(p2, 0, width, 0, 0, width, height);
        int R, G, B, Y;
        for (int i = 0; i < width * height; i++) {
            // convert image to grayscale
            R = Color.red(p[i]);
            G = Color.green(p[i]);
            B = Color.blue(p[i]);
            // The inner cast truncates the luminance before weighting.
            Y = (int) ((int) (0.299 * R + 0.587 * G + 0.114 * B) * amount + Color.red(p2[i]) * (1 - amount));
            p[i] = Color.rgb(Y, Y, Y);
        }
        return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createSobelSketch(Bitmap bmp) {
        // image size
        int height = bmp.getHeight();
        int width = bmp.getWidth();

        int gx, gy, g;

        int[][] gray = new int[height][width];
        int[] p = new int[width * height];

        bmp.getPixels(p, 0, width, 0, 0, width, height);
        // first take the red channel of all pixels as gray
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                gray[y][x] = Color.red(p[y * width + x]);
            }
        }

        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                // Weights 2,4,2 are twice the usual 1,2,1, so gx and gy can reach 2040 and clamp
                // to 255 sooner.
                gx = Math.abs(gray[y + 1][x - 1] * 2 + gray[y + 1][x] * 4 + gray[y + 1][x + 1] * 2
                        - gray[y - 1][x - 1] * 2 - gray[y - 1][x] * 4 - gray[y - 1][x + 1] * 2);
                gy = Math.abs(gray[y - 1][x + 1] * 2 + gray[y][x + 1] * 4 + gray[y + 1][x + 1] * 2
                        - gray[y - 1][x - 1] * 2 - gray[y][x - 1] * 4 - gray[y + 1][x - 1] * 2);
                g = (int) Math.sqrt(gx * gx + gy * gy);
                if (g > 255) {
                    g = 255;
                }
                g = 255 - g;
                p[y * width + x] = Color.rgb(g, g, g);
            }
        }
        gray = null;
        return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createDitherSketch(Bitmap source) {
        // image size
        int height = source.getHeight();
        int width = source.getWidth();

        // Initialize pixel color matrix
        int[][] pixelMatrix = Calculations.toPixelMatrix(source);
        int[][] quantisationErrors = new int[height][width];

        // Convert to grayscale and set all quantisation errors to 0
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int gray = Color.red(pixelMatrix[y][x]);
                pixelMatrix[y][x] = Color.rgb(gray, gray, gray);
                quantisationErrors[y][x] = 0;
            }
        }

        // A 2-pixel margin keeps the error writes at x-2..x+2 and y+1 inside the arrays.
        for (int y = 2; y < height - 2; y++) {
            for (int x = 2; x < width - 2; x++) {
                // Gray level plus the error carried over from earlier pixels
                int value = Color.red(pixelMatrix[y][x]) + quantisationErrors[y][x];
                // Quantize
                int quantizedValue = (value < 128) ? 0 : 255;
                // Error value
                int error = value - quantizedValue;
                // distribute error
                quantisationErrors[y][x + 1] += error / 4;
                // The shares add up to 16/16 of the error, but integer division truncates toward
                // zero. Example: error 100 spreads 25+18+6+12+18+12+6 = 97.
                quantisationErrors[y][x + 2] += (error / 16) * 3;
                quantisationErrors[y + 1][x - 2] += error / 16;
                quantisationErrors[y + 1][x - 1] += error / 8;
                quantisationErrors[y + 1][x] += (error / 16) * 3;
                quantisationErrors[y + 1][x + 1] += error / 8;
                quantisationErrors[y + 1][x + 2] += error / 16;
                // Set to quantized value
                pixelMatrix[y][x] = Color.rgb(quantizedValue, quantizedValue, quantizedValue);
            }
        }

        quantisationErrors = null;

        return Bitmap.createBitmap(Calculations.flattenPixels(pixelMatrix, height, width), width, height,
                Bitmap.Config.ARGB_8888);
    }

    // The kernel must be 5x5 with a non-zero sum, and radius must be 2 to match. Cells within
    // radius of the border stay 0.
    private static int[][] convolve(int[][] inputGrid, int[][] convolutionMatrix, int totalX, int totalY, int radius) {
        int convolutionGranularity = 5;
        int convolutionMatrixTotalCoefficient = 0;
        for (int y = 0; y < convolutionGranularity; y++) {
            for (int x = 0; x < convolutionGranularity; x++) {
                convolutionMatrixTotalCoefficient += convolutionMatrix[y][x];
            }
        }
        //we don't iterate for the outer edge since their pixels cannot have a 'full' convolution matrix
        int[][] newData = new int[totalY][totalX];
        for (int y = radius; y < totalY - radius; y++) {
            for (int x = radius; x < totalX - radius; x++) {
                double entryX = 0;
                for (int i = y - radius; i <= y + radius; i++) {
                    for (int j = x - radius; j <= x + radius; j++) {
                        entryX += inputGrid[i][j] * convolutionMatrix[i - (y - radius)][j - (x - radius)];
                    }
                }
                newData[y][x] = (int) (entryX / convolutionMatrixTotalCoefficient);
            }
        }
        return newData;
    }

}
