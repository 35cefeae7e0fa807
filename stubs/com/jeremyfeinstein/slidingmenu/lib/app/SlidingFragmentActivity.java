// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a BaseActivity whose window content carries a SlidingMenu laid over it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import gov.ralvonia.stepoutmacau.base.BaseActivity;

/**
 * The menu layer is a child of the window's content frame, after the activity's own content, so
 * the menus' views (and fragment containers in them) are found by findViewById as soon as they
 * are set.
 */
public class SlidingFragmentActivity extends BaseActivity {
    private SlidingMenu slidingMenu;

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(layoutResId);
    }

    /** The window empties its content frame on setContentView, so the menu layer goes back on top. */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        attachSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            attachSlidingMenu();
        }
        return slidingMenu;
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    /** Back closes an open menu first. */
    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    private void attachSlidingMenu() {
        if (slidingMenu != null && slidingMenu.getParent() == null) {
            ((ViewGroup) findViewById(android.R.id.content)).addView(slidingMenu,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
