/*
 * Feeds a RecyclerView a mixed list of section headers and station entries: getItemViewType maps
 * each element to one of two types, onCreateViewHolder picks the matching layout, and one
 * ViewHolder class binds both. Every row shows its name; only StationSectionInfo rows get an
 * indent, an image, bold marking for the current station and a click handler that either switches
 * station or closes the selector.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.util.List;

public class StationSectionSelectorAdapter extends RecyclerView.Adapter<StationSectionSelectorAdapter.ViewHolder> {

    /**
     * View-type codes; any element that is not a StationSectionInfo is treated as a header.
     */
    private static final int TYPE_ELEMENT = 0;
    private static final int TYPE_HEADER = 1;

    private SingleScreenActivity activity;
    private String stationId;
    private List<StationSectionElement> elements;

    /**
     * stationId marks which entry is drawn bold; elements is used as given, with adapter positions
     * indexing it directly.
     */
    public StationSectionSelectorAdapter(SingleScreenActivity activity, String stationId,
                                         List<StationSectionElement> elements) {
        this.activity = activity;
        this.elements = elements;
        this.stationId = stationId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        switch (viewType) {
            case TYPE_ELEMENT:
                layout = R.layout.an_station_selector_left_station_entry;
                break;
            case TYPE_HEADER:
                layout = R.layout.an_station_section_header;
                break;
        }


        return new ViewHolder(LayoutInflater.from(activity)
                .inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindElement(elements.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        StationSectionElement element = elements.get(position);
        // Example: a list of header, info, info yields types 1, 0, 0, so headers and entries never
        // share recycled holders.
        if (element instanceof StationSectionInfo) {
            return TYPE_ELEMENT;
        }
        return TYPE_HEADER;
    }


    @Override
    public int getItemCount() {
        return elements.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            // Both lookups run for headers too; only name is used when binding a header.
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.text);
        }

        public void bindElement(StationSectionElement element) {
            name.setText(element.getName());
            if (element instanceof StationSectionInfo) {
                int px = itemView.getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.an_padding_double);

                // Sets only the left padding to the double padding dimension, clearing the other
                // three sides.
                itemView.setPadding(px, 0, 0, 0);
                final StationSectionInfo info = (StationSectionInfo) element;
                // A null image falls back to the launcher icon, which also replaces a picture left
                // in a recycled holder.
                if (info.getImage() != null) {
                    GlideManager.getGlide(image.getContext(), info.getImage()).into(image);
                } else {
                    image.setImageResource(R.mipmap.ic_launcher);
                }

                // Recycled holders may still be bold from an earlier row, so the other branch sets
                // the normal style explicitly.
                if (info.getId().equals(stationId)) {
                    name.setTypeface(name.getTypeface(), Typeface.BOLD);
                } else {
                    name.setTypeface(Typeface.create(name.getTypeface(), Typeface.NORMAL));
                }

                itemView.setOnClickListener(view -> {
                    // Compares with the last station id from ApplicationManager, not the stationId
                    // used for bolding; a different id cleans up the activity and starts a new one
                    // for that station, otherwise the selector just closes.
                    if (!info.getId().equals(ApplicationManager.getLastStationId())) {
                        activity.clean();
                        Intent i = new Intent(activity, SingleScreenActivity.class);
                        i.putExtra(SingleScreenActivity.KEY_STATION_ID, info.getId());
                        activity.startActivity(i);
                    } else {
                        activity.closeStationSelector();
                    }
                });
            }
        }
    }


}
