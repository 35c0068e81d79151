/*
 * List adapter for station search in which a Filter over a fixed source list fills the adapter
 * with stations whose names contain the typed text. Each row shows a name and logo. Tapping a row
 * opens a new SingleScreenActivity for that station and records it as recent, or closes the
 * selector if it is already the last station.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

public class SearchStationAdaptor extends ArrayAdapter<Station> {

    private SingleScreenActivity context;
    /**
     * Unfiltered source list that is never shown directly; it is handed to the filter as the base
     * every search runs against.
     */
    private List<Station> stations;
    private Filter filter;
    public SearchStationAdaptor(@NonNull SingleScreenActivity context, int resource, List<Station> stationses) {
        // The list is not passed to ArrayAdapter, so the adapter starts empty and getItem only
        // sees what publishResults has added.
        super(context, resource);
        this.context = context;
        stations = stationses ;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflate only when there is no recycled row; a reused row has its text, image and
            // listener overwritten below.
            view = LayoutInflater.from(context).inflate(R.layout.an_station_selector_left_station_entry, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.text);
        Station station = getItem(position);
        view.setTag(station);
        textView.setText(station.getName());
        // Missing images or an empty logo URL fall back to the launcher icon, replacing any logo
        // left on a recycled row.
        if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getLogo())) {
            GlideManager.getGlide(imageView.getContext(), station.getImages().getLogo()).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

        view.setOnClickListener(v -> {

            // A station other than the last one starts a fresh activity carrying its id and is
            // added to recents; picking the current one only closes the selector.
            if (!station.getId().equals(ApplicationManager.getLastStationId())) {
                context.clean();
                Intent intent = new Intent(context, SingleScreenActivity.class);
                intent.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
                context.startActivity(intent);
                RealmStationManager.getInstance().addToRecent(station.getId());
            } else {
                context.closeStationSelector();
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new StationFilter(stations, this);
        }
        return this.filter;
    }

    class StationFilter extends Filter {
        private List<Station> baseList = new ArrayList<>();
        private ArrayAdapter<Station> adapter;

        public StationFilter(List<Station> aList, ArrayAdapter<Station> adapter) {
            this.baseList = aList;
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread; an empty query returns a copy of the base list, so the
            // source list itself is never handed out.
            final List<Station> list = new ArrayList<>(baseList);
            final FilterResults results = new FilterResults();
            final String filterString = constraint.toString().toLowerCase();

            if (filterString == null || filterString.length() == 0) {
                results.values = list;
                results.count = list.size();
                return results;
            }
            final List<Station> nlist = new ArrayList<>();
            for (Station station : baseList) {
                // Case-insensitive substring match on the name: the query "fm" keeps "Jazz FM" and
                // "Fm Rock" but drops "Radio One".
                if (station.getName().toLowerCase().contains(filterString)) {
                    nlist.add(station);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; clearing first means a search with no matches leaves the
            // list empty.
            adapter.clear();
            if (results.count > 0) {
                for (Station station : (List<Station>) results.values) {
                    adapter.add(station);
                }
            }
        }
    }
}
