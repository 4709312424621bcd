/*
 * Wraps a RecyclerView item view and remembers findViewById results per view id, so binding a
 * recycled holder again does not walk the view tree. The text, visibility and click helpers all go
 * through getView and return the holder, so calls can be chained in one bind step.
 */
package com.meldalin.app.mvp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder，缓存item中查找过的子view
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<>();
    }

    public static BaseViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the view to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(itemView);
    }

    /**
     * 通过viewId获取控件
     */
    public View getView(int viewId) {
        // A null from findViewById is stored too, but because get then returns null, the lookup
        // simply runs again next time.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public BaseViewHolder setTextViewValue(int viewId, CharSequence text) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the item.
        TextView textView = (TextView) getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * 设置带样式的文字
     */
    public BaseViewHolder setTextViewSpan(int viewId, CharSequence text) {
        TextView textView = (TextView) getView(viewId);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        return this;
    }

    public BaseViewHolder showView(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    public BaseViewHolder hideView(int viewId) {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public BaseViewHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
