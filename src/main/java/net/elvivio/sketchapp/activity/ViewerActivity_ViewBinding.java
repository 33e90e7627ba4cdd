/*
 * Connects a ViewerActivity to its layout. The constructor finds the bitmap image view and four
 * action buttons by id and stores them in the activity's fields. It also gives each button a click
 * listener that calls the matching rotate or flip method on the activity. The binder keeps its own
 * references to the four clickable views so that unbind can later detach their listeners. Unbind
 * may succeed only once, and afterwards both the activity fields and the binder's references are
 * null.
 */
package net.elvivio.sketchapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.elvivio.sketchapp.R;

public class ViewerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value marks the bindings as already released.
   */
  private ViewerActivity target;

  /**
   * Held only so unbind can remove the click listener from this view; the next three fields serve
   * the same purpose.
   */
  private View fabRotateLeftView;
  private View fabRotateRightView;
  private View fabFlipHorizontalView;
  private View fabFlipVerticalView;

  @UiThread
  public ViewerActivity_ViewBinding(ViewerActivity target) {
    // Uses the window's decor view as the root for every id lookup, so the activity's content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewerActivity_ViewBinding(final ViewerActivity target, View source) {
    this.target = target;

    target.imgBitmap = Utils.findRequiredViewAsType(source, R.id.imgBitmap, "field 'imgBitmap'", ImageView.class);
    View view;
    // The description string names the field and handler for the library's error if the id is
    // missing; the same view is then cast to ImageView for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.fabLeftRotate, "field 'fabRotateLeft' and method 'onRotateLeft'");
    target.fabRotateLeft = Utils.castView(view, R.id.fabLeftRotate, "field 'fabRotateLeft'", ImageView.class);
    fabRotateLeftView = view;
    // Each click passes through the library's debouncing listener before the activity handler is
    // called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRotateLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabRightRotate, "field 'fabRotateRight' and method 'onRotateRight'");
    target.fabRotateRight = Utils.castView(view, R.id.fabRightRotate, "field 'fabRotateRight'", ImageView.class);
    fabRotateRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRotateRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabFlipHorizontal, "field 'fabFlipHorizontal' and method 'onFlipHorizontal'");
    target.fabFlipHorizontal = Utils.castView(view, R.id.fabFlipHorizontal, "field 'fabFlipHorizontal'", ImageView.class);
    fabFlipHorizontalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipHorizontal();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabFlipVertical, "field 'fabFlipVertical' and method 'onFlipVertical'");
    target.fabFlipVertical = Utils.castView(view, R.id.fabFlipVertical, "field 'fabFlipVertical'", ImageView.class);
    fabFlipVerticalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipVertical();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ViewerActivity target = this.target;
    // A second call fails here rather than going on to use view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBitmap = null;
    target.fabRotateLeft = null;
    target.fabRotateRight = null;
    target.fabFlipHorizontal = null;
    target.fabFlipVertical = null;

    // Removing each listener drops the anonymous class, which holds a reference to the activity.
    fabRotateLeftView.setOnClickListener(null);
    fabRotateLeftView = null;
    fabRotateRightView.setOnClickListener(null);
    fabRotateRightView = null;
    fabFlipHorizontalView.setOnClickListener(null);
    fabFlipHorizontalView = null;
    fabFlipVerticalView.setOnClickListener(null);
    fabFlipVerticalView = null;
  }
}
