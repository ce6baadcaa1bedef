package app.alvatia.others.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that can be told to ignore size changes, so its content is not laid out again while a
 * gesture resizes the screen around it.
 */
public class MyWebView extends WebView {

    private boolean sizeChanged = true;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * false: size changes are ignored until true is set again.
     */
    public void setSizeChanged(boolean sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (sizeChanged) {
            super.onSizeChanged(w, h, ow, oh);
        }
    }
}
