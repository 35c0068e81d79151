/*
 * Adapts a fixed list of already built UI components to a RecyclerView, one row per component.
 * Each row is a FrameLayout inflated from the list entry layout. Binding detaches the component's
 * view from any earlier parent and places it in the row. Recycling a row cleans the component it
 * held and drops the holder's reference to it.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

public class PressCategoryViewListAdapter extends RecyclerView.Adapter<PressCategoryViewListAdapter.ViewHolder> {
    private static final String TAG = PressCategoryViewListAdapter.class.getSimpleName();

    private List<UIObject> rowObjects;
    private List<UIComponent> components;

    public PressCategoryViewListAdapter(List<UIComponent> components) {
        // The list is kept by reference, so the item count follows it, and the adapter must be
        // notified of changes.
        this.components = components;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        FrameLayout view = (FrameLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_list_view_entry, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        UIComponent component = components.get(position);
        holder.setComponent(component);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
        // Only the holder's link is cleared; the component itself stays in the list and is cleaned
        // before the row is reused.
        if (holder.uiComponent != null) {
            holder.uiComponent.clean();
            holder.uiComponent = null;
        }
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the default single view type.
        return super.getItemViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout content;

        /**
         * Component currently shown by this row; set on bind and cleared on recycle.
         */
        UIComponent uiComponent;

        public ViewHolder(FrameLayout v) {
            super(v);
            content = v;
        }

        public void setComponent(UIComponent component) {
            Log.d(TAG, "setComponent " + component.getTYPENAME());
            uiComponent = component;
            // Removes whatever an earlier bind left in the row before the new view is added.
            content.removeAllViews();
            // A component without a view leaves the row empty.
            if (component.getView() != null) {
                // A view can have only one parent, so it is taken out of its old row or container
                // first; otherwise addView would throw IllegalStateException.
                if (component.getView().getParent() != null) {
                    ViewGroup parent = (ViewGroup) component.getView().getParent();
                    parent.removeView(component.getView());
                }

                content.addView(component.getView());
            }
        }
    }
}
