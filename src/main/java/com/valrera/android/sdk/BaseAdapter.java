/*
 * Subclasses give one layout id and a bindData body. RecyclerView asks this adapter for holders,
 * and each one gets that layout inflated into it. It then calls bindData with the item at each
 * position. setData swaps in the caller's list itself and redraws every row.
 */
package com.valrera.android.sdk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that inflates one item layout and binds each item through bindData.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final int layout;
    /**
     * Starts empty, so getItemCount is 0 until setData runs; setData stores the given list
     * reference, not a copy.
     */
    protected List<T> data = new ArrayList<>();

    public BaseAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout's params resolve against it.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, data.get(position), position);
    }

    protected abstract void bindData(BaseViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return data.size();
    }
}
