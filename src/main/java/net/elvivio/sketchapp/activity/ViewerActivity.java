/*
 * Shows the photo whose file path arrives as the "selected" intent extra, lets the user rotate and
 * flip it, and hands the result to SketcherActivity. Picasso loads the file asynchronously. Only
 * in its success callback is the displayed bitmap resized and kept in processedBitmap. Every
 * transform and the Done action need that field to be non-null, and onError leaves it null.
 */
package net.elvivio.sketchapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import net.elvivio.sketchapp.App;
import net.elvivio.sketchapp.R;
import net.elvivio.sketchapp.utils.BitmapUtils;

public class ViewerActivity extends AbstractActivity {

    @BindView(R.id.imgBitmap)
    ImageView imgBitmap;

    @BindView(R.id.fabLeftRotate)
    ImageView fabRotateLeft;

    @BindView(R.id.fabRightRotate)
    ImageView fabRotateRight;

    @BindView(R.id.fabFlipHorizontal)
    ImageView fabFlipHorizontal;

    @BindView(R.id.fabFlipVertical)
    ImageView fabFlipVertical;

    private String selectedPath = null;

    private Bitmap processedBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        // loadBanner needs the layout set on the line above, since it looks up adView in it.
        loadBanner();
        loadInterstitial();
        ButterKnife.bind(this);
        // getStringExtra returns null when the extra is missing, and new File(null) throws
        // NullPointerException, so the starting screen must supply "selected".
        selectedPath = getIntent().getStringExtra("selected");
        Picasso.with(this).load(new File(selectedPath)).into(imgBitmap, new Callback() {
            @Override
            public void onSuccess() {
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                Bitmap bitmap = ((BitmapDrawable) imgBitmap.getDrawable()).getBitmap();
                // The shorter and then the longer display side are passed, so the arguments do not
                // depend on orientation: a 1920x1080 landscape size and a 1080x1920 portrait size
                // both give 1080 and 1920.
                processedBitmap = BitmapUtils.resizeBitmap(bitmap, Math.min(point.x, point.y), Math.max(point.x, point.y));
                imgBitmap.setImageBitmap(processedBitmap);
            }

            @Override
            public void onError() {

            }
        });
    }

    @OnClick(R.id.fabFlipVertical)
    public void onFlipVertical() {
        // Taps are ignored until loading has succeeded; each transform replaces processedBitmap
        // with the bitmap it returns, so transforms build on each other.
        if (processedBitmap != null) {
            processedBitmap = BitmapUtils.flipVertical(processedBitmap);
            imgBitmap.setImageBitmap(processedBitmap);
        }
    }

    @OnClick(R.id.fabFlipHorizontal)
    public void onFlipHorizontal() {
        if (processedBitmap != null) {
            processedBitmap = BitmapUtils.flipHorizontal(processedBitmap);
            imgBitmap.setImageBitmap(processedBitmap);
        }
    }

    @OnClick(R.id.fabRightRotate)
    public void onRotateRight() {
        if (processedBitmap != null) {
            processedBitmap = BitmapUtils.rotateRight(processedBitmap);
            imgBitmap.setImageBitmap(processedBitmap);
        }
    }

    @OnClick(R.id.fabLeftRotate)
    public void onRotateLeft() {
        if (processedBitmap != null) {
            processedBitmap = BitmapUtils.rotateLeft(processedBitmap);
            imgBitmap.setImageBitmap(processedBitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        if (item.getItemId() == R.id.mnuDone) {
            // The image may not have finished loading yet
            if (processedBitmap != null) {
                // The copy is stored before SketcherActivity starts because its onCreate reads
                // App.selectedBitmap at once. Done does nothing while the image is still loading.
                App.selectedBitmap = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Intent intent = new Intent(this, SketcherActivity.class);
                startActivity(intent);
                finish();
                // Runs after finish; the interstitial appears only if it has finished loading by
                // then.
                showInterstitial();
            }
        }else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }
}
