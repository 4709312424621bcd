/*
 * ButterKnife view binding for PayPopupWindow: the constructor finds three required views in
 * source and assigns them to the target's fields, and unbind nulls those fields and drops the
 * target.
 */
package com.meldalin.app.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalin.app.R;

public class PayPopupWindow_ViewBinding<T extends PayPopupWindow> implements Unbinder {
    protected T target;

    @UiThread
    public PayPopupWindow_ViewBinding(T target, View source) {
        this.target = target;

        // Fails with a message naming the field if the view is missing or of another type.
        target.moneyTextView = Utils.findRequiredViewAsType(source, R.id.money_textView, "field 'moneyTextView'", TextView.class);
        target.ensureButton = Utils.findRequiredViewAsType(source, R.id.ensure_button, "field 'ensureButton'", Button.class);
        target.payTypeLayout = Utils.findRequiredViewAsType(source, R.id.pay_type_layout, "field 'payTypeLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.moneyTextView = null;
        target.ensureButton = null;
        target.payTypeLayout = null;

        this.target = null;
    }
}
