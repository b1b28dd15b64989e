/*
 * Draws one dashed line through the middle of the view, horizontal or vertical, with dash length,
 * gap, thickness, colour and orientation read from DividerView attributes in the constructor and
 * fixed in a single Paint.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.yunkuaichong.R;

public class DashView extends View {
    public static int ORIENTATION_HORIZONTAL = 0;//水平的
    public static int ORIENTATION_VERTICAL = 1;//垂直的

    private Paint mPaint;
    private int orientation = ORIENTATION_HORIZONTAL;

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int length = 5;
        int between = 5;
        int thick = 3;
        int color = Color.BLACK;
        // Attributes are read by index 0 to 4 of the DividerView styleable, so that entry order
        // must match; missing ones fall back to 5px dashes, 5px gaps, a 3px stroke, black and
        // horizontal.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
        try {
            length = typedArray.getDimensionPixelSize(0, length);
            between = typedArray.getDimensionPixelSize(1, between);
            thick = typedArray.getDimensionPixelSize(2, thick);
            color = typedArray.getColor(3, color);
            orientation = typedArray.getInt(4, ORIENTATION_HORIZONTAL);
        } finally {
            typedArray.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);//不封闭
        mPaint.setStrokeWidth(thick);
        // The intervals alternate drawn and blank lengths, e.g. 5 on, 5 off, starting at phase 0.
        PathEffect effect = new DashPathEffect(new float[]{length, between}, 0);
        mPaint.setPathEffect(effect);
    }

    /**
     * Changes the dash colour, not the view background, and redraws.
     */
    public void setBgColor(int color){
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // The stroke is centred on the line, so at height 10 it sits at y = 5 and a 3px stroke
            // covers about 3.5 to 6.5.
            float y = this.getHeight() * 0.5f;
            canvas.drawLine(0, y, this.getWidth(), y, mPaint);
        } else {
            float x = this.getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, this.getHeight(), mPaint);
        }
    }
}
