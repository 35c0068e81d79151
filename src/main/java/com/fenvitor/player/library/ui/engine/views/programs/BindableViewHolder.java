package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that binds one data item (a stream or a channel) to its view.
 */
public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
