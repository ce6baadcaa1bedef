/*
 * Extends ScrollView so that every scroll position change is passed on to one optional listener,
 * which is set through setOnScrollViewListener.
 */
package app.alvatia.FaddingActionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to one listener, with itself as the first argument.
 */
public class ScrollViewHelper extends ScrollView {

    /**
     * Only one listener is kept. Setting another one replaces it, and setting null stops the
     * callbacks.
     */
    private OnScrollViewListener mOnScrollViewListener;

    public ScrollViewHelper(Context context) {
        super(context);
    }

    public ScrollViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollViewListener l) {
        mOnScrollViewListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the view has already moved by the time the listener hears
        // about it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollViewListener != null) {
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollViewHelper v, int l, int t, int oldl, int oldt);
    }
}
