/*
 * Sets fake bold in both the draw and the measure pass, so the widths used for layout match the
 * thicker glyphs that are drawn.
 */
package com.meldalin.app.common;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * 加粗样式：在给定的字体样式上再以画笔加粗（字体本身没有粗体时也能显示加粗）
 */
public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setFakeBoldText(true);
    }
}
