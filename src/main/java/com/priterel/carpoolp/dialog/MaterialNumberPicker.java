/*
 * A NumberPicker whose text size and colour setters also work on older systems. On API 29 and
 * later both setters defer to the platform. Below that, they change both places the text is drawn:
 * the EditText child that shows the selected value, and the wheel's Paint read by reflection.
 * invalidate then redraws the wheel. Both constructors clear the input's filters first.
 */
package com.priterel.carpoolp.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker whose text size and colour can be set on every API level (NumberPicker has the
 * setters only from API 29).
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
        showFormatted();
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showFormatted();
    }

    // the input's filter keeps only in-range digits, so formatted values ("明天", "30分") showed blank
    private void showFormatted() {
        // input returns the first EditText child, or null if there is none. Each step here and in
        // the setters skips when its target is missing.
        EditText input = input();
        // An empty array removes every filter, so the displayed strings are no longer rejected.
        if (input != null) input.setFilters(new InputFilter[0]);
    }

    /**
     * size in px.
     */
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextSize(size);
            return;
        }
        EditText input = input();
        // size is in px, so COMPLEX_UNIT_PX keeps the EditText from scaling it again as sp.
        if (input != null) input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        Paint paint = wheelPaint();
        if (paint != null) paint.setTextSize(size);
        // Changing the Paint alone does not redraw the wheel.
        invalidate();
    }

    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
            return;
        }
        EditText input = input();
        if (input != null) input.setTextColor(color);
        Paint paint = wheelPaint();
        if (paint != null) paint.setColor(color);
        invalidate();
    }

    private EditText input() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
        }
        return null;
    }

    // below API 29 the wheel draws with a private Paint
    private Paint wheelPaint() {
        try {
            // If the field is missing or cannot be reached, the catch returns null and only the
            // EditText changes.
            Field f = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            f.setAccessible(true);
            return (Paint) f.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
