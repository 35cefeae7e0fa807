/*
 * Binds GastronomyDialog's recyclerView and wires the close button to done() through a debouncing
 * click listener. unbind clears the field and removes the click listener, and throws
 * IllegalStateException if it is called twice.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gov.ralvonia.stepoutmacau.R;

public class GastronomyDialog_ViewBinding implements Unbinder {
  private GastronomyDialog target;

  private View btnClose;

  @UiThread
  public GastronomyDialog_ViewBinding(GastronomyDialog target) {
    // Uses the dialog window's decor view as the search root, so ids anywhere in the dialog's
    // content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GastronomyDialog_ViewBinding(final GastronomyDialog target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'done'");
    btnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GastronomyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    btnClose.setOnClickListener(null);
    btnClose = null;
  }
}
