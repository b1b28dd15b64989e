/*
 * A button that drops clicks arriving too soon after the last accepted one, and passes the rest to
 * its own ClickListener. setClickListener installs the filtering OnClickListener. setClickInterval
 * changes the window (default 1000 ms) for later clicks.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class YkcButton extends AppCompatButton {

    private int clickInterval = 1000;
    private long lastClickTimeStamp = 0;

    public YkcButton(Context context) {
        super(context);
    }

    public YkcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YkcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ClickListener listener;

    public void setClickInterval(int interval) {
        clickInterval = interval;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
        this.setOnClickListener(view -> {
            long currentTimeStamp = System.currentTimeMillis();
            Log.d("last-click", "" + lastClickTimeStamp);
            Log.d("last-clicknow", "" + currentTimeStamp);
            Log.d("last-clickinteral", "" + (lastClickTimeStamp > 0 && (currentTimeStamp - lastClickTimeStamp) < clickInterval));
            // The first click always passes because the stamp starts at 0. Rejected clicks leave
            // the stamp unchanged, so the window counts from the last accepted click. With 1000
            // ms, a click 600 ms after an accepted one is dropped, and one at 1200 ms passes.
            if (lastClickTimeStamp > 0 && (currentTimeStamp - lastClickTimeStamp) < clickInterval) {
                return;
            }
            lastClickTimeStamp = currentTimeStamp;
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }

    public interface ClickListener {
        void onClick(View view);
    }


}
