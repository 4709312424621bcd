/*
 * Connects a GreenDepositActivity's view fields to the views under a given root when constructed,
 * and detaches them again in unbind. The constructor looks up each view by id and fails if one is
 * absent or has the wrong type. It also attaches a debounced click listener that forwards to
 * onViewClicked. unbind may run only once: it clears the fields and the listener, then drops the
 * target, so a second call throws.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class GreenDepositActivity_ViewBinding<T extends GreenDepositActivity> implements Unbinder {
  /**
   * Kept separately from target.ensureButton so that unbind can still remove the listener after
   * clearing the target's fields.
   */
  private View ensureButtonView;
  protected T target;

  @UiThread
  public GreenDepositActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.depositMoneyTextView = Utils.findRequiredViewAsType(source, R.id.deposit_money_textView, "field 'depositMoneyTextView'", TextView.class);
    target.depositMoneyLayout = Utils.findRequiredViewAsType(source, R.id.deposit_money_layout, "field 'depositMoneyLayout'", RelativeLayout.class);
    target.noDepositTextView = Utils.findRequiredViewAsType(source, R.id.no_deposit_textView, "field 'noDepositTextView'", TextView.class);
    View view;
    // Fetched as a plain View first because the same view serves both the field cast and the click
    // listener; the description names both uses in any failure message.
    view = Utils.findRequiredView(source, R.id.ensure_button, "field 'ensureButton' and method 'onViewClicked'");
    target.ensureButton = Utils.castView(view, R.id.ensure_button, "field 'ensureButton'", Button.class);
    ensureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });

    target.refundTextView = Utils.findRequiredViewAsType(source, R.id.refund_textView, "field 'refundTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.depositMoneyTextView = null;
    target.depositMoneyLayout = null;
    target.noDepositTextView = null;
    target.ensureButton = null;
    target.refundTextView = null;

    // Removing the listener releases the anonymous listener's reference to target.
    ensureButtonView.setOnClickListener(null);
    ensureButtonView = null;

    this.target = null;
  }
}
