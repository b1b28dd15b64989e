/*
 * Binds the progress view and the updating panel from the layout into LoadingActivity's fields,
 * checking each view's type, and clears them again on unbind. The single-argument constructor uses
 * the window's decor view as the root to search. A second call to unbind throws, because the
 * target reference is cleared on the first call.
 */
package com.jalrodex.yunkuaichong.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.views.YKCProgress;

public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  public LoadingActivity_ViewBinding(LoadingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    target.mPvUpdate = Utils.findRequiredViewAsType(source, R.id.pv_update, "field 'mPvUpdate'", YKCProgress.class);
    target.lyUpdating = Utils.findRequiredViewAsType(source, R.id.ly_h5_updating, "field 'lyUpdating'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPvUpdate = null;
    target.lyUpdating = null;
  }
}
