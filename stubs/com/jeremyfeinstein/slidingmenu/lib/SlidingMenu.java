// Stand-in for the SlidingMenu library's SlidingMenu: a layer over the activity content that holds a behind menu and a right-hand secondary menu and shows them without sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Covers the whole content while a menu is showing and is GONE otherwise. The menu leaves a strip
 * of the content, the behind offset, uncovered; a tap on that strip closes the menu.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    // Kept for the callers; menus appear at once, so there is no slide for the fade to follow.
    private float fadeDegree;
    // Kept for the callers; no swipe opens a menu, which is what TOUCHMODE_NONE asks for.
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(v -> showContent());
    }

    /** The behind menu: on the left, or on the right in RIGHT mode. */
    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = inflateMenu(layoutResId);
        layoutMenus();
    }

    /** The right-hand menu. */
    public void setSecondaryMenu(int layoutResId) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = inflateMenu(layoutResId);
        layoutMenus();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenus();
    }

    /** The width of content left uncovered beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        layoutMenus();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void showSecondaryMenu() {
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        secondaryMenu.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    private View inflateMenu(int layoutResId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        view.setVisibility(GONE);
        // Taps on the menu's own empty space must not reach this layer and close it.
        view.setClickable(true);
        addView(view);
        return view;
    }

    private void layoutMenus() {
        if (menu != null) {
            menu.setLayoutParams(menuParams(mode == RIGHT));
        }
        if (secondaryMenu != null) {
            secondaryMenu.setLayoutParams(menuParams(true));
        }
    }

    private LayoutParams menuParams(boolean onRight) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                onRight ? Gravity.RIGHT : Gravity.LEFT);
        if (onRight) {
            params.leftMargin = behindOffset;
        } else {
            params.rightMargin = behindOffset;
        }
        return params;
    }

    /** The shadow lies along the open menu's inner edge, next to the uncovered content. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View open = secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE ? secondaryMenu : menu;
        if (shadowDrawable == null || open == null || open.getVisibility() != VISIBLE) {
            return;
        }
        if (open == secondaryMenu || mode == RIGHT) {
            shadowDrawable.setBounds(open.getLeft(), 0, open.getLeft() + shadowWidth, getHeight());
        } else {
            shadowDrawable.setBounds(open.getRight() - shadowWidth, 0, open.getRight(), getHeight());
        }
        shadowDrawable.draw(canvas);
    }
}
