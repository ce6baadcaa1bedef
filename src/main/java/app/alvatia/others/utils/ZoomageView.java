package app.alvatia.others.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pinch-to-zoom and pan image view for the full-screen pie image.
 */
public class ZoomageView extends com.jsibbold.zoomage.ZoomageView {

    public ZoomageView(Context context) {
        super(context);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
