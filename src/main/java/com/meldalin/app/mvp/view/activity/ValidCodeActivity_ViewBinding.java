/*
 * Binds ValidCodeActivity's phone text, send button and code-entry layout to its fields, and
 * forwards debounced clicks on the send button to its no-argument onClick. unbind clears those
 * fields and the listener, then nulls target; calling it a second time throws
 * IllegalStateException.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;
import com.meldalin.app.common.VerificationCodeLayout;

public class ValidCodeActivity_ViewBinding<T extends com.meldalin.app.mvp.view.activity.ValidCodeActivity> implements Unbinder {
  protected T target;

  private View view2131558603;

  @UiThread
  public ValidCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.phoneCodeTextView = Utils.findRequiredViewAsType(source, R.id.phone_code_textView, "field 'phoneCodeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_code_button, "field 'sendCodeButton' and method 'onClick'");
    target.sendCodeButton = Utils.castView(view, R.id.send_code_button, "field 'sendCodeButton'", Button.class);
    // Kept so unbind can still detach the listener after it has nulled target.sendCodeButton.
    view2131558603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped because the activity's handler takes no arguments.
        target.onClick();
      }
    });
    target.validCodeLayout = Utils.findRequiredViewAsType(source, R.id.valid_code_layout, "field 'validCodeLayout'", VerificationCodeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; the view field below would then be null as well.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneCodeTextView = null;
    target.sendCodeButton = null;
    target.validCodeLayout = null;

    // Clears the listener so the button no longer holds the activity through the anonymous class.
    view2131558603.setOnClickListener(null);
    view2131558603 = null;

    this.target = null;
  }
}
