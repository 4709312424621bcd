/*
 * Connects AuthActivity's three bound fields to views found in the given source view and routes
 * ensure_button clicks to AuthActivity.onClick. unbind reverses each of these steps. The binding
 * holds the target until unbind; a second unbind throws because target is already null.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class AuthActivity_ViewBinding<T extends AuthActivity> implements Unbinder {
  protected T target;

  private View ensureButtonView;

  @UiThread
  public AuthActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.username_editText, "field 'userNameEditText'", EditText.class);
    target.identityCardEditText = Utils.findRequiredViewAsType(source, R.id.identity_card_editText, "field 'identityCardEditText'", EditText.class);
    // The button view is also kept in ensureButtonView, so unbind can still remove its listener
    // after the target's field has been cleared.
    view = Utils.findRequiredView(source, R.id.ensure_button, "field 'ensureButton' and method 'onClick'");
    target.ensureButton = Utils.castView(view, R.id.ensure_button, "field 'ensureButton'", Button.class);
    ensureButtonView = view;
    // The anonymous listener captures target and forwards each accepted click from doClick to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userNameEditText = null;
    target.identityCardEditText = null;
    target.ensureButton = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    ensureButtonView.setOnClickListener(null);
    ensureButtonView = null;

    this.target = null;
  }
}
