/*
 * Puts one fixed Typeface on the paint for both measuring and drawing the spanned text, whatever
 * family name it was given.
 */
package com.selrodor.genoa;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that measures and draws its text with the given typeface, such as a font from assets.
 */
public class JJRCustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public JJRCustomTypefaceSpan(String family, Typeface typeface) {
        // The family only reaches TypefaceSpan; both overrides below replace it with mTypeface.
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    /**
     * Measuring must use the same typeface as drawing, or laid-out widths would not match the
     * drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
