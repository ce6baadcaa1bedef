/*
 * A TextView that applies the bold Caveat typeface from app assets in all three constructors, so
 * inflated and code-built instances match.
 */
package app.alvatia.others.customeviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyCaveatTextView extends TextView {
    public MyCaveatTextView(Context context) {
        super(context);
        init();
    }

    public MyCaveatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCaveatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setTypeface(CustomFont.INSTANCE.setCaveatFont(getContext().getAssets()), Typeface.BOLD);
    }

    /**
     * Null or empty text becomes "". The CharSequence cast selects the inherited setText, so this
     * overload does not call itself.
     */
    public void setText(String text) {
        setText(TextUtils.isEmpty(text) ? "" : (CharSequence) text);

    }
}
