/*
 * Binds and releases the fragment's three annotated views. The constructor finds each id in the
 * inflated view and assigns it to the matching fragment field. unbind sets those fields, and its
 * own target, back to null.
 */
package com.meldalin.app.mvp.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalin.app.R;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

public class NearbyStationFragment_ViewBinding<T extends NearbyStationFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NearbyStationFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or has another view type, so the layout
    // must contain all three views.
    target.noStationLayout = Utils.findRequiredViewAsType(source, R.id.no_station_layout, "field 'noStationLayout'", LinearLayout.class);
    target.otherStationTextView = Utils.findRequiredViewAsType(source, R.id.other_station_textView, "field 'otherStationTextView'", TextView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_view, "field 'swipeRefreshView'", SwipePullRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noStationLayout = null;
    target.otherStationTextView = null;
    target.swipeRefreshView = null;

    this.target = null;
  }
}
