/*
 * Binds GastronomyActivity's view fields and click handlers to views found under one root view,
 * and later undoes that binding. The constructor looks up six views into the activity's fields.
 * For each of nine buttons it keeps a reference and sets a Butter Knife debouncing listener that
 * calls a matching activity method. unbind clears the activity's fields, detaches every listener
 * and drops every reference. Binding must happen after the layout exists, and unbind may run only
 * once per binding.
 */
package gov.ralvonia.stepoutmacau.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gov.ralvonia.stepoutmacau.R;

import me.maxwin.view.XListView;

public class GastronomyActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It becomes null in unbind, which is how a second unbind call is
     * detected.
     */
    private GastronomyActivity target;

    /**
     * These nine fields keep the clickable views only so that unbind can remove their listeners.
     * They are declared in a different order from the one in which the constructor fills them.
     */
    private View view2131230787;
    private View view2131230776;
    private View view2131230773;
    private View view2131230786;
    private View view2131230772;
    private View view2131230778;
    private View view2131230781;
    private View view2131230784;
    private View view2131230785;

    @UiThread
    public GastronomyActivity_ViewBinding(GastronomyActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set; otherwise the required lookups below throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GastronomyActivity_ViewBinding(final GastronomyActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type. The
        // quoted text only names the field in that error message.
        target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mIvBackground'", ImageView.class);
        target.xListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'xListView'", XListView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'mToolbar'", ViewGroup.class);
        target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'mLayoutBottom'", ViewGroup.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mLayoutShare = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'mLayoutShare'", ViewGroup.class);
        // The buttons get no activity field, only a listener. The local view is reused for each
        // button, and the field copy is what unbind later uses.
        view = Utils.findRequiredView(source, R.id.btn_info, "method 'onInfoClick'");
        view2131230778 = view;
        // The debouncing listener filters rapid repeated clicks before calling doClick, so a
        // double tap does not call the activity method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_navigation, "method 'navigate'");
        view2131230781 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigate();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_article, "method 'showArticle'");
        view2131230772 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showArticle();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'clickShare'");
        view2131230784 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
        view2131230773 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        // The four share buttons each forward to their own activity method in the same way as the
        // buttons above.
        view = Utils.findRequiredView(source, R.id.btn_wechat, "method 'shareWithWechat'");
        view2131230786 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWithWechat();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'shareWithFb'");
        view2131230776 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWithFb();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_twitter, "method 'shareWithTwitter'");
        view2131230785 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWithTwitter();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_weibo, "method 'shareWithWeibo'");
        view2131230787 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWithWeibo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GastronomyActivity target = this.target;
        // A second unbind, or one after the target is gone, fails here rather than calling methods
        // on null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's bound fields read null, so activity code that runs after
        // unbind must not use them.
        target.mIvBackground = null;
        target.xListView = null;
        target.mToolbar = null;
        target.mLayoutBottom = null;
        target.mTvTitle = null;
        target.mLayoutShare = null;

        // The anonymous listeners capture the activity. Removing them stops the views from keeping
        // it reachable, and nulling the field drops this binder's hold on each view.
        view2131230778.setOnClickListener(null);
        view2131230778 = null;
        view2131230781.setOnClickListener(null);
        view2131230781 = null;
        view2131230772.setOnClickListener(null);
        view2131230772 = null;
        view2131230784.setOnClickListener(null);
        view2131230784 = null;
        view2131230773.setOnClickListener(null);
        view2131230773 = null;
        view2131230786.setOnClickListener(null);
        view2131230786 = null;
        view2131230776.setOnClickListener(null);
        view2131230776 = null;
        view2131230785.setOnClickListener(null);
        view2131230785 = null;
        view2131230787.setOnClickListener(null);
        view2131230787 = null;
    }
}
