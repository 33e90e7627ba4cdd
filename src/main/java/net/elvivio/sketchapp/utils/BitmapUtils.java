package net.elvivio.sketchapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding of picked images and resources, resizing, rotating and flipping for the viewer, and
 * writing images for save and share. Each transform returns a new bitmap and leaves its input as it
 * was.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight, keeping its aspect ratio. For example,
     * 60x40 in 320x470 gives 320x213.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns the bitmap 90 degrees counter-clockwise.
     */
    public static Bitmap rotateLeft(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        return transform(bitmap, matrix);
    }

    /**
     * Turns the bitmap 90 degrees clockwise.
     */
    public static Bitmap rotateRight(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return transform(bitmap, matrix);
    }

    /**
     * Mirrors the bitmap left to right.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return transform(bitmap, matrix);
    }

    /**
     * Mirrors the bitmap top to bottom.
     */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file as a JPEG at full quality.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // compress swallows a failed write and only answers false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the image at the intent's URI, scaled down toward requestX by requestY. Any
     * exception returns null, including a failed open or a zero requestX with a wide image.
     */
    public static Bitmap resolveBitmap(Context context, Intent data, int requestX, int requestY) {
        Bitmap src = null;
        try {
            // open InputStream to get bitmap size
            InputStream is = context.getContentResolver().openInputStream(data.getData());

            // decode bitmap size
            final BitmapFactory.Options of = new BitmapFactory.Options();
            of.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, of);
            is.close();

            // calculate inSampleSize
            int inSampleSize = 1;
            // Wide or square images use a plain ratio. 4000 px wide with requestX 1000 gives 4.
            // 3000 px gives 3, which the decoder rounds down to 2.
            if (of.outWidth >= of.outHeight && of.outWidth > requestX) {
                inSampleSize = of.outWidth / requestX;
            }
            if (of.outHeight > of.outWidth && of.outHeight > requestY) {
                final double heightRatio = (double) requestY / (double) of.outHeight;
                // Tall images round to the nearest power of two. Height 3000 with requestY 1000
                // gives a ratio of 0.33 and an exponent of 1.58, which rounds to 2, so the sample
                // size is 4.
                inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(heightRatio) / Math.log(0.5)));
            }

            // decode with inSampleSize
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = inSampleSize;
            is = context.getContentResolver().openInputStream(data.getData());
            src = BitmapFactory.decodeStream(is, null, o);
            is.close();

        } catch (Exception e) {
            src = null;
        }
        return src;
    }

    public static Bitmap decodeBitmapFromRes(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int factor = 1;
        int max = Math.max(reqHeight, reqWidth);

        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            double reqRatio = (double) max / Math.max(options.outHeight, options.outWidth);
            // Rounding the exponent can overshoot. A 2048 px side with a larger request of 500
            // gives a ratio of 0.244 and a factor of 4, so the result is 512 px. If the larger
            // request exceeds the larger source side, the exponent is negative and factor
            // truncates to 0, which the decoder treats as 1.
            factor = (int) Math.pow(2, (int) Math.round(Math.log(reqRatio) / Math.log(0.5)));
        }

        // Decode bitmap with inSampleSize set
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = factor;
        return BitmapFactory.decodeResource(res, resId, decodeOptions);
    }
}
