/*
 * A progress bar drawn entirely in onDraw. A blue gradient with repeated slash bitmaps forms the
 * background, then an arc bitmap marks the progress point and a light grey fill covers the rest.
 * setProgress stores the value and requests a redraw. Bitmaps and paints are created lazily on
 * first use and kept.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.utils.Utils;

public class YKCProgress extends View {

    private int mProgress;

    private Bitmap mBitmapSlash;
    private Bitmap mBitmapArc;

    private Paint mBitmapPaint;
    private Paint mBgPaint;

    public YKCProgress(Context context) {
        super(context);
    }

    public YKCProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YKCProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YKCProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setProgress(int progress) {
        Log.d("YKCdad", "YKCdad setProgress " + progress);
        mProgress = progress;
        // postInvalidate can be called from a thread other than the UI thread, so progress may be
        // set from a download or unpack thread.
        postInvalidate();
    }

    /**
     * Fields are set to null after recycling, so the lazy getters decode the bitmaps again instead
     * of drawing recycled ones.
     */
    private void release() {
        if (mBitmapSlash != null && !mBitmapSlash.isRecycled()) {
            mBitmapSlash.recycle();
            mBitmapSlash = null;
        }
        if (mBitmapArc != null && !mBitmapArc.isRecycled()) {
            mBitmapArc.recycle();
            mBitmapArc = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawBg(canvas);
        this.drawProgress(canvas);
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        Shader shader = new LinearGradient(0, 0, width, height, //颜色列表
                new int[]{0xFF18B3F9, 0xFF5B81FE}, null, Shader.TileMode.REPEAT);
        this.getBgPaint().setShader(shader);
        canvas.drawRect(0, 0, width, height, mBgPaint);

        // Each slash is 1.75 times the bar height wide plus a 6 dp gap, and only whole slashes are
        // drawn, starting one gap from the left. For example, a height of 20 px gives 35 px
        // slashes, and with an 18 px gap a 530 px bar fits 530 / 53 = 10.
        int slashWidth = (int) (height * 1.75);
        int margin = Utils.dip2px(this.getContext(), 6);
        int single = slashWidth + margin;
        int count = width / single;
        int x = margin;
        Rect boxRect = new Rect(0, 0, this.getBitmapSlash().getWidth(), this.getBitmapSlash().getHeight());
        for (int i = 0; i < count; ++i) {
            int sx = single * i + x;
            Rect dest = new Rect(sx, 0, sx + slashWidth, height);
            canvas.drawBitmap(this.getBitmapSlash(), boxRect, dest, this.getBitmapPaint());
        }
    }

    /**
     * At 100 or more nothing is covered and the full background shows. Below that, the arc is
     * drawn as a square as tall as the bar at the progress point, and everything to its right is
     * painted grey. For example, width 500 at progress 40 puts the arc at 200 and the grey from
     * 200 plus the height to the end.
     */
    private void drawProgress(Canvas canvas) {
        if (mProgress >= 100) {
            return;
        }
        int width = this.getWidth();
        int height = this.getHeight();

        int current = (int) (width * (mProgress / 100.0));
        Rect boxRect = new Rect(0, 0, this.getBitmapArc().getWidth(), this.getBitmapArc().getHeight());
        int next = current + height;
        Rect dest = new Rect(current, 0, next, height);
        canvas.drawBitmap(this.getBitmapArc(), boxRect, dest, this.getBitmapPaint());
        Paint paint = new Paint();
        paint.setColor(0xFFF8F8F8);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(next, 0, width, height, paint);
    }

    public void hide() {

    }


    /**
     * 背景UI
     */
    public Paint getBgPaint() {
        if (mBgPaint == null) {
            mBgPaint = new Paint();
        }
        return mBgPaint;
    }

    public Paint getBitmapPaint() {
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
        }
        return mBitmapPaint;
    }

    public Bitmap getBitmapSlash() {
        if (mBitmapSlash == null) {
            mBitmapSlash = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_progress_slash);
        }
        return mBitmapSlash;
    }

    public Bitmap getBitmapArc() {
        if (mBitmapArc == null) {
            mBitmapArc = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_progress_arc);
        }
        return mBitmapArc;
    }
}
