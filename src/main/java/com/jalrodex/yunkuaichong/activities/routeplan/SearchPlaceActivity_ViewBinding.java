/*
 * Connects SearchPlaceActivity's annotated fields to the views in its layout and routes clicks on
 * the clear-history, back and cancel views to its onClick. The one-argument constructor binds
 * against the activity's window decor view, and the other looks up each required view under the
 * given root. unbind reverses this by clearing the fields and listeners, and it may be called only
 * once.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.yunkuaichong.R;

public class SearchPlaceActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a second unbind finds it null and throws.
   */
  private SearchPlaceActivity target;

  /**
   * Kept so unbind can remove the listeners: view7f0800e1 is the clear-history button,
   * view7f0800e2 the back button and view7f080220 the cancel text.
   */
  private View view7f0800e1;

  private View view7f080220;

  private View view7f0800e2;

  public SearchPlaceActivity_ViewBinding(SearchPlaceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchPlaceActivity_ViewBinding(final SearchPlaceActivity target, View source) {
    this.target = target;

    View view;
    target.etPlace = Utils.findRequiredViewAsType(source, R.id.et_place, "field 'etPlace'", EditText.class);
    target.lvHistory = Utils.findRequiredViewAsType(source, R.id.lv_search_history, "field 'lvHistory'", ListView.class);
    target.tvHistory = Utils.findRequiredViewAsType(source, R.id.tv_search_history, "field 'tvHistory'", TextView.class);
    target.topEmpty = Utils.findRequiredView(source, R.id.view_top_empty, "field 'topEmpty'");
    target.tvListEmpty = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvListEmpty'", TextView.class);
    // The clear-history view both fills a field and takes clicks, so it is looked up once and then
    // cast to ImageButton.
    view = Utils.findRequiredView(source, R.id.ibtn_clear_history, "field 'ibtnDelete' and method 'onClick'");
    target.ibtnDelete = Utils.castView(view, R.id.ibtn_clear_history, "field 'ibtnDelete'", ImageButton.class);
    view7f0800e1 = view;
    // DebouncingOnClickListener drops a click that follows another too closely before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_left_back, "method 'onClick'");
    view7f0800e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view7f080220 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchPlaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPlace = null;
    target.lvHistory = null;
    target.tvHistory = null;
    target.topEmpty = null;
    target.tvListEmpty = null;
    target.ibtnDelete = null;

    view7f0800e1.setOnClickListener(null);
    view7f0800e1 = null;
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f080220.setOnClickListener(null);
    view7f080220 = null;
  }
}
