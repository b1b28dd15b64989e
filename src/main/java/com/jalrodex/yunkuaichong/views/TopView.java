/*
 * A title bar that inflates view_top_bar into itself and forwards taps on its back and close
 * buttons to one OnTopViewListener. All three constructors call initView, so the child views exist
 * as soon as the bar is built. The listener can be set or replaced later, and taps before that are
 * ignored.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;

public class TopView extends LinearLayout {

    private Context mContext;
    private TextView tvTitle;
    private ImageButton ivbtnBack;
    private ImageView ivClose;
    private RelativeLayout bgView;

    private OnTopViewListener mTopViewListener;

    public TopView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the parent attaches the layout's views to this LinearLayout, so the
        // findViewById calls below search those children.
        LayoutInflater.from(mContext).inflate(R.layout.view_top_bar, this);
        tvTitle = (TextView) findViewById(R.id.top_title);
        ivbtnBack = (ImageButton) findViewById(R.id.top_back);
        ivClose = (ImageView) findViewById(R.id.iv_close_page);
        // The listener field is read at tap time, so setListener takes effect even when called
        // after the view is built.
        ivbtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopViewListener != null) {
                    mTopViewListener.onBack();
                }
            }
        });
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopViewListener != null) {
                    mTopViewListener.onAction();
                }
            }
        });

        bgView = (RelativeLayout) findViewById(R.id.top_bar);
    }

    public void showClose(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden button gives up its space in the bar.
        ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showBack(boolean show) {
        ivbtnBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only VISIBLE counts as shown. A button hidden by showBack(false) is GONE.
     */
    public boolean isBackShow() {
        return ivbtnBack.getVisibility() == View.VISIBLE;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setListener(OnTopViewListener listener) {
        mTopViewListener = listener;
    }

    public void setNullBg() {
        bgView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * onBack answers the back button and onAction answers the close icon.
     */
    public interface OnTopViewListener {
        public void onBack();

        public void onAction();
    }
}
