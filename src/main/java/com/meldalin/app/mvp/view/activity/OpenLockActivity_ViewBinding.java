/*
 * Binds two TextViews of an OpenLockActivity by resource id when it is constructed, and clears
 * both on unbind. The target is cleared last, so a second unbind call throws.
 */
package com.meldalin.app.mvp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class OpenLockActivity_ViewBinding<T extends OpenLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OpenLockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in the message, if the layout lacks the id
    // or the view is not a TextView.
    target.openTagTextView = Utils.findRequiredViewAsType(source, R.id.open_tag_textView, "field 'openTagTextView'", TextView.class);
    target.loadTagTextView = Utils.findRequiredViewAsType(source, R.id.load_tag_textView, "field 'loadTagTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.openTagTextView = null;
    target.loadTagTextView = null;

    this.target = null;
  }
}
