/*
 * Lists every station of the current application in a RecyclerView, taking the station list from
 * ApplicationManager once at construction. The selector mode chosen by the caller fixes a single
 * row layout for all items, left-menu or top-menu. Each row shows the station logo or a fallback
 * icon, bolds the station whose id matches the one given, and on tap either opens that station in
 * a new SingleScreenActivity or closes the selector.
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
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

/**
 * Provide views to RecyclerView with data from Application Manager
 */
public class StationSelectorAdapter extends RecyclerView.Adapter<StationSelectorAdapter.ViewHolder> {


    private SingleScreenActivity activity;
    private String stationId;
    private List<Station> stations;
    private Application.StationSelectorEnum selector;

    private LayoutInflater layoutInflater;


    public StationSelectorAdapter(SingleScreenActivity activity, String stationId, Application.StationSelectorEnum selector) {
        this.stationId = stationId;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        // Needs the application to be loaded already; getItemCount and binding read this list
        // without querying again.
        stations = ApplicationManager.getInstance().getApplication().getStations();
        this.selector = selector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        // The item view type is ignored; every row uses the layout of the selector mode.
        switch (selector) {
            case LEFTMENU:
                layout = R.layout.an_station_selector_left_station_entry;
                break;
            case TOPMENU:
                layout = R.layout.an_station_selector_top_station_entry;
                break;
        }

        return new ViewHolder(layoutInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindStation(stations.get(position));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }


    /**
     * Holder for a station selector entry
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.text);
        }

        public void bindStation(final Station station) {
            // A null entry is skipped, leaving the holder's views unchanged.
            if (station != null) {

                name.setText(station.getName());
                // Falls back to the launcher icon when images are missing or the logo is empty, so
                // a recycled row never keeps another station's logo.
                if (station.getImages() != null &&
                        !StringUtil.isStringEmpty(station.getImages().getLogo())) {
                    GlideManager.getGlide(image.getContext(), station.getImages().getLogo()).into(image);
                } else {
                    image.setImageResource(R.mipmap.ic_launcher);
                }

                // Needs a non-null station id; the explicit normal-style branch undoes bold
                // carried over from a recycled row.
                if (station.getId().equals(stationId)) {
                    name.setTypeface(name.getTypeface(), Typeface.BOLD);

                } else {
                    name.setTypeface(Typeface.create(name.getTypeface(), Typeface.NORMAL));
                }

                itemView.setOnClickListener(view -> {
                    // Uses the last station id from ApplicationManager: a different station cleans
                    // the activity before starting it anew, while the current one only closes the
                    // selector.
                    if (!station.getId().equals(ApplicationManager.getLastStationId())) {
                        activity.clean();
                        Intent i = new Intent(activity, SingleScreenActivity.class);
                        i.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
                        activity.startActivity(i);
                    } else {
                        activity.closeStationSelector();
                    }
                });
            }
        }
    }


}
