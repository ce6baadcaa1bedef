/*
 * A TextView that applies the Montserrat Regular typeface from app assets with NORMAL style in all
 * three constructors, so inflated and code-built instances match.
 */
package app.alvatia.others.customeviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyMontserratRegularTextView extends TextView {
    public MyMontserratRegularTextView(Context context) {
        super(context);
        init();
    }

    public MyMontserratRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyMontserratRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setTypeface(CustomFont.INSTANCE.setMontserratRegularFont(getContext().getAssets()), Typeface.NORMAL);
    }

    /**
     * Null or empty text becomes "". The CharSequence cast selects the inherited setText, so this
     * overload does not call itself.
     */
    public void setText(String text) {
        setText(TextUtils.isEmpty(text) ? "" : (CharSequence) text);

    }
}
