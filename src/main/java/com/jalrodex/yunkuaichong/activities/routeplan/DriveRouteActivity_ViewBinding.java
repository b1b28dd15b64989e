/*
 * Connects DriveRouteActivity's ibtnLeftBack field to the ImageButton with id ibtn_left_back,
 * searching the decor view when no source is given, and nulls the field on unbind.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.yunkuaichong.R;

public class DriveRouteActivity_ViewBinding implements Unbinder {
  private DriveRouteActivity target;

  public DriveRouteActivity_ViewBinding(DriveRouteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DriveRouteActivity_ViewBinding(DriveRouteActivity target, View source) {
    this.target = target;

    target.ibtnLeftBack = Utils.findRequiredViewAsType(source, R.id.ibtn_left_back, "field 'ibtnLeftBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DriveRouteActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibtnLeftBack = null;
  }
}
