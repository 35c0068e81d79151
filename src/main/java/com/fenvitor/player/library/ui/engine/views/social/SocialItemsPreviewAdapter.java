/*
 * Feeds a flat list of social items into a RecyclerView for the preview strip, each cell showing
 * an image and a name. setItems replaces the contents and redraws everything, and the orientation
 * given at construction picks the cell layout. Each holder sizes its cell to a fifth of the screen
 * width. When tapped, a cell runs the social action for its current item through the owning
 * SocialPreview and that preview's station.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

public class SocialItemsPreviewAdapter extends RecyclerView.Adapter<SocialItemsPreviewAdapter.ViewHolder> {

    private int orientation;
    private static final String TAG = SocialItemsPreviewAdapter.class.getSimpleName();
    /**
     * setItems copies the given list into this one rather than keeping the caller's list.
     */
    private List<SocialItem> items = new ArrayList<SocialItem>();
    private LayoutInflater layoutInflater;
    private SocialPreview socialPreview;
    private Integer textColor;

    public SocialItemsPreviewAdapter(LayoutInflater layoutInflater, int textColor, int orientation, SocialPreview socialPreview) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.socialPreview = socialPreview;
        this.orientation = orientation;

    }

    public void setItems(List<SocialItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        // A vertical orientation uses the an_social_item layout; any other value gets the default
        // cell layout.
        if(orientation == LinearLayoutManager.VERTICAL) {
            return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item, parent, false));
        } else {
            return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item_default, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "size=" + items.size());
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView text;
        private SocialItem item;

        public ViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            text = view.findViewById(R.id.text);
            text.setTextColor(textColor);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
            // Cell width is a fifth of the screen width in pixels, integer-divided, e.g. 1080 px
            // gives 216 px; the inflated view must already carry layout params.
            int width = displaymetrics.widthPixels;
            width = width / 5;
            view.getLayoutParams().width = width;
            // The listener reads the item field at tap time, so it acts on whatever bind stored
            // last; a tap before any bind passes null.
            view.setOnClickListener(v -> Actions.executeSocialAction(socialPreview, item, StationManager.getInstance().getStation(socialPreview.getStationId())));
        }

        public void bind(SocialItem item) {
            Log.d(TAG, "bind " + item.getName());

            if (item.getImage() != null) {
                GlideManager.getGlide(image.getContext(), Util.getEncodedUrl(item.getImage())).into(image);
            } else {
                // Resource id 0 clears the image, so a recycled cell does not keep the previous
                // item's picture.
                image.setImageResource(0);
            }

            text.setText(item.getName());
            this.item = item;
        }
    }
}
