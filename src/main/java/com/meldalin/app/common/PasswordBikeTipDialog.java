/*
 * Full-width tip dialog built from password_bike_dailog that closes when its know button is
 * pressed, acting as its own click listener.
 */
package com.meldalin.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalin.app.R;

public class PasswordBikeTipDialog extends Dialog implements View.OnClickListener{
    private Context context;

    public PasswordBikeTipDialog(Context context) {
        super(context, R.style.normalDialog);
        this.context = context;
        init();
    }

    private void init(){
        // With a null parent, the full-width params in setContentView set the size.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.password_bike_dailog,null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView,lp);
        dialogView.findViewById(R.id.know_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
