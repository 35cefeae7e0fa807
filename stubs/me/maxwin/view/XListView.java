// Stand-in for the XListView library's XListView: a plain ListView that records the pull-to-refresh and pull-to-load switches (the app turns both off).
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {
    private boolean pullLoadEnable;
    private boolean pullRefreshEnable;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }
}
