/*
 * Lays children out in wrapping rows. onMeasure and onLayout repeat the same cursor walk:
 * onMeasure to size the container, onLayout to place each child at its measured size. Gaps come
 * from each child's plain layout params through gapX and gapY.
 */
package app.alvatia.others.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout for tag chips: children sit left to right at their wrap-content size and wrap to a
 * new row when the next one does not fit. A child's layout params width and height are the gaps
 * after it and below its row, so addView(tv, ViewGroup.LayoutParams(10, 10)) leaves 10 px
 * around each chip.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PredicateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives nothing to wrap against, so children are measured without a
        // limit and all stay on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.AT_MOST);
        // Children get unlimited height. Each row is as tall as its largest measured height plus
        // vertical gap.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            // A child wraps only when its row already holds something (x > 0), so a chip wider
            // than the space still gets a row of its own. Example: width 100, chips 60 and 50 with
            // gap 10. After the first chip x is 70, and 70 + 50 > 100, so the second chip starts
            // row two.
            if (!unbounded && x > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // usedWidth is taken before x advances, so it leaves out the gap after the last chip
            // in a row.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + gapX(child);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + gapY(child));
        }
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Uses the same break rule as onMeasure, but against the final width and with no
            // unbounded case.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + gapX(child);
            rowHeight = Math.max(rowHeight, h + gapY(child));
        }
    }

    private static int gapX(View child) {
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so params that use them give a gap
        // of 0.
        return Math.max(0, child.getLayoutParams().width);
    }

    private static int gapY(View child) {
        return Math.max(0, child.getLayoutParams().height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get zero gaps.
        return new ViewGroup.LayoutParams(0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.LayoutParams(p);
    }
}
