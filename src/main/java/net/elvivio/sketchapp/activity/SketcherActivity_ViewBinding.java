/*
 * Looks up SketcherActivity's imgBitmap view by id and assigns it to the activity's field, and
 * unbind clears that field again. The one-argument constructor searches the window's decor view. A
 * second unbind on the same instance throws IllegalStateException, because the first one nulls the
 * target reference.
 */
package net.elvivio.sketchapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.elvivio.sketchapp.R;

public class SketcherActivity_ViewBinding implements Unbinder {
  private SketcherActivity target;

  @UiThread
  public SketcherActivity_ViewBinding(SketcherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SketcherActivity_ViewBinding(SketcherActivity target, View source) {
    this.target = target;

    target.imgBitmap = Utils.findRequiredViewAsType(source, R.id.imgBitmap, "field 'imgBitmap'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SketcherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBitmap = null;
  }
}
