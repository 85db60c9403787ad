/*
 * Draws text in the span's color with an adjustable alpha: updateDrawState rebuilds the color from
 * mAlpha scaled to 0–255 and the span color's own red, green and blue.
 */
package com.evdarix.discodangdut.business;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForeGroundColorSpan extends ForegroundColorSpan {
    /**
     * Defaults to 0, so text is invisible until setAlpha runs; 0.5 maps to (int)127.5 = 127.
     */
    private float mAlpha = 0;

    public AlphaForeGroundColorSpan(int color) {
        super(color);
    }

    private int getAlphaColor() {
        int foregroundColor = getForegroundColor();
        return Color.argb((int) (mAlpha * 255), Color.red(foregroundColor), Color.green(foregroundColor), Color.blue(foregroundColor));
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float mAlpha) {
        this.mAlpha = mAlpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(getAlphaColor());
    }
}
