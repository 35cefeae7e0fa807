/*
 * Estimates system bar sizes from the framework's dimension resources and uses them to guess
 * whether a soft navigation bar is shown. hasNavBar combines getNavBarHeight and
 * getStatusBarHeight with the window's visible frame and the display size; the two height helpers
 * also work on their own.
 */
package gov.ralvonia.stepoutmacau.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 底部导航条
 *
 */
public class NavigationBarUtil {
    /**
     * 检查是否有底部导航条
     */
    public static boolean hasNavBar(Context context) {
        // Needs an Activity for its window and display; any other Context gives false.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final View decorView = activity.getWindow().getDecorView();
            Rect displayFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(displayFrame);
            int decorViewHeight = decorView.getHeight();
            int decorViewWidth = decorView.getWidth();
            int displayFrameHeight = displayFrame.height();
            int displayFrameWidth = displayFrame.width();
            int navBarHeight = getNavBarHeight(context);
            int statusBarHeight = getStatusBarHeight(context);
            Display dis = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();

            // From API 17 the real metrics give the full panel height including system bars;
            // earlier versions report the size available to apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dis.getRealMetrics(dm);
            } else {
                dis.getMetrics(dm);
            }
            Rect dbgOverrideDisplayFrame = new Rect();
            dis.getRectSize(dbgOverrideDisplayFrame);
            int dislayWidth = dm.widthPixels;
            int displayHeight = dm.heightPixels;
            Log.d(NavigationBarUtil.class.getSimpleName(),
                    String.format("decorViewHeight:%d decorViewWidth:%d displayFrameHeight:%d displayFrameWidth: %d navBarHeight:%d statusBarHeight:%d dislayWidth:%d displayHeight:%d",
                            decorViewHeight, decorViewWidth, displayFrameHeight, displayFrameWidth, navBarHeight, statusBarHeight, dislayWidth, displayHeight));
            // True only when the bars exactly fill the gap and the nav bar height is not zero,
            // e.g. display 1920 = status 63 + nav 126 + visible frame 1731; any other inset on the
            // visible frame breaks the equality.
            boolean hasSoftMenuKey = navBarHeight != 0 && displayHeight == statusBarHeight + navBarHeight + displayFrameHeight;
            int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            return hasSoftMenuKey;
        } else {
            return false;
        }
    }

    /**
     * 获取底部导航条高度
     */
    public static int getNavBarHeight(Context context) {
        // A hardware menu key is taken to mean no soft bar, so the height stays 0.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        int id;
        int heightPixels = 0;
        if (!hasMenuKey) {
            Resources rs = context.getResources();
            int orientation = rs.getConfiguration().orientation;
            // Portrait reads navigation_bar_height; in landscape, tablets read
            // navigation_bar_height_landscape and phones read navigation_bar_width, because the
            // phone bar then sits at the side and its thickness is a width.
            if (isTablet(context)) {
                id = rs.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                id = rs.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");

            }
            // getIdentifier returns 0 for a name the framework does not define, which leaves the
            // height at 0.
            if (id > 0) {
                heightPixels = rs.getDimensionPixelSize(id);
            }
        }
        return heightPixels;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Reads the framework's status_bar_height dimension in pixels; this is the resource value,
        // not a measurement of the current window.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(id);
        return result;
    }

    /**
     * 是否是平板
     */
    private static boolean isTablet(Context c) {
        // Large and extra-large screen size classes count as tablets.
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
