/*
 * A FrameLayout whose first child is moved by a ViewDragHelper. The helper's callback captures the
 * child only once a drag starts on the tracked edge, and it keeps the child on one axis and moving
 * one way. On release the child settles either back to 0 or a full width or height away.
 * computeScroll drives that settle, and going idle at the far end finishes the hosting activity.
 */
package app.alvatia.swipedismiss;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content. A drag that starts at the chosen edge moves the content with the
 * finger; let go past a third of the screen (or flung that way) it slides out and the activity
 * finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Sets the axis and sign that every callback uses.
     */
    private DragEdge dragEdge = DragEdge.TOP;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        setDragEdge(DragEdge.TOP);
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        switch (edge) {
            case LEFT: dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT); break;
            case RIGHT: dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT); break;
            case BOTTOM: dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM); break;
            default: dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
        }
    }

    private boolean isVertical() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
    }

    /** +1 when the content leaves towards the bottom/right, -1 towards the top/left. */
    private int direction() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.LEFT ? 1 : -1;
    }

    private int range() {
        return isVertical() ? getHeight() : getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling stays true while the settle animation has frames left, so each frame
        // posts the next one until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drag from the edge moves the content (see onEdgeDragStarted).
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (getChildCount() > 0) {
                dragHelper.captureChildView(getChildAt(0), pointerId);
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isVertical() ? getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isVertical() ? 0 : getWidth();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return isVertical() ? clamp(top) : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return isVertical() ? 0 : clamp(left);
        }

        private int clamp(int offset) {
            // Example for TOP on a 1000 px tall layout: a drag to 1200 is held at 1000 and a drag
            // to -50 is held at 0, so the content only moves down. For BOTTOM the allowed range is
            // -1000..0.
            return direction() > 0 ? Math.max(0, Math.min(offset, range()))
                    : Math.max(-range(), Math.min(offset, 0));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int offset = isVertical() ? child.getTop() : child.getLeft();
            float velocity = (isVertical() ? yvel : xvel) * direction();
            // range() / 3 is integer division, so at 1000 px the content must be more than 333 px
            // out. Because velocity was multiplied by direction(), only a fling in the leaving
            // direction counts, and only when it is faster than eight times the helper's minimum
            // velocity.
            boolean dismiss = Math.abs(offset) > range() / 3 || velocity > dragHelper.getMinVelocity() * 8;
            // Dismissed content settles a full range off-screen, for example -1000 for BOTTOM;
            // otherwise it returns to 0.
            int end = dismiss ? range() * direction() : 0;
            dragHelper.settleCapturedViewAt(isVertical() ? 0 : end, isVertical() ? end : 0);
            // Starts the frames that computeScroll uses to advance the settle.
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || getChildCount() == 0) return;
            View child = getChildAt(0);
            int offset = isVertical() ? child.getTop() : child.getLeft();
            // The activity finishes only when the child sits a full range away, so sliding back to
            // 0 never closes it. The range check skips an unmeasured layout.
            if (range() > 0 && Math.abs(offset) >= range() && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.finish();
                // Passing zero for both animations means no window transition plays after the drag
                // has already moved the content away.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
