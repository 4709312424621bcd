/*
 * Connects a ManualCodeActivity's view fields to the views under a given root when constructed,
 * and detaches them again in unbind. Each lookup fails if the view is absent or has the wrong
 * type. A debounced click listener on the confirm view forwards to onClick. unbind clears the
 * fields and the listener and drops the target, so a second call throws.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class ManualCodeActivity_ViewBinding<T extends ManualCodeActivity> implements Unbinder {
  /**
   * Kept separately so that unbind can remove the listener after the target's field is cleared.
   */
  private View ensureTextViewView;
  protected T target;

  @UiThread
  public ManualCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.bikeCodeEditText = Utils.findRequiredViewAsType(source, R.id.bike_code_editText, "field 'bikeCodeEditText'", EditText.class);
    target.openFlashImageView = Utils.findRequiredViewAsType(source, R.id.open_flash_imageView, "field 'openFlashImageView'", CheckBox.class);
    View view;
    // One lookup serves both the field cast and the listener; the description names both uses in
    // any failure message.
    view = Utils.findRequiredView(source, R.id.ensure_textView, "field 'ensureTextView' and method 'onClick'");
    target.ensureTextView = Utils.castView(view, R.id.ensure_textView, "field 'ensureTextView'", TextView.class);
    ensureTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the target's onClick, which takes no arguments; the clicked view is not passed on.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bikeCodeEditText = null;
    target.openFlashImageView = null;
    target.ensureTextView = null;

    // Removing the listener releases the anonymous listener's reference to target.
    ensureTextViewView.setOnClickListener(null);
    ensureTextViewView = null;

    this.target = null;
  }
}
