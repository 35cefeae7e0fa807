/*
 * Touch events pass through dispatchTouchEvent to a GestureDetector, whose callbacks change mNextX
 * directly for a drag or through the Scroller for a fling or scrollTo, and then request a layout.
 * Each onLayout turns the gap between mCurrentX and mNextX into a shift dx. It drops the children
 * that the shift pushes off screen into a reuse queue, adds adapter views to fill the gaps, places
 * every child from mDisplayOffset, and records mNextX as mCurrentX. While the scroller still runs,
 * onLayout posts another layout, so one animation step is drawn per pass.
 */
package com.bj.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bj.android.HorizontalListView.OnScrollStateChangedListener.ScrollState;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Lays out adapter views side by side and scrolls them horizontally by touch, fling or scrollTo.
 * The view at adapter position p sits at x = (sum of the widths before it) - getmNextX(); only
 * the views on screen are attached, and views scrolled off are reused as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * IDLE is reported when the finger lifts with no scroller running, or in onLayout once a
     * fling's scroller has finished.
     */
    public interface OnScrollStateChangedListener {
        enum ScrollState { SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING }

        void onScrollStateChanged(ScrollState scrollState);
    }

    /** Called when a finger touches the list. */
    public interface DownListener { void exe(); }

    /** Called when the finger leaves the list (or the touch is cancelled). */
    public interface UpListener { void exe(); }

    /**
     * Null until setAdapter; onLayout does nothing while it is null.
     */
    private ListAdapter mAdapter;
    /** Adapter positions just left of the first and just right of the last attached view. */
    private int mLeftViewIndex = -1;
    private int mRightViewIndex;
    /** Scroll x of the current layout, and the scroll x the next layout moves to. */
    private int mCurrentX;
    private int mNextX;
    /** Largest scroll x; known once the last adapter view has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first attached view. */
    private int mDisplayOffset;
    /**
     * Set only by setSelection; getSelectedView turns it into a child index, so it returns null
     * when that position is not attached.
     */
    private int mSelectedPosition;
    /**
     * Runs fling and scrollTo animations; onLayout copies its current x into mNextX on each pass
     * and forces it finished at either edge.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views removed during layout wait here to be passed to getView as convert views; poll gives
     * null when the queue is empty, so the adapter must then create a view.
     */
    private final Queue<View> mRemovedViews = new LinkedList<View>();
    private OnScrollStateChangedListener mScrollStateListener;
    private ScrollState mScrollState = ScrollState.SCROLL_STATE_IDLE;
    private DownListener mDownListener;
    private UpListener mUpListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or scrollTo; the list is then held by the finger.
                mScroller.forceFinished(true);
                if (mScrollState == ScrollState.SCROLL_STATE_FLING) {
                    setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                // Returning true marks the down as handled, so dispatchTouchEvent returns true and
                // the rest of the gesture is delivered to this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous finger x minus the current one, so dragging left by 20
                // px adds 20 to mNextX and the content moves left; the limits are applied in
                // onLayout.
                mNextX += (int) distanceX;
                setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward swipe (negative velocityX) must raise the
                // scroll x; the upper bound mMaxX stays Integer.MAX_VALUE until the last item has
                // been laid out.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                setScrollState(ScrollState.SCROLL_STATE_FLING);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // mLeftViewIndex is the position just before child 0, so with
                        // mLeftViewIndex = 4 the third child (i = 2) is position 7.
                        int position = mLeftViewIndex + 1 + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // -1 and 0 mean nothing is attached: the first fillList adds positions from 0 rightwards,
        // and its left loop stops at once.
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mDisplayOffset = 0;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mSelectedPosition - mLeftViewIndex - 1);
    }

    /** Only records the position; scrolling is done with scrollTo. */
    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollStateListener = listener;
    }

    public void setDownListener(DownListener listener) {
        mDownListener = listener;
    }

    public void setUpListener(UpListener listener) {
        mUpListener = listener;
    }

    /** The scroll x the list is at (or moving to during a touch scroll). */
    public int getmNextX() {
        return mNextX;
    }

    /** Animates the scroll position to x (kept within 0 and the end of the list). */
    public void scrollTo(int x) {
        // The Scroller's default duration is used; each layout pass then reads the next x, so a
        // scroll from 0 to 300 steps through intermediate values until it reaches 300.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    private void setScrollState(ScrollState state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollStateListener != null) {
                mScrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mDownListener != null) {
            mDownListener.exe();
        }
        // The non-short-circuit | runs the gesture detector even when a child has consumed the
        // event, so a drag that starts on a clickable child still scrolls.
        boolean handled = super.dispatchTouchEvent(ev) | mGesture.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mUpListener != null) {
                mUpListener.exe();
            }
            // A fling started by this ACTION_UP keeps the scroller running; it ends in onLayout.
            if (mScroller.isFinished()) {
                setScrollState(ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // computeScrollOffset is true while a fling or scrollTo is running, and it advances the
        // scroller to the current time.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping to 0 or mMaxX also stops the scroller, so a fling ends at the edge instead of
        // pushing past it.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // dx is how far the children move: going from mCurrentX 100 to mNextX 130 gives dx = -30,
        // which shifts every child 30 px left.
        int dx = mCurrentX - mNextX;
        // Removing first lets the views that left the screen be reused by fillList in the same
        // pass.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;
        if (!mScroller.isFinished()) {
            post(() -> requestLayout());
        } else if (mScrollState == ScrollState.SCROLL_STATE_FLING) {
            // Only a fling is set idle here; a touch scroll goes idle in dispatchTouchEvent.
            setScrollState(ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // With preventRequestLayout = true the child is added without requesting another layout,
        // since this runs inside onLayout.
        addViewInLayout(child, viewPos, params, true);
        // The child is measured against the list's exact size: a wrap-content width of at most the
        // list width and, by default, the full list height.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
    }

    private void fillList(int dx) {
        View last = getChildAt(getChildCount() - 1);
        // Edges are in the current, unshifted coordinates, so each test adds dx to find where the
        // edge lands after the shift.
        int rightEdge = last != null ? last.getRight() : 0;
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last item's right edge plus mCurrentX is the content width; e.g. mCurrentX
                // 0, rightEdge 1500 and a width of 1080 give mMaxX 420, and content narrower than
                // the list gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
        View first = getChildAt(0);
        int leftEdge = first != null ? first.getLeft() : 0;
        // Each view added on the left moves mDisplayOffset left by its width, so the offset stays
        // the left edge of child 0.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child goes once its shifted right edge is at or left of 0; mDisplayOffset grows by its
        // width so that it marks the left edge of the new first child.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        // mDisplayOffset holds the unshifted left edge of child 0, so adding dx gives its new
        // place; the children then follow edge to edge from top 0.
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }
}
