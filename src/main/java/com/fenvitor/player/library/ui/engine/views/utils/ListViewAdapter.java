/*
 * Adapts a list of UIComponents to RecyclerView rows, skipping components that are hidden.
 * getItemCount counts the non-hidden entries, and a position is mapped to the n-th non-hidden
 * entry, so the two stay consistent. Each row is a FrameLayout inflated from an_list_view_entry,
 * and binding moves the component's already built view into it. The list is shared with the
 * caller, so changes to the list or to a component's hidden state appear on the next count or
 * bind.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

/**
 * The adapter class for RecycleView
 */
public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {
    private static final String TAG = "ListViewAdapter";
    private List<UIComponent> components;
    private int orientation;

    public ListViewAdapter(List<UIComponent> components, int orientation) {
        this.components = components;
        this.orientation = orientation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for correct layout params but not attached, because
        // RecyclerView attaches rows itself.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.an_list_view_entry, parent, false);

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: horizontal rows fill the list's height and
        // wrap their width, and vertical rows fill the width and wrap their height.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            layoutParams.height = -1;
            layoutParams.width = -2;
        } else { //VERTICAL
            layoutParams.height = -2;
            layoutParams.width = -1;
        }

       ViewHolder viewHolder = new ViewHolder(layout);
        layout.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setComponent(getVisibleComponent(position));
    }

    /**
     * Null entries count as visible, matching getItemCount; for example, with A, hidden B and C,
     * position 1 returns C.
     */
    private UIComponent getVisibleComponent(int position) {
        int index = 0;
        for (UIComponent component : components) {
            if (component != null && component.isHidden()) {
                continue;
            }
            if (index++ == position) {
                return component;
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
    }

    @Override
    public int getItemCount() {
        // Starts from the full size and subtracts one for each hidden component; null entries are
        // still counted.
        int itemCount = components.size();
        for (UIComponent component : components) {
            if (component != null && component.isHidden()) {
                itemCount--;
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout content;
        UIComponent uiComponent;

        public ViewHolder(FrameLayout content) {
            super(content);
            this.content = content;
        }

        public void setComponent(UIComponent uiComponent) {
            Log.d(TAG, "setComponent " + uiComponent.getTYPENAME());
            this.uiComponent = uiComponent;
            // Holders are reused, so the previous component's view is removed before the new one
            // is added.
            this.content.removeAllViews();

            if (uiComponent.getView() != null) {
                // A view may have only one parent, so it is detached from its previous row before
                // addView, which would otherwise throw.
                if (uiComponent.getView().getParent() != null) {
                    ((ViewGroup) uiComponent.getView().getParent()).removeView(uiComponent.getView());
                }
                this.content.addView(uiComponent.getView());
            }

        }
    }
}
