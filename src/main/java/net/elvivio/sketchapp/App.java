/*
 * Application class whose static selectedBitmap carries the chosen image from ViewerActivity to
 * SketcherActivity.
 */
package net.elvivio.sketchapp;

import android.app.Application;
import android.graphics.Bitmap;

public class App extends Application {

    public static Bitmap selectedBitmap = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
