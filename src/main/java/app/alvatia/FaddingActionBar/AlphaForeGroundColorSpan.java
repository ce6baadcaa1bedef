package app.alvatia.FaddingActionBar;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Foreground colour span whose alpha can change after it is set, so a title can fade while the
 * page scrolls. The RGB part comes from the constructor colour; the alpha (0..255) from setAlpha.
 */
public class AlphaForeGroundColorSpan extends ForegroundColorSpan {

    private float mAlpha;

    public AlphaForeGroundColorSpan(int color) {
        super(color);
        mAlpha = Color.alpha(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int alpha = Math.round(Math.max(0f, Math.min(255f, mAlpha)));
        ds.setColor((alpha << 24) | (getForegroundColor() & 0x00ffffff));
    }
}
