/*
 * Base for presenters that receive model completion through IModelComplete; each subclass
 * constructor sets the shared context.
 */
package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.model.IModelComplete;

public abstract class BasePresenter implements IModelComplete {
    private static final String TAG = "BasePresenter";
    protected Context context;

    protected void onGetDataErr() {
        if (context == null) return;
    }
}
