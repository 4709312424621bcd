/*
 * Looks up swipe_refresh_view in the source view and assigns it, with the expected type, to
 * BusinessListActivity's swipeRefreshView. unbind nulls that field and drops the target, and a
 * second unbind throws IllegalStateException.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalin.app.R;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

public class BusinessListActivity_ViewBinding<T extends BusinessListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BusinessListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup fails if the id is absent or the view is not a SwipePullRefreshRecyclerView.
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_view, "field 'swipeRefreshView'", SwipePullRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshView = null;

    this.target = null;
  }
}
