/*
 * Wraps one inflated item row and finds views inside it by id; getImageView is the same lookup
 * typed as ImageView, so the id must name one.
 */
package com.valrera.android.sdk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }
}
