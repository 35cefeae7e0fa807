/*
 * Binds the three views of a GastronomyDialog row holder to the fields of VH for ButterKnife. Each
 * view is looked up by id in the row view, and the lookup fails if a view is missing or has the
 * wrong type. unbind clears the fields once; a second call throws IllegalStateException.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gov.ralvonia.stepoutmacau.R;

public class GastronomyDialog$Adapter$VH_ViewBinding implements Unbinder {
  private GastronomyDialog.Adapter.VH target;

  @UiThread
  public GastronomyDialog$Adapter$VH_ViewBinding(GastronomyDialog.Adapter.VH target, View source) {
    this.target = target;

    target.mIvCapture = Utils.findRequiredViewAsType(source, R.id.iv_capture, "field 'mIvCapture'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GastronomyDialog.Adapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCapture = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
  }
}
