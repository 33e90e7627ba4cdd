/*
 * Checks the sketcher, reached as a user reaches it: a photo is picked, the viewer shows it and
 * Done is tapped. Each effect control is tapped through assertEffect. That helper waits for the
 * control's progress dialog to close and compares the shown bitmap with a chain of helper calls
 * run here on the handed-over photo. These tests therefore pin down which chain each control id
 * runs. Other tests cover a rotation while a task runs, saving with and without the write
 * permission, and sharing through a file provider.
 */
package net.elvivio.sketchapp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import net.elvivio.sketchapp.activity.SketcherActivity;
import net.elvivio.sketchapp.utils.BitmapUtils;
import net.elvivio.sketchapp.utils.Calculations;
import net.elvivio.sketchapp.utils.ScalingUtils;
import net.elvivio.sketchapp.utils.SketchingUtils;
import net.elvivio.sketchapp.utils.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketcherActivityTest {

    /**
     * Both the denial toast and the rationale dialog must show exactly this text.
     */
    private static final String NO_PERMISSION = "All Permissions are necessary to use this feature";

    private SketcherActivity sketcher;
    private Bitmap photo;
    /**
     * scaleBitmap reads these one per pixel, so every coloured variant below relies on its chain
     * keeping the photo's size.
     */
    private Vector[] vectors;

    @Before
    public void reachTheSketcher() throws Exception {
        // The viewer fits the 60x40 photo to 320x213 before Done, and photo is the bitmap it hands
        // over.
        sketcher = AppFlow.done(AppFlow.view(AppFlow.photo(60, 40)));
        photo = App.selectedBitmap;
        vectors = ScalingUtils.computeScaleVectors(photo);
    }

    @Test
    public void normalShowsTheUntouchedPhoto() {
        // An effect is applied first so that tapping Normal changes what is shown. assertSame then
        // requires the very same bitmap object, not an equal copy.
        assertEffect(R.id.imgSketch9, SketchingUtils.createPrewittSketch(SketchingUtils.createBaseColorSketch(photo)));
        sketcher.findViewById(R.id.imgNormal).performClick();
        assertSame(photo, AppFlow.shown(sketcher));
    }

    @Test
    public void ditherSketches() {
        // The dither variant runs the Sobel detector on the base sketch and then dithers the
        // result. Its coloured twin applies the photo's vectors to that same dither result.
        Bitmap dither = SketchingUtils.createDitherSketch(SketchingUtils.createSobelSketch(base()));
        assertEffect(R.id.imgSketch1, dither);
        assertEffect(R.id.imgSketch2, ScalingUtils.scaleBitmap(vectors, dither));
    }

    @Test
    public void baseSketches() {
        Bitmap squared = Calculations.squareColors(base());
        assertEffect(R.id.imgSketch3, squared);
        assertEffect(R.id.imgSketch4, ScalingUtils.scaleBitmap(vectors, squared));
    }

    @Test
    public void strokeSketches() {
        Bitmap strokes = SketchingUtils.createSmoothedEdgeSketch(Calculations.squareColors(base()));
        assertEffect(R.id.imgSketch5, strokes);
        assertEffect(R.id.imgSketch6, ScalingUtils.scaleBitmap(vectors, strokes));
    }

    @Test
    public void crossHatchSketches() {
        Point screen = new Point();
        sketcher.getWindowManager().getDefaultDisplay().getSize(screen);
        // The mask is decoded at the screen's size, 320x470 here, because sameAs needs the exact
        // mask. The gray variant blends at 0.75 and the coloured one at 0.7.
        Bitmap mask = BitmapUtils.decodeBitmapFromRes(sketcher.getResources(), R.drawable.cross_hatching_mask, screen.x, screen.y);
        assertEffect(R.id.imgSketch7, SketchingUtils.blendWithGrayscale(photo, mask, 0.75f));
        assertEffect(R.id.imgSketch8, ScalingUtils.scaleBitmap(vectors, SketchingUtils.blendWithGrayscale(photo, mask, 0.7f)));
    }

    @Test
    public void edgeSketches() {
        Bitmap edges = SketchingUtils.createPrewittSketch(base());
        assertEffect(R.id.imgSketch9, edges);
        // Here colouring comes first and posterizing second; the two steps are not
        // interchangeable.
        assertEffect(R.id.imgSketch10, Calculations.posterize(ScalingUtils.scaleBitmap(vectors, edges)));
    }

    @Test
    public void rotatingWhileAnEffectRunsShowsItsResult() {
        // A second sketcher is built from the same intent so that its controller can drive a
        // configuration change.
        ActivityController<SketcherActivity> controller =
                Robolectric.buildActivity(SketcherActivity.class, sketcher.getIntent()).setup();
        controller.get().findViewById(R.id.imgSketch9).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click starts the task and shows the dialog before the change. After
        // configurationChange, controller.get() returns the activity as it is after the change,
        // and that activity must show the Prewitt result.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppFlow.waitFor(() -> !dialog.isShowing());
        assertTrue(SketchingUtils.createPrewittSketch(base()).sameAs(AppFlow.shown(controller.get())));
    }

    @Test
    public void saveWritesTheShownSketchToExternalStorage() {
        // With the permission already granted, Save writes at once instead of asking.
        shadowOf(sketcher.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Bitmap sketch = SketchingUtils.createPrewittSketch(base());
        assertEffect(R.id.imgSketch9, sketch);
        sketcher.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSave));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "SketchApp").listFiles();
        // Exactly one file proves that one Save writes once. The name pattern accepts any run of
        // digits between the prefix and .jpg.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("SketchApp_\\d+\\.jpg"));
        // JPEG compression changes pixels, so sameAs cannot be used. The expected colours are read
        // from the sketch near the centre of each quadrant, and each must lie within assertPhoto's
        // tolerance.
        ViewerActivityTest.assertPhoto(BitmapFactory.decodeFile(saved[0].getPath()), 320, 213,
                sketch.getPixel(80, 53), sketch.getPixel(240, 53), sketch.getPixel(80, 160), sketch.getPixel(240, 160));
        // The first broadcast asks the media scanner to scan the saved file's URI.
        Intent scan = shadowOf(sketcher.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("File Saved at " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutPermissionAsksAgainAndWritesNothing() {
        // No permission is granted in this test, so Save asks for it. A denied answer shows the
        // toast and leaves the SketchApp folder uncreated.
        sketcher.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSave));
        ShadowActivity.PermissionsRequest request = shadowOf(sketcher).getLastRequestedPermission();
        sketcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SketchApp").exists());

        // With the rationale flag set, a second Save shows an alert dialog that carries the same
        // text.
        shadowOf(sketcher.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        sketcher.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSave));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        assertEquals(NO_PERMISSION, shadowOf(rationale).getMessage().toString());
    }

    @Test
    public void shareOffersTheShownImageThroughTheFileProvider() {
        shadowOf(sketcher.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        sketcher.onOptionsItemSelected(new RoboMenuItem(R.id.mnuShare));

        Intent chooser = shadowOf(sketcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the outgoing intent in EXTRA_INTENT. That intent's EXTRA_STREAM is a
        // URI whose authority must match the provider's.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sketchonetotop.sketchphoto.maker.provider", uri.getAuthority());
        // The shared file is written into the app's external Pictures folder, and the URI's last
        // path segment is that file's name.
        File[] shared = sketcher.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shared.length);
        assertEquals(shared[0].getName(), uri.getLastPathSegment());
        // No effect was tapped in this test, so Share sends the handed-over photo itself, and its
        // quadrants must match photo's.
        ViewerActivityTest.assertPhoto(BitmapFactory.decodeFile(shared[0].getPath()), 320, 213,
                photo.getPixel(80, 53), photo.getPixel(240, 53), photo.getPixel(80, 160), photo.getPixel(240, 160));
    }

    private Bitmap base() {
        return SketchingUtils.createBaseColorSketch(photo);
    }

    /** Taps the control: its task runs behind the progress dialog and shows what was expected. */
    private void assertEffect(int id, Bitmap expected) {
        // before is read ahead of the click so that assertNotSame proves a new bitmap replaced it.
        // sameAs then compares size and pixels.
        Bitmap before = AppFlow.shown(sketcher);
        sketcher.findViewById(id).performClick();
        // The dialog is taken right after the click, so the click itself must show it before the
        // task is done.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // waitFor keeps running the main looper, where the task posts its result and closes the
        // dialog.
        AppFlow.waitFor(() -> !dialog.isShowing());
        assertNotSame(before, AppFlow.shown(sketcher));
        assertTrue(expected.sameAs(AppFlow.shown(sketcher)));
    }
}
