package net.elvivio.sketchapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import net.elvivio.sketchapp.utils.BitmapUtils;

/**
 * The launcher: opens the system picker, decodes the picked photo at the screen's size, writes it
 * to a file of the app's and opens ViewerActivity on that file. A cancelled or unreadable pick
 * opens nothing, and the launcher closes either way.
 */
public class MainActivity extends Activity {

    static final int REQ_CODE_PICK_IMAGE = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            Bitmap bitmap = BitmapUtils.resolveBitmap(this, data, size.x, size.y);
            if (bitmap != null) {
                File file = new File(getFilesDir(), "selected.jpg");
                try {
                    BitmapUtils.saveBitmap(bitmap, file);
                    Intent intent = new Intent(this, ViewerActivity.class);
                    intent.putExtra("selected", file.getPath());
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }
}
