/*
 * Draws a dial open at the bottom: a grey 270-degree track with an orange arc over it whose sweep
 * grows with value.
 */
package com.ixlevex.sinks.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DialProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = 30;

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset of 20 matches the stroke width, so the stroke, which straddles the oval, stays
        // inside the view.
        RectF oval = new RectF(20, 20, getWidth() - 20, getHeight() - 20);
        paint.setColor(Color.LTGRAY);
        // Starting at 135 degrees (lower left) and sweeping 270 clockwise ends at 45 degrees
        // (lower right), which leaves the bottom quarter open.
        canvas.drawArc(oval, 135, 270, false, paint);
        // Value 55 sweeps 270*25/40 = 168.75 degrees. Value is not clamped, so anything below 30
        // gives a negative sweep.
        paint.setColor(0XFFE65100);
        //30..70℃ 对应 0..270°
        canvas.drawArc(oval, 135, 270 * (value - 30) / 40, false, paint);
    }
}
