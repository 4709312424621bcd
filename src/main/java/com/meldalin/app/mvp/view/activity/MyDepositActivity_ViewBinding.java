/*
 * Binds the deposit activity's views by id and routes clicks on its three clickable views to the
 * activity's onClick, then undoes all of it in unbind. The constructor fills each view field on
 * the target. It also keeps the clickable views in fields of its own, so unbind can still remove
 * their listeners after the target's fields are cleared. Each listener is a ButterKnife
 * DebouncingOnClickListener, which ignores a click that arrives while an earlier one is still
 * being handled.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class MyDepositActivity_ViewBinding<T extends MyDepositActivity> implements Unbinder {
  /**
   * Null once unbind has run; that null is what makes a second unbind throw.
   */
  protected T target;

  /**
   * These three fields exist only so unbind can reach the clickable views after the target's
   * fields are nulled.
   */
  private View ensureButtonView;

  private View tryAgainButtonView;

  private View greenDepositView;

  @UiThread
  public MyDepositActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so a layout that drops one of these ids fails at bind time.
    target.depositImageView = Utils.findRequiredViewAsType(source, R.id.deposit_imageView, "field 'depositImageView'", ImageView.class);
    target.noDepositTextView = Utils.findRequiredViewAsType(source, R.id.no_deposit_textView, "field 'noDepositTextView'", TextView.class);
    target.depositMoneyTextView = Utils.findRequiredViewAsType(source, R.id.deposit_money_textView, "field 'depositMoneyTextView'", TextView.class);
    target.depositMoneyLayout = Utils.findRequiredViewAsType(source, R.id.deposit_money_layout, "field 'depositMoneyLayout'", RelativeLayout.class);
    target.lineImageView = Utils.findRequiredViewAsType(source, R.id.line_imageView, "field 'lineImageView'", ImageView.class);
    target.tagUpTextView = Utils.findRequiredViewAsType(source, R.id.tag_up_textView, "field 'tagUpTextView'", TextView.class);
    target.tagDownTextView = Utils.findRequiredViewAsType(source, R.id.tag_down_textView, "field 'tagDownTextView'", TextView.class);
    // Clickable views are found as plain views, then cast for the field, then kept for unbind.
    view = Utils.findRequiredView(source, R.id.ensure_button, "field 'ensureButton' and method 'onClick'");
    target.ensureButton = Utils.castView(view, R.id.ensure_button, "field 'ensureButton'", Button.class);
    ensureButtonView = view;
    // Every listener forwards to the same onClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.try_again_button, "field 'tryAgainButton' and method 'onClick'");
    target.tryAgainButton = Utils.castView(view, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    tryAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refundTextView = Utils.findRequiredViewAsType(source, R.id.refund_textView, "field 'refundTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.green_deposit_textView, "field 'greenDepositTextView' and method 'onClick'");
    target.greenDepositTextView = Utils.castView(view, R.id.green_deposit_textView, "field 'greenDepositTextView'", TextView.class);
    greenDepositView = view;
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
    // A second unbind fails here instead of setting the already-cleared fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.depositImageView = null;
    target.noDepositTextView = null;
    target.depositMoneyTextView = null;
    target.depositMoneyLayout = null;
    target.lineImageView = null;
    target.tagUpTextView = null;
    target.tagDownTextView = null;
    target.ensureButton = null;
    target.tryAgainButton = null;
    target.refundTextView = null;
    target.greenDepositTextView = null;

    // Listeners are removed through the saved views, because the target's fields were nulled just
    // above.
    ensureButtonView.setOnClickListener(null);
    ensureButtonView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
    greenDepositView.setOnClickListener(null);
    greenDepositView = null;

    this.target = null;
  }
}
