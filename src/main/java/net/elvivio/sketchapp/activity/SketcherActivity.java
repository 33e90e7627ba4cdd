/*
 * Applies one of ten sketch effects to the image chosen on the viewer screen, and lets the user
 * save or share whatever is currently shown. onCreate takes a mutable copy of App.selectedBitmap
 * as sourceBitmap. Each effect button starts an AsyncTask that builds the result in
 * doInBackground; the shared base class shows a progress dialog before that work and puts the
 * result in imgBitmap after it. Most effects start from a base colour sketch, and all five colour
 * variants also need scale vectors. Both are built from sourceBitmap by the first task that needs
 * them and kept on the activity for later tasks. Save and share each write the displayed bitmap to
 * a .jpg file, but only after the storage permission is granted.
 */
package net.elvivio.sketchapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;

import java.io.File;
import java.io.IOException;

import net.elvivio.sketchapp.App;
import net.elvivio.sketchapp.R;
import net.elvivio.sketchapp.utils.BitmapUtils;
import net.elvivio.sketchapp.utils.Calculations;
import net.elvivio.sketchapp.utils.ScalingUtils;
import net.elvivio.sketchapp.utils.SketchingUtils;
import net.elvivio.sketchapp.utils.Vector;

public class SketcherActivity extends AbstractActivity {

    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;

    /**
     * Single non-cancelable dialog shared by every effect task; the user cannot dismiss it, so it
     * stays up until a task's onPostExecute closes it.
     */
    private ProgressDialog mDialog;

    @BindView(R.id.imgBitmap)
    ImageView imgBitmap;

    /**
     * Every effect reads from this bitmap, so onCreate must have set it before any task runs.
     * Being static, it outlives this activity instance and is replaced by the next onCreate.
     */
    public static Bitmap sourceBitmap;

    // Base sketch, computed once and shared by the effects
    private Bitmap bitmap;

    // Computed once from the source and used to recolor sketches
    private Vector[] scaleVectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketcher);
        // Must follow setContentView so the imgBitmap view can be found in the inflated layout.
        ButterKnife.bind(this);
        // App.selectedBitmap must already have been set by the viewer screen, or copy throws
        // NullPointerException. The copy is ARGB_8888 and mutable, so effects never work on the
        // viewer's bitmap.
        sourceBitmap = App.selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imgBitmap.setImageBitmap(sourceBitmap);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Working , Please wait..");
        // Not cancelable, so the back key cannot hide the dialog while a background effect is
        // still running.
        mDialog.setCancelable(false);
    }

    /**
     * Click handler for the effect thumbnails, dispatched on the clicked view's id; ids not listed
     * are ignored. Each press builds a new task, because an AsyncTask instance can be executed
     * only once. Cases come in pairs: a grayscale effect followed by its recoloured variant.
     */
    public void applyEffect(View view) {
        switch (view.getId()) {
            case R.id.imgNormal:
                // Shows App.selectedBitmap directly, with no task and no progress dialog.
                imgBitmap.setImageBitmap(App.selectedBitmap);
                break;
            case R.id.imgSketch1:
                new GrayscaleDitherTask(this).execute();
                break;
            case R.id.imgSketch2:
                new ColorDitherTask(this).execute();
                break;
            case R.id.imgSketch3:
                new GrayscaleBaseSketchTask(this).execute();
                break;
            case R.id.imgSketch4:
                new ColorBaseSketchTask(this).execute();
                break;
            case R.id.imgSketch5:
                new GrayscaleStrokeSketchTask(this).execute();
                break;
            case R.id.imgSketch6:
                new ColorStrokeSketchTask(this).execute();
                break;
            case R.id.imgSketch7:
                new GrayscaleCrossHatchTask(this).execute();
                break;
            case R.id.imgSketch8:
                new ColorCrossHatchTask(this).execute();
                break;
            case R.id.imgSketch9:
                new GrayscaleEdgeSketchTask(this).execute();
                break;
            case R.id.imgSketch10:
                new ColorEdgeSketchTask(this).execute();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sketcher_menu, menu);
        return true;
    }

    /**
     * Asks Permiso for WRITE_EXTERNAL_STORAGE and does the saving inside the result callback. That
     * callback may run only after the user has answered the system prompt or the rationale dialog.
     */
    private void save() {
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Saves into a SketchApp folder at the external storage root, which is created
                    // on the first save.
                    File folder = new File(Environment.getExternalStorageDirectory(), "SketchApp");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    // The name uses the current time in milliseconds, so each save gets its own
                    // file; for example, 123456 gives SketchApp_123456.jpg.
                    File file = new File(folder, "SketchApp_" + System.currentTimeMillis() + ".jpg");
                    try {
                        // Saves whatever imgBitmap currently shows, whether the original or an
                        // effect. The cast holds because this screen only sets content through
                        // setImageBitmap, which wraps the bitmap in a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) imgBitmap.getDrawable()).getBitmap();
                        BitmapUtils.saveBitmap(bitmap, file);
                        // The media scanner broadcast for the new file's URI makes it visible to
                        // gallery apps without waiting for a full rescan.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        intent.setData(contentUri);
                        sendBroadcast(intent);
                        Toast.makeText(SketcherActivity.this, "File Saved at " + file.getPath(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SketcherActivity.this, "File could not be saved", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SketcherActivity.this, "All Permissions are necessary to use this feature", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRationaleRequested(final Permiso.IOnRationaleProvided callback, String... permissions) {
                // Shown when Permiso asks for a rationale. Ok calls onRationaleProvided so the
                // permission request goes ahead, while No only closes the dialog.
                new AlertDialog.Builder(SketcherActivity.this).setMessage("All Permissions are necessary to use this feature")
                        .setPositiveButton("Ok,Ask Me", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                callback.onRationaleProvided();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same permission flow as save, but the file goes to this app's own external Pictures
     * directory and is handed to other apps through a share chooser instead of being kept in a
     * public folder.
     */
    private void share(){
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        File filename = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                        Bitmap bitmap = ((BitmapDrawable) imgBitmap.getDrawable()).getBitmap();
                        BitmapUtils.saveBitmap(bitmap, filename);
                        // Other apps receive a content URI instead of a file URI. The authority
                        // string must match a FileProvider declared in the manifest, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(SketcherActivity.this, "com.sketchonetotop.sketchphoto.maker.provider", filename);
                        Intent chooserIntent = ShareCompat.IntentBuilder.from(SketcherActivity.this).addStream(uri).setType("image/*").createChooserIntent();
                        startActivity(chooserIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SketcherActivity.this, "File could not be shared", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SketcherActivity.this, "All Permissions are necessary to use this feature", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRationaleRequested(final Permiso.IOnRationaleProvided callback, String... permissions) {
                new AlertDialog.Builder(SketcherActivity.this).setMessage("All Permissions are necessary to use this feature")
                        .setPositiveButton("Ok,Ask Me", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                callback.onRationaleProvided();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item goes to the superclass.
        boolean b = true;
        if (item.getItemId() == R.id.mnuSave) {
            save();
        } else if (item.getItemId() == R.id.mnuShare) {
            share();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Base sketch, then Sobel edges, then dithering, shown in grayscale with no recolouring.
     */
    protected class GrayscaleDitherTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private GrayscaleDitherTask(final SketcherActivity sketcher) {
            // Passes null to the base; this task reaches the activity's cached fields through
            // owner instead.
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ditherSketch(params);
        }

        protected Bitmap ditherSketch(Void... params) {
            // Builds the shared base sketch the first time any task needs it; later effects skip
            // that work and reuse owner.bitmap.
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            return SketchingUtils.createDitherSketch(SketchingUtils.createSobelSketch(owner.bitmap));
        }
    }

    /**
     * Same pipeline as the grayscale dither, with the dithered result then recoloured by the scale
     * vectors.
     */
    protected class ColorDitherTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private ColorDitherTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return colorDitherSketch(params);
        }

        protected Bitmap colorDitherSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            // The scale vectors are cached on the activity in the same way as the base sketch, and
            // are built from sourceBitmap, not from the sketch.
            if (owner.scaleVectors == null) {
                owner.scaleVectors = ScalingUtils.computeScaleVectors(sourceBitmap);
            }
            Bitmap ditherBitmap = SketchingUtils.createDitherSketch(SketchingUtils.createSobelSketch(owner.bitmap));
            return ScalingUtils.scaleBitmap(owner.scaleVectors, ditherBitmap);
        }
    }

    /**
     * The base sketch passed through Calculations.squareColors, with no recolouring.
     */
    protected class GrayscaleBaseSketchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private GrayscaleBaseSketchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return baseSketch(params);
        }

        protected Bitmap baseSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            return Calculations.squareColors(owner.bitmap);
        }
    }

    /**
     * Colour version of the base sketch effect. Unlike the other tasks, it passes the activity on
     * to the base class and keeps it in a field named activity.
     */
    protected class ColorBaseSketchTask extends BaseAsyncTask {

        final SketcherActivity activity;

        private ColorBaseSketchTask(final SketcherActivity sketcher) {
            super(sketcher);
            activity = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (activity.bitmap == null) {
                activity.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            if (activity.scaleVectors == null) {
                activity.scaleVectors = ScalingUtils.computeScaleVectors(sourceBitmap);
            }
            // squareColors runs before scaleBitmap, so the recolouring is applied to the squared
            // sketch.
            return ScalingUtils.scaleBitmap(activity.scaleVectors, Calculations.squareColors(activity.bitmap));
        }
    }

    /**
     * The squareColors result of the base sketch, then run through createSmoothedEdgeSketch.
     */
    protected class GrayscaleStrokeSketchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private GrayscaleStrokeSketchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return strokeSketch(params);
        }

        protected Bitmap strokeSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            return SketchingUtils.createSmoothedEdgeSketch(Calculations.squareColors(owner.bitmap));
        }
    }

    /**
     * The stroke effect, recoloured afterwards with the cached scale vectors.
     */
    protected class ColorStrokeSketchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private ColorStrokeSketchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return colorStrokeSketch(params);
        }

        protected Bitmap colorStrokeSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            if (owner.scaleVectors == null) {
                owner.scaleVectors = ScalingUtils.computeScaleVectors(sourceBitmap);
            }
            Bitmap edgeBitmap = SketchingUtils.createSmoothedEdgeSketch(Calculations.squareColors(owner.bitmap));
            return ScalingUtils.scaleBitmap(owner.scaleVectors, edgeBitmap);
        }
    }

    /**
     * Does not use the base sketch; it blends sourceBitmap with a cross-hatching mask through
     * blendWithGrayscale at factor 0.75.
     */
    protected class GrayscaleCrossHatchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private GrayscaleCrossHatchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return crossHatchSketch(params);
        }

        protected Bitmap crossHatchSketch(Void... params) {
            // The mask is decoded at the default display's size in pixels, so its resolution
            // follows the screen rather than the source image.
            final Display display = owner.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            final Bitmap maskBitmap = BitmapUtils.decodeBitmapFromRes(owner.getResources(), R.drawable.cross_hatching_mask,
                    size.x, size.y);
            return SketchingUtils.blendWithGrayscale(sourceBitmap, maskBitmap, 0.75f);
        }
    }

    /**
     * The cross-hatch blend at factor 0.7, recoloured with the scale vectors; like the grayscale
     * version, it ignores the cached base sketch.
     */
    protected class ColorCrossHatchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private ColorCrossHatchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return colorCrossHatchSketch(params);
        }

        protected Bitmap colorCrossHatchSketch(Void... params) {
            final Display display = owner.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            final Bitmap maskBitmap = BitmapUtils.decodeBitmapFromRes(owner.getResources(), R.drawable.cross_hatching_mask,
                    size.x, size.y);

            final Bitmap blendBitmap = SketchingUtils.blendWithGrayscale(sourceBitmap, maskBitmap, 0.7f);
            // The mask is recycled once the blend has returned and must not be touched after this
            // line; only blendBitmap is used from here on.
            maskBitmap.recycle();
            if (owner.scaleVectors == null) {
                owner.scaleVectors = ScalingUtils.computeScaleVectors(sourceBitmap);
            }
            return ScalingUtils.scaleBitmap(owner.scaleVectors, blendBitmap);
        }
    }

    /**
     * Prewitt edges of the base sketch, with no recolouring.
     */
    protected class GrayscaleEdgeSketchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private GrayscaleEdgeSketchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return edgeSketch(params);
        }

        protected Bitmap edgeSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            return SketchingUtils.createPrewittSketch(owner.bitmap);
        }
    }

    /**
     * Prewitt edges of the base sketch, recoloured and then posterized.
     */
    protected class ColorEdgeSketchTask extends BaseAsyncTask {

        final SketcherActivity owner;

        private ColorEdgeSketchTask(final SketcherActivity sketcher) {
            super(null);
            owner = sketcher;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return colorEdgeSketch(params);
        }

        protected Bitmap colorEdgeSketch(Void... params) {
            if (owner.bitmap == null) {
                owner.bitmap = SketchingUtils.createBaseColorSketch(sourceBitmap);
            }
            if (owner.scaleVectors == null) {
                owner.scaleVectors = ScalingUtils.computeScaleVectors(sourceBitmap);
            }
            Bitmap edgeBitmap = SketchingUtils.createPrewittSketch(owner.bitmap);
            edgeBitmap = ScalingUtils.scaleBitmap(owner.scaleVectors, edgeBitmap);
            // posterize runs last, on the recoloured bitmap, so it is the recoloured edges that
            // get reduced.
            return Calculations.posterize(edgeBitmap);
        }
    }

    /**
     * Shared main-thread behaviour for all effect tasks. As an inner class, it reaches the
     * activity's mDialog and imgBitmap directly. onPreExecute runs before doInBackground and
     * onPostExecute after it, both on the main thread.
     */
    private abstract class BaseAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

        final SketcherActivity activity;

        private BaseAsyncTask(final SketcherActivity sketcher) {
            activity = sketcher;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The first task to finish closes the shared dialog, even if another task started
            // after it is still running.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Whatever doInBackground returned replaces the image that imgBitmap shows.
            imgBitmap.setImageBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The check lets a task start while the dialog is already up without showing it a
            // second time.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }
}
