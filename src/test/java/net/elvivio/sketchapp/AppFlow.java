package net.elvivio.sketchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.elvivio.sketchapp.activity.MainActivity;
import net.elvivio.sketchapp.activity.SketcherActivity;
import net.elvivio.sketchapp.activity.ViewerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Drives the app as a user does, from the launcher on: the picker is answered with a photo file.
 */
public final class AppFlow {

    /** A photo in four quadrants: red, green on top; blue, white below. */
    public static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean left = x < width / 2, top = y < height / 2;
                bitmap.setPixel(x, y, top ? (left ? Color.RED : Color.GREEN) : (left ? Color.BLUE : Color.WHITE));
            }
        }
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the launcher, answers its picker with the file and returns what it starts. */
    public static Intent launch(File picked) {
        return launch(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Starts the launcher, answers its picker so and returns what it starts, or null. */
    public static Intent launch(int resultCode, Intent result) {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(launcher).receiveResult(picker, resultCode, result);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The viewer on the picked photo, once Picasso has loaded it and it has been fitted. */
    public static ViewerActivity view(File picked) {
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, launch(picked)).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.imgBitmap);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getClass() == BitmapDrawable.class);
        return viewer;
    }

    /** Taps Done in the viewer and starts the sketcher that it asks for. */
    public static SketcherActivity done(ViewerActivity viewer) {
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.mnuDone));
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SketcherActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SketcherActivity.class, next).setup().get();
    }

    public static Bitmap shown(Activity activity) {
        ImageView image = activity.findViewById(R.id.imgBitmap);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Runs the main looper until the condition holds: Picasso and AsyncTask post their results. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
