/*
 * Wraps every subclass layout in a shared root built from R.layout.activity_base, giving each
 * screen a status-bar placeholder, an optional header and an optional content frame. Both
 * setContentView overrides first run initContentView, which rebuilds the root, and then
 * addShowView, which places the caller's view. A header must be registered with addHeaderLayout
 * before setContentView. The colour setters work only after setContentView, because they read the
 * views it creates. Each build ends by painting the status area and the header with
 * R.color.app_color.
 */
package gov.ralvonia.stepoutmacau.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;

/**
 * 自定义的Activity，默认支持StatusBar和HeaderBar，也支持自定义其中一个
 */
public abstract class CustomActivity extends BaseActivity {
    /**
     * Children keep a fixed order: the status placeholder at index 0 on API 19 and up, then the
     * header if there is one, then the content frame or the shown view.
     */
    private LinearLayout mMainLayout;// 布局（包含头部栏和展示布局）
    /**
     * Null until addHeaderLayout runs, and read only when hasHead is true.
     */
    private ViewGroup mHeaderLayout;// 头部栏根布局
    private View mShowView;// 展示布局

    private View mEmptyView;// 空占位布局
    /**
     * Created only when isOpenEmptyFunction returns true; otherwise it stays null.
     */
    private FrameLayout mContentLayout;
    private TextView mReloadDataTv;// 重新加载数据按钮TextView

    /**
     * Set once by addHeaderLayout and never cleared, so every later build also adds the header.
     */
    private boolean hasHead = false;// 是否有head

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColorByRes(@ColorRes int color) {
        // On API 19 and up, child 0 is the placeholder view inserted by initContentView, so it
        // gets the colour too; below that level only the header changes. mMainLayout is null until
        // setContentView has run.
        if (Build.VERSION.SDK_INT >= 19) {
            mMainLayout.getChildAt(0).setBackgroundResource(color);
            setHeaderBarColorByRes(color);
        } else {
            setHeaderBarColorByRes(color);
        }
    }

    /**
     * 设置头部栏颜色
     */
    private void setHeaderBarColorByRes(@ColorRes int color) {
        // Does nothing when no header is registered, so a null mHeaderLayout is never touched.
        if (hasHead)
            mHeaderLayout.setBackgroundResource(color);
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColorByColor(@ColorInt int color) {
        // Follows the same path as setStatusBarColorByRes but takes a packed ARGB int instead of a
        // resource id.
        if (Build.VERSION.SDK_INT >= 19) {
            mMainLayout.getChildAt(0).setBackgroundColor(color);
            setHeaderBarColorByColor(color);
        } else {
            setHeaderBarColorByColor(color);
        }
    }

    /**
     * 设置头部栏颜色
     */
    private void setHeaderBarColorByColor(@ColorInt int color) {
        if (hasHead)
            mHeaderLayout.setBackgroundColor(color);
    }

    /**
     * 添加头部布局
     */
    public void addHeaderLayout(ViewGroup v) {
        // initContentView reads these values when it builds the root, so a header added after
        // setContentView is never shown.
        hasHead = true;
        mHeaderLayout = v;
    }

    @Override
    public void setContentView(@LayoutRes @NonNull int layoutResID) {
        initContentView();
        // Inflated with no parent, so the XML root's layout attributes are not applied;
        // addShowView gives the view MATCH_PARENT params instead.
        mShowView = LayoutInflater.from(this).inflate(layoutResID, null);
        addShowView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initContentView();
        mShowView = view;
        addShowView();
    }

    /**
     * 添加展示布局
     */
    private void addShowView() {
        // This must get the same isOpenEmptyFunction result as initContentView, which created
        // mContentLayout. Index 0 places the view beneath any children added to the frame later.
        if (isOpenEmptyFunction()){
            mContentLayout.addView(mShowView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Appended after the placeholder and header so it fills the rest of the column.
            mMainLayout.addView(mShowView, mMainLayout.getChildCount(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 初始化窗口
     */
    protected void initWindow() {
        // 限制只能为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The order matters. The placeholder is inserted at index 0 before the header is added, so
     * colouring child 0 always reaches the placeholder. super.setContentView replaces any earlier
     * root, so a second call starts over.
     */
    protected void initContentView() {
        initWindow();

        // 加载布局
        super.setContentView(R.layout.activity_base);
        // 查找根布局并动态增加状态栏
        mMainLayout = (LinearLayout) findViewById(R.id.mainLlyt);
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBarVirtualView = new View(this);
            // The height comes from NavigationBarUtil.getStatusBarHeight, so the content starts
            // below the system status bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, NavigationBarUtil.getStatusBarHeight(this));
            statusBarVirtualView.setLayoutParams(params);
            mMainLayout.addView(statusBarVirtualView, 0);
        }

        // 底部虚拟导航栏，留出导航栏高度
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                // Runs later from the decor view's message queue, after this setup has returned.
                if (NavigationBarUtil.hasNavBar(CustomActivity.this)) {
                    // The check is strictly above 19, so API 19 gets the status placeholder but no
                    // bottom margin.
                    if (Build.VERSION.SDK_INT > 19) {
                        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        mParams.setMargins(0, 0, 0, NavigationBarUtil.getNavBarHeight(CustomActivity.this));
                        // Replaces the root's params with FrameLayout params whose bottom margin
                        // equals the navigation bar height.
                        mMainLayout.setLayoutParams(mParams);
                    }
                }
            }
        });

        // 添加头部布局
        if (hasHead)
            mMainLayout.addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.header_bar_height)));

        // The frame takes the remaining space, and addShowView then puts the shown view inside it.
        if (isOpenEmptyFunction()){
            mContentLayout = new FrameLayout(this);
            mMainLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // 默认状态栏颜色和头部栏颜色一致
        setStatusBarColorByRes(R.color.app_color);
    }

    /**
     * 获取展示布局
     */
    public View getShowView() {
        return mShowView;
    }

    /**
     * 获取根布局
     */
    public LinearLayout getMainLayout() {
        return mMainLayout;
    }

    private View.OnClickListener mReloadDataClickListener;
    /**
     * Keeps only the latest listener; a second call replaces the first.
     */
    public void setReloadDataClickListener(View.OnClickListener listener) {
        mReloadDataClickListener = listener;
    }

    /**
     * 是否开启空布局功能
     */
    protected boolean isOpenEmptyFunction() {
        // Subclasses override this to get the content frame. The result should stay the same
        // between calls, because it is read once while building and again when placing the view.
        return false;
    }
}
