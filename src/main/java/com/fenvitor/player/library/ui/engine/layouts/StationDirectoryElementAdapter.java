/*
 * Strip adapter showing one row per station, with name and logo, for the favourites and recents
 * strips of the directory. The list reference is kept as passed, so its size and order define the
 * strip. Each row's text colour follows the menu background. A tap starts SingleScreenActivity for
 * that station and adds it to recents, or closes the station selector when it is the last station.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.List;

public class StationDirectoryElementAdapter extends RecyclerView.Adapter<StationDirectoryElementAdapter.ViewHolder> {

    private SingleScreenActivity activity;
    private List<StationDirectoryInfo> stations ;


    public StationDirectoryElementAdapter(SingleScreenActivity activity, List<StationDirectoryInfo> stations) {
        this.activity = activity;
        this.stations = stations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.an_station_selector_directory_horizontal_entry_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StationDirectoryInfo station = stations.get(position);
        holder.bindStation(station);
    }


    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole item is the tap target; its listener is set again in bindStation.
            itemView.setClickable(true);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        public void bindStation(StationDirectoryInfo info) {
            // A null entry binds nothing, so a recycled row keeps its previous content and
            // listener.
            if (info != null) {
                name.setText(info.getName());
                // White text on a dark menu background, and the theme station colour on a light
                // one.
                boolean isDarkColour = Util.isColorDark(ApplicationManager.getInstance().appMenuBackgroundColor());
                if (isDarkColour) {
                    name.setTextColor(Color.WHITE);
                } else {
                    name.setTextColor(name.getContext().getResources().getColor(R.color.station_txt_color));
                }
                // An empty logo URL falls back to the launcher icon rather than leaving an old
                // logo on a recycled row.
                if (!StringUtil.isStringEmpty(info.getLogo())) {
                    GlideManager.getGlide(image.getContext(), info.getLogo()).into(image);
                } else {
                    image.setImageResource(R.mipmap.ic_launcher);
                }
                name.setTypeface(name.getTypeface(), Typeface.NORMAL);
                itemView.setOnClickListener(v -> {

                    // The current activity is cleaned up first, the new one gets the station id
                    // under KEY_STATION_ID, and the station is recorded as recent after the
                    // launch.
                    if (!info.getId().equals(ApplicationManager.getLastStationId())) {
                        activity.clean();
                        Intent intent = new Intent(activity, SingleScreenActivity.class);
                        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, info.getId());
                        activity.startActivity(intent);
                        RealmStationManager.getInstance().addToRecent(info.getId());
                    } else {
                        activity.closeStationSelector();
                    }
                });
            }
        }
    }

}
