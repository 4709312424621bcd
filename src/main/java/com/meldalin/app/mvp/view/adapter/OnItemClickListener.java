/*
 * Callback the list adapters use to report the tapped row's view and its adapter position.
 */
package com.meldalin.app.mvp.view.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
