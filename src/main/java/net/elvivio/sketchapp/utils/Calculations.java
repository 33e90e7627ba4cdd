/*
 * Image helpers for Android bitmaps. Two per-pixel tone filters each build a new ARGB_8888 bitmap,
 * and two helpers convert between a flat row-major pixel array and a [row][column] matrix. The
 * Gaussian blur works in place on an int array: it gets filter coefficients from coefDeriche, runs
 * a forward and a backward fourth-order recursion over each column and then over each row, and
 * writes the summed, clamped results back through saveIntoArray. Callers must pass a width and
 * height that match the array's layout, since every index is y * width + x.
 */
package net.elvivio.sketchapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Calculations {

    /**
     * Squares each color channel on the 0..255 scale and leaves alpha unchanged, which darkens
     * mid-tones. With integer division, 128 becomes 16384/255 = 64, while 0 and 255 map to
     * themselves.
     */
    public static Bitmap squareColors(Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int[] colors = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(colors, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight); // get pixels

        for(int i=0;i<colors.length;i++) {
            int a = Color.alpha(colors[i]);
            int r = Color.red(colors[i]);
            int g = Color.green(colors[i]);
            int b = Color.blue(colors[i]);
            r = (r*r)/255;
            g = (g*g)/255;
            b = (b*b)/255;
            colors[i] = Color.argb(a, r, g, b);
        }

        return Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reduces each channel to two levels split at 128, so 100 maps to 64 and 200 maps to 192.
     * Alpha is copied unchanged, so the result has at most eight distinct RGB colors.
     */
    public static Bitmap posterize(Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int[] colors = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(colors, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight); // get pixels

        for(int i=0;i<colors.length;i++) {
            int a = Color.alpha(colors[i]);
            int r = Color.red(colors[i]);
            int g = Color.green(colors[i]);
            int b = Color.blue(colors[i]);
            r = (r< 128)? 64 : 192;
            g = (g< 128)? 64 : 192;
            b = (b< 128)? 64 : 192;
            colors[i] = Color.argb(a, r, g, b);
        }

        return Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Splits the row-major array from getPixels into rows, so result[y][x] is the pixel at column
     * x of row y.
     */
    public static int[][] toPixelMatrix(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] result = new int[height][width];
        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result[y][x] = pixels[y * width + x];
            }
        }

        return result;
    }

    /**
     * Reverses toPixelMatrix. The matrix must have at least height rows, each with at least width
     * entries.
     */
    public static int[] flattenPixels(int[][] matrix, int height, int width) {
        int[] pixels = new int[height * width];

        for(int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix[y][x];
            }
        }

        return pixels;
    }

    /**
     * Recursive (IIR) Gaussian blur, applied in place: a causal and an anti-causal
     * fourth-order pass along each column (sigmaY), then along each row (sigmaX).
     *
     * @param img The image values
     * @param sigmaX The x scale
     * @param sigmaY The y scale
     * @param width The width of the image
     * @param height The height of the image
     * @return 0
     */
    public static int gaussianBlur(int[] img, double sigmaX, double sigmaY, int width, int height) {
        int x, y;
        int idx;
        int i, j, n, m, jp, jn;
        double causalLine[], antiCausalLine[];
        int inputLine[], outputLine[];
        double causalNum[] = new double[5];
        double antiCausalNum[] = new double[5];
        double causalDen[] = new double[5];
        double antiCausalDen[] = new double[5];
        double causalBorder[] = new double[5];
        double antiCausalBorder[] = new double[5];
        int startEdge[] = new int[4];
        int endEdge[] = new int[4];

        // The line buffers are sized for the longer dimension, so the same arrays serve both the
        // column pass and the row pass.
        int max = Math.max(width, height);
        causalLine = new double[max];
        antiCausalLine = new double[max];
        inputLine = new int[max];
        outputLine = new int[max];
        // get Y convolution first
        if (sigmaY > 0.0) {
            sigmaY = Math.abs( sigmaY);
            // The scale is raised by one and then turned into the filter sigma as sqrt(-s²/(2
            // ln(1/255))). For sigmaY 2, s is 3 and the filter sigma is sqrt(9/11.08), about 0.90.
            // The adjusted value stays in sigmaY, and the row pass compares against it.
            sigmaY = sigmaY + 1.0;
            // 0.00392156862745098 == 1 / 255
            coefDeriche( causalNum, antiCausalNum, causalDen, antiCausalDen, causalBorder, antiCausalBorder,
                    Math.sqrt(-(sigmaY * sigmaY) / (2.0 * Math.log(0.00392156862745098))));
            //set X Limit
            for(x=0;x<width;x++){
                //set 0
                for(i = 0; i < max; i++) {
                    // Both buffers are cleared for each column because each recursion adds onto
                    // its own earlier entries.
                    causalLine[i] = 0.0;
                    antiCausalLine[i] = 0.0;
                }
                // step 1
                for(i = 0; i < height; i++) {
                    idx = i * width + x;
                    inputLine[i] = img[idx];
                }

                // init
                jp = height - 1;
                jn = height - 1;
                // Only index 0 of the edge arrays is used. It holds the first and last samples,
                // which stand in for values beyond the ends of the line.
                startEdge[0] = inputLine[0];
                endEdge[0] = inputLine[height - 1];
                j = 0;
                for(i = 0; i < height; i++) {
                    // For the first four samples, fewer than four earlier samples exist inside the
                    // line. n limits the direct terms to those samples, and the border loop below
                    // supplies the rest.
                    if(i < 4)
                        n = i;
                    else
                        n = 4;
                    // causal and anti-causal part
                    for(m = 0; m <= n; m++) {
                        // causalLine runs forward from index 0 using earlier inputs and outputs.
                        // antiCausalLine runs backward from the last index using later ones. Both
                        // advance in the same iteration, because jp and jn always equal
                        // height-1-i.
                        causalLine[j] = causalLine[j] + (causalNum[m] * inputLine[i - m] - causalDen[m] * causalLine[j - m]);
                        antiCausalLine[jn] = antiCausalLine[jn] + (antiCausalNum[m] * inputLine[jp + m] - antiCausalDen[m] * antiCausalLine[jn + m]);
                    }
                    // border terms for samples outside the line
                    for(m = n + 1; m <= 4; m++) {
                        // Each missing term treats the samples beyond the edge as equal to the
                        // edge value and weights them by the numerator minus the border
                        // coefficient.
                        causalLine[j] = causalLine[j] + (causalNum[m] - causalBorder[m]) * startEdge[0];
                        antiCausalLine[jn] = antiCausalLine[jn] + (antiCausalNum[m] - antiCausalBorder[m]) * endEdge[0];
                    }
                    jp--;
                    jn--;
                    j++;
                }
                // Adds the two directions and clamps the sum into integer outputs for this column.
                saveIntoArray(causalLine, antiCausalLine, outputLine, 1, height);
                // End Loop For X
                for(i = 0; i < height; i++) {
                    idx = i * width + x;
                    // The blurred column replaces the input in place, so the row pass below works
                    // on the column-blurred image.
                    img[idx] = outputLine[i];
                }
            }
            // end Loop fort sigma y
        }
        ////////////////
        // X Convolution
        if( sigmaX > 0.0) {
            double absX = Math.abs( sigmaX) + 1.0;
            // The column-pass coefficients are reused when the adjusted x scale equals the
            // adjusted y scale. If sigmaY was not positive, it was never adjusted and is at most
            // 0, so it cannot equal absX, which is above 1, and the coefficients are computed
            // here.
            if(absX!=sigmaY){
                coefDeriche( causalNum, antiCausalNum, causalDen, antiCausalDen, causalBorder, antiCausalBorder,
                        Math.sqrt(-(absX * absX) / (2.0 * Math.log(0.00392156862745098))));
            }
            //set Y Limit
            for(y=0;y<height;y++) {
                //set 0
                for(i=0; i<max; i++){
                    causalLine[i] = 0.0;
                    antiCausalLine[i] = 0.0;
                }
                // step 1
                for(i=0; i<width; i++) {
                    idx = y * width + i;
                    inputLine[i] = img[idx];
                }
                //init
                jp = width - 1;
                jn = width - 1;
                startEdge[0] = inputLine[0];
                endEdge[0] = inputLine[width - 1];
                j = 0;
                // Runs the same recursion as the column pass, but along a row of width samples.
                // This requires width to be at least 1.
                for(i=0; i<width; i++){
                    if( i < 4){
                        n = i;
                    } else {
                        n = 4;
                    }
                    //causal and anti-causal part
                    for(m=0; m<=n; m++){
                        causalLine[j] = causalLine[j] + (causalNum[m] * inputLine[i - m] - causalDen[m] * causalLine[j - m]);
                        antiCausalLine[jn] = antiCausalLine[jn] + (antiCausalNum[m] * inputLine[jp + m] - antiCausalDen[m] * antiCausalLine[jn+m]);
                    }
                    for(m = n + 1; m <= 4; m++) {
                        causalLine[j] = causalLine[j] + (causalNum[m] - causalBorder[m]) * startEdge[0];
                        antiCausalLine[jn] = antiCausalLine[jn] + (antiCausalNum[m] - antiCausalBorder[m]) * endEdge[0];
                    }
                    jp--;
                    jn--;
                    j++;
                }
                saveIntoArray(causalLine, antiCausalLine, outputLine, 1, width);

                for(i = 0; i < width; i++){
                    idx = y *width+i;
                    img[idx] = outputLine[i];
                }
            }
        }
        // Always returns 0; the blurred result is left in img.
        return 0;
    }


    /**
     * Computes the fourth-order recursive filter coefficients for the given scale.
     *
     * @param causalNum causal numerator coefficients
     * @param antiCausalNum anti-causal numerator coefficients
     * @param causalDen causal denominator coefficients
     * @param antiCausalDen anti-causal denominator coefficients
     * @param causalBorder causal border coefficients
     * @param antiCausalBorder anti-causal border coefficients
     * @param sigma the filter scale
     */
    private static void coefDeriche(double causalNum[], double antiCausalNum[], double causalDen[], double antiCausalDen[], double causalBorder[], double antiCausalBorder[], double sigma){
        // Only causalNum and causalDen come from the closed-form terms below. The anti-causal
        // denominators copy the causal ones, and the anti-causal numerators are derived from both.
        double norm = Math.sqrt(6.283186) * sigma;
        double decay0 = -1.783/sigma;
        double decay1 = -1.723/sigma;
        double freq0 = 0.6318/sigma;
        double freq1 = 1.997/sigma;
        double c0 = -0.6803/norm;
        double c1 = -0.2598/norm;
        double a0 = 1.6803/norm;
        double a1 = 3.735/norm;
        causalNum[0] = a0 + c0;
        causalNum[1] = Math.exp( decay1) * (c1 * Math.sin( freq1) - (2*a0+c0) * Math.cos( freq1)) + Math.exp( decay0) * (a1 * Math.sin( freq0) - (2 * c0 + a0) * Math.cos( freq0));
        causalNum[2] = 2 * Math.exp( decay0 + decay1) * ((a0+c0) * Math.cos( freq1) * Math.cos( freq0) - Math.cos( freq1) * a1 * Math.sin( freq0) - Math.cos( freq0) * c1 * Math.sin( freq1)) + Math.exp( 2.0 * decay0) * c0 + Math.exp(2.0 * decay1) * a0;
        causalNum[3] = (c1 * Math.sin( freq1) - Math.cos( freq1) * c0) * Math.exp( 2.0 * decay0 + decay1) + (a1 * Math.sin( freq0) - Math.cos( freq0) * a0) * Math.exp( 2.0 * decay1 + decay0);
        causalNum[4] = 0.0;
        causalDen[0] = 0.0;
        causalDen[1] = -2.0 * Math.exp( decay1) * Math.cos( freq1) - 2.0 * Math.exp( decay0) * Math.cos( freq0);
        causalDen[2] = 4.0 * Math.cos( freq1) * Math.cos( freq0) * Math.exp( decay0 +decay1) + Math.exp( 2.0 * decay1) + Math.exp( 2.0 * decay0);
        causalDen[3] = -2.0 * Math.cos( freq0)  * Math.exp(2.0 * decay1 + decay0) - 2.0 * Math.cos( freq1) * Math.exp( 2.0 * decay0 + decay1);
        causalDen[4] = Math.exp( 2.0 * decay0 + 2.0 * decay1);
        for (int u = 0; u <= 4; u++) {
            antiCausalDen[u] = causalDen[u];
        }
        antiCausalNum[0] = 0.0;
        for (int u = 1; u <= 4; u++) {
            // antiCausalNum[0] stays zero, so the backward pass never weights the current sample,
            // which the forward pass already counts through causalNum[0].
            antiCausalNum[u] = causalNum[u] - causalDen[u] * causalNum[0];
        }
        double sumNum = 0, sumAntiNum = 0, sumDen = 0;
        for (int i = 0; i <= 4; i++) {
            sumNum = sumNum + causalNum[i];
            sumAntiNum = sumAntiNum + antiCausalNum[i];
            sumDen = sumDen + causalDen[i];
        }

        // For a line holding a constant value c, the forward recursion settles at coefp * c. That
        // makes (num[m] - border[m]) * edge in gaussianBlur equal to the term the recursion would
        // produce with that steady output before the edge. coefn plays the same role for the
        // backward pass.
        double coefp = sumNum / (1 + sumDen);
        double coefn = sumAntiNum / (1 + sumDen);

        for (int k = 0; k <= 4; k++) {
            causalBorder[k] = causalDen[k] * coefp;
            antiCausalBorder[k] = antiCausalDen[k] * coefn;
        }
    }

    /**
     * Sums the causal and anti-causal results and stores them clamped to 0..255.
     *
     * @param causal causal filter output
     * @param antiCausal anti-causal filter output
     * @param img destination values
     * @param lineCount number of lines
     * @param lineLength length of each line
     */
    private static void saveIntoArray(double[] causal, double[] antiCausal, int[] img, int lineCount, int lineLength) {
        // gaussianBlur always passes lineCount 1, so this covers the first lineLength entries of
        // each buffer.
        int total = lineCount * lineLength;
        double d;
        for (int i = 0; i < total; i++) {
            // Clamping before the int cast keeps every value in 0..255, and the cast truncates:
            // 254.7 is stored as 254, and -3.2 is clamped to 0.
            d = antiCausal[i] + causal[i];
            if (d > 255.0) d = 255.0;
            else if (d < 0.0) d = 0.0;
            img[i] = (int)d;
        }
    }
}
