/*
 * Builds its children once from the content description and shows their views in a horizontally
 * scrolling RecyclerView with start snapping. The adapter hosts each child's own view inside a
 * frame padded by the standard margin. That margin, read in generateView, is also subtracted in
 * getContentWidth, which narrows the width offered to children so that visible_items of them fit
 * the carousel.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.UIParams;

import java.util.List;

/**
 * Horizontal carousel (type carousel) of its content components; visible_items of them fit the width and
 * scrolling snaps to the start of an item.
 */
public class CarouselView extends UIComponent {

    public static final String TYPENAME = "carousel";

    private final List<UIComponent> components;
    private int margin;

    public CarouselView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        components = FrameView.buildContent(this);
    }

    @Override
    protected View generateView() {
        // Until generateView runs, margin is 0, so getContentWidth then returns a width without
        // the margin subtracted.
        margin = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ComponentsAdapter());
        new StartSnapHelper(margin).attachToRecyclerView(recyclerView);
        return recyclerView;
    }

    /**
     * Children are as wide as one visible item.
     */
    @Override
    public int getContentWidth() {
        int width = super.getContentWidth();
        // Defaults to 1.2 items; for example, a width of 1080 px with a 32 px margin gives 1080 /
        // 1.2 - 32 = 868 px per child.
        double visibleItems = getUIAttributeDoubleValue(UIParams.PARAM_VISIBLE_ITEMS, 1.2);
        // A non-positive width or item count returns the width unchanged and avoids dividing by
        // zero or a negative number.
        if (width <= 0 || visibleItems <= 0) {
            return width;
        }
        return (int) (width / visibleItems) - margin;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private class ComponentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            // Wrap content lets the child's own view decide the item size.
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the left side is padded, so each item starts one margin after the end of the
            // previous one.
            frame.setPadding(margin, 0, 0, 0);
            return new RecyclerView.ViewHolder(frame) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Holders are reused, so the frame's previous child is removed before the new one is
            // added.
            frame.removeAllViews();
            View child = components.get(position).getView();
            if (child != null) {
                // A view can have only one parent, and addView throws if the child is still
                // attached elsewhere, for example to a frame from an earlier bind.
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                frame.addView(child);
            }
        }

        @Override
        public int getItemCount() {
            return components.size();
        }
    }
}
