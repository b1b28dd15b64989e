/*
 * A load-failed panel that inflates its layout into itself and starts hidden; callers show or hide
 * it, and its refresh button calls the registered listener.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrodex.yunkuaichong.R;

public class LoadFailedView extends FrameLayout {

    private OnLoadFailedViewListener mListener;

    private Context mContext;


    public LoadFailedView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    /**
     * Every constructor ends here, so each way of creating the view inflates the layout and wires
     * the button.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_load_failed,this);
        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, refresh taps do nothing.
                if(mListener != null){
                    mListener.onRefresh();
                }
            }
        });
        // Starts GONE so it takes no space in the layout until show() is called.
        setVisibility(GONE);
    }

    /**
     * Replaces any earlier listener; passing null turns refresh taps off.
     */
    public void setListener(OnLoadFailedViewListener listener) {
        mListener = listener;
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public void hide(){
        setVisibility(GONE);
    }

    public interface OnLoadFailedViewListener{
        void onRefresh();
    }
}
