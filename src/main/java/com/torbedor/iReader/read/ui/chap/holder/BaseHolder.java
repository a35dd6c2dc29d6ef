/*
 * Generic RecyclerView row holder that keeps the context, row view, click listener and last bound
 * position for subclasses, which override its empty hooks for view lookup, binding and colouring.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

public class BaseHolder<T> extends RecyclerView.ViewHolder {
    protected Context mContext;
    protected View mView;
    protected ItemClickListener mOnItemClickListener;
    protected int mPosition;

    public BaseHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        this.mView = itemView;
        // createHolder runs inside this constructor, so subclass field initializers have not yet
        // run when an override executes.
        createHolder(itemView);
    }

    protected void createHolder(View view) {
    }

    public void bindHolder(T t, int position) {
        mPosition = position;
    }


    public void unBindHolder() {
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mOnItemClickListener = l;
    }

    protected void configColor() {
    }
}
