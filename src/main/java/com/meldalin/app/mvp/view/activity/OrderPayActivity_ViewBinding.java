/*
 * Binds views from the order-pay layout to fields of a target activity and sends clicks from four
 * of those views to its onClick(View); unbind undoes both. The constructor looks up each required
 * view in source by id, casting it where the field has a specific type. It keeps the four
 * clickable views in private fields so that unbind can later detach their listeners. unbind clears
 * every target field and listener and then nulls target, so it may be called once; a second call
 * throws IllegalStateException.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class OrderPayActivity_ViewBinding<T extends com.meldalin.app.mvp.view.activity.OrderPayActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; unbind treats a null here as proof it
   * has already run.
   */
  protected T target;

  /**
   * Holds the finish button only so unbind can remove its click listener; the same view is also
   * stored in target.finishButton.
   */
  private View view2131558598;

  private View view2131558528;

  private View view2131558599;

  private View view2131558590;

  @UiThread
  public OrderPayActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it takes the untyped lookup, is cast for the field where
    // there is one, and is then kept for the listener.
    View view;
    // Each findRequiredViewAsType call throws, naming the quoted field, if the id is missing from
    // source or the view has another class, so a layout that drops one of these ids fails here at
    // construction.
    target.orderPayLayout = Utils.findRequiredViewAsType(source, R.id.order_pay_layout, "field 'orderPayLayout'", LinearLayout.class);
    target.tripOnLayout = Utils.findRequiredViewAsType(source, R.id.trip_on_layout, "field 'tripOnLayout'", ScrollView.class);
    target.passwordTextView = Utils.findRequiredViewAsType(source, R.id.password_textView, "field 'passwordTextView'", TextView.class);
    target.bikeNumberTextView = Utils.findRequiredViewAsType(source, R.id.bike_number_textView, "field 'bikeNumberTextView'", TextView.class);
    target.bikeTimeTextView = Utils.findRequiredViewAsType(source, R.id.bike_time_textView, "field 'bikeTimeTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price_textView, "field 'priceTextView'", TextView.class);
    target.oldUnitTextView = Utils.findRequiredViewAsType(source, R.id.old_unit_textView, "field 'oldUnitTextView'", TextView.class);
    target.rentMoneyTextView = Utils.findRequiredViewAsType(source, R.id.rent_money_textView, "field 'rentMoneyTextView'", TextView.class);
    target.temporaryStopLinearLayout = Utils.findRequiredViewAsType(source, R.id.temporary_stop_linearLayout, "field 'temporaryStopLinearLayout'", LinearLayout.class);
    target.tempDescTextView = Utils.findRequiredViewAsType(source, R.id.temp_desc_textView, "field 'tempDescTextView'", TextView.class);
    // splitLineView is typed as a plain View, so only the presence check is made and no cast
    // follows.
    target.splitLineView = Utils.findRequiredView(source, R.id.split_line_view, "field 'splitLineView'");
    target.oldPriceTextView = Utils.findRequiredViewAsType(source, R.id.old_price_textView, "field 'oldPriceTextView'", TextView.class);
    // The description names both the field and the handler, so an error for a missing view
    // mentions both uses.
    view = Utils.findRequiredView(source, R.id.finish_button, "field 'finishButton' and method 'onClick'");
    target.finishButton = Utils.castView(view, R.id.finish_button, "field 'finishButton'", Button.class);
    // Kept here because unbind nulls target.finishButton before it detaches listeners, and still
    // needs to reach this view.
    view2131558598 = view;
    // DebouncingOnClickListener calls doClick only for a click that arrives while no other
    // debounced click is pending, so rapid repeat taps are swallowed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners forward to the same target.onClick and pass the clicked view, so the
        // activity has to tell them apart by id.
        target.onClick(p0);
      }
    });
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", RelativeLayout.class);
    target.passwordLineView = Utils.findRequiredView(source, R.id.password_line_view, "field 'passwordLineView'");
    target.tripStatusTextView = Utils.findRequiredViewAsType(source, R.id.trip_status_textView, "field 'tripStatusTextView'", TextView.class);
    target.moneyTextView = Utils.findRequiredViewAsType(source, R.id.money_textView, "field 'moneyTextView'", TextView.class);
    target.unitPriceTextView = Utils.findRequiredViewAsType(source, R.id.unit_price_textView, "field 'unitPriceTextView'", TextView.class);
    target.rentTimeTextView = Utils.findRequiredViewAsType(source, R.id.rent_time_textView, "field 'rentTimeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ensure_button, "field 'ensureButton' and method 'onClick'");
    target.ensureButton = Utils.castView(view, R.id.ensure_button, "field 'ensureButton'", Button.class);
    view2131558528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mostMoneyTextView = Utils.findRequiredViewAsType(source, R.id.most_money_textView, "field 'mostMoneyTextView'", TextView.class);
    // The help text and the get-password button are bound only for clicks; the target gets no
    // field for them, so these private fields are the only references kept.
    view = Utils.findRequiredView(source, R.id.help_textView, "method 'onClick'");
    view2131558599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_password_button, "method 'onClick'");
    view2131558590 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise fail on the already-nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments the activity's view fields read null, so none of them may be used
    // after unbind.
    target.orderPayLayout = null;
    target.tripOnLayout = null;
    target.passwordTextView = null;
    target.bikeNumberTextView = null;
    target.bikeTimeTextView = null;
    target.priceTextView = null;
    target.oldUnitTextView = null;
    target.rentMoneyTextView = null;
    target.temporaryStopLinearLayout = null;
    target.tempDescTextView = null;
    target.splitLineView = null;
    target.oldPriceTextView = null;
    target.finishButton = null;
    target.passwordLayout = null;
    target.passwordLineView = null;
    target.tripStatusTextView = null;
    target.moneyTextView = null;
    target.unitPriceTextView = null;
    target.rentTimeTextView = null;
    target.ensureButton = null;
    target.mostMoneyTextView = null;

    // Each listener is cleared before its reference is dropped; otherwise the view would keep
    // pointing back at target through the anonymous listener.
    view2131558598.setOnClickListener(null);
    view2131558598 = null;
    view2131558528.setOnClickListener(null);
    view2131558528 = null;
    view2131558599.setOnClickListener(null);
    view2131558599 = null;
    view2131558590.setOnClickListener(null);
    view2131558590 = null;

    // Marks the binding as cleared for the null check at the top of unbind.
    this.target = null;
  }
}
