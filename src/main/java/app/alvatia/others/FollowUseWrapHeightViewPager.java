/*
 * A ViewPager whose height wraps its tallest child instead of filling its parent. Measuring runs
 * every child with an unspecified height and keeps the largest result. It forces that height as
 * EXACTLY before the normal pager measurement, then settles the final height through
 * measureHeight. destroyDrawingCache is overridden to do nothing.
 */
package app.alvatia.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FollowUseWrapHeightViewPager extends ViewPager {

    public FollowUseWrapHeightViewPager(Context context) {
        super(context);
    }

    public FollowUseWrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = 0;
        View viewChild = null;
        for (int i = 0; i < getChildCount(); i++) {
            viewChild = getChildAt(i);
            // UNSPECIFIED lets each child report its natural height without a limit from the
            // pager.
            viewChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = viewChild.getMeasuredHeight();
            if (h > height) height = h;
        }

        // With no children, or only zero-height children, the incoming spec is passed on
        // unchanged.
        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Whenever a non-zero height was found, the spec is EXACTLY, so measureHeight returns that
        // height. viewChild is the last child, and it only matters when the height stayed zero.
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, viewChild));

    }

    /**
     * For EXACTLY it returns the spec size. Otherwise it starts from the view's measured height (0
     * when view is null) and caps it under AT_MOST; for example, a child of 300 with AT_MOST 200
     * gives 200.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            //size below view
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                //min(size below view, max size for viewpager)
                result = Math.min(result, specSize);
            }
        }

        return result;
    }


    /**
     * This empty override skips the inherited drawing-cache teardown.
     */
    @Override
    public void destroyDrawingCache() {
    }
}
