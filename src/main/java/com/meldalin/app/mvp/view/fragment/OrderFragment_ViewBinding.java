/*
 * Connects OrderFragment's annotated fields and its click handler to the views of an inflated
 * layout. The constructor looks up each view by id and assigns it into the fragment, and unbind
 * reverses this, clearing the fields and listeners so the fragment no longer holds the views.
 */
package com.meldalin.app.mvp.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class OrderFragment_ViewBinding<T extends OrderFragment> implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listeners set on these views.
   */
  private View ensureButtonView;
  private View helpTextView;

  @UiThread
  public OrderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with a message naming the field when the id is missing or has
    // another type.
    target.tripStatusTextView = Utils.findRequiredViewAsType(source, R.id.trip_status_textView, "field 'tripStatusTextView'", TextView.class);
    target.moneyTextView = Utils.findRequiredViewAsType(source, R.id.money_textView, "field 'moneyTextView'", TextView.class);
    target.unitPriceTextView = Utils.findRequiredViewAsType(source, R.id.unit_price_textView, "field 'unitPriceTextView'", TextView.class);
    target.rentTimeTextView = Utils.findRequiredViewAsType(source, R.id.rent_time_textView, "field 'rentTimeTextView'", TextView.class);
    // The pay button is looked up once and serves as both field and click source, so the cast to
    // Button is a separate step.
    view = Utils.findRequiredView(source, R.id.ensure_button, "field 'ensureButton' and method 'onClick'");
    target.ensureButton = Utils.castView(view, R.id.ensure_button, "field 'ensureButton'", Button.class);
    ensureButtonView = view;
    // Both listeners forward to the same onClick, which switches on the view id;
    // DebouncingOnClickListener drops clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The help text has no field, only a click handler.
    view = Utils.findRequiredView(source, R.id.help_textView, "method 'onClick'");
    helpTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The fields and listeners are cleared only while bindings still exist.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tripStatusTextView = null;
    target.moneyTextView = null;
    target.unitPriceTextView = null;
    target.rentTimeTextView = null;
    target.ensureButton = null;

    ensureButtonView.setOnClickListener(null);
    ensureButtonView = null;
    helpTextView.setOnClickListener(null);
    helpTextView = null;

    // Cleared last, so any later unbind hits the check above.
    this.target = null;
  }
}
