/*
 * Vertical station directory for the selector drawer, built from a flat list of
 * StationDirectoryElement rows. The rows are an optional header image, a favourites strip or a
 * hint when there are none, a recents strip, and a titled block of all stations. The three station
 * lists are set from outside, and the row list is rebuilt from them whenever RecyclerView asks for
 * the item count; getItemViewType and onBindViewHolder then read that build. Each row's class
 * picks its view type and layout, and strips get a nested StationDirectoryElementAdapter.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StationDirectoryAdapter extends RecyclerView.Adapter<StationDirectoryAdapter.ViewHolder> {

    /**
     * View type codes: getItemViewType maps each element class to one, and onCreateViewHolder
     * picks the layout for it.
     */
    private static final int TYPE_BACKGROUND = 4;
    private static final int TYPE_ELEMENT = 3;
    private static final int TYPE_SECTION = 2;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_RECYCLER = 0;

    private SingleScreenActivity context;
    /**
     * Rows currently displayed, derived from all, fav and rec in getItemCount; adapter positions
     * index into this list.
     */
    private List<StationDirectoryElement> list = new ArrayList<>();

    private List<StationDirectoryInfo> all = new ArrayList<>();
    private List<StationDirectoryInfo> fav = new ArrayList<>();
    private List<StationDirectoryInfo> rec = new ArrayList<>();

    public StationDirectoryAdapter(SingleScreenActivity context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays 0 only for a type outside the five codes, which getItemViewType never returns.
        int resourceId = 0;
        switch (viewType) {
            case TYPE_BACKGROUND:
                resourceId = R.layout.an_station_selector_bg;
                break;
            case TYPE_RECYCLER:
                resourceId = R.layout.an_station_selector_recycler;
                break;
            case TYPE_HEADER:
                resourceId = R.layout.an_station_selector_header;
                break;
            case TYPE_SECTION:
                resourceId = R.layout.an_station_selector_favorite;
                break;
            case TYPE_ELEMENT:
                resourceId = R.layout.an_station_selector_directory_vertical_entry_item;
                break;
        }
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StationDirectoryElement element = list.get(position);
        holder.bind(element);
    }

    @Override
    public int getItemViewType(int position) {
        StationDirectoryElement element = list.get(position);
        // StationDirectoryBg matches none of these checks and falls through to the background
        // type.
        if (element instanceof StationDirectorySection) {
            return TYPE_SECTION;
        } else if (element instanceof StationDirectoryHeader) {
            return TYPE_HEADER;
        } else if (element instanceof StationDirectoryRecycler) {
            return TYPE_RECYCLER;
        } else if (element instanceof StationDirectoryInfo) {
            return TYPE_ELEMENT;
        }
        return TYPE_BACKGROUND;
    }

    @Override
    public int getItemCount() {
        // Rebuilt on every call from the current all, fav and rec lists, so positions match the
        // lists last set.
        list.clear();
        String imgUrl = ApplicationManager.getInstance().appMenuHeaderImageUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            list.add(new StationDirectoryBg(imgUrl));
        }
        if (fav.size() != 0) {
            list.add(new StationDirectoryRecycler(StringsManager.getInstance().getString(R.string.an_directory_favorite), fav, false));
        } else {
            // With no favourites, a hint section takes the strip's place, so that slot is never
            // empty.
            list.add(new StationDirectorySection(StringsManager.getInstance().getString(R.string.an_directory_favorite_info)));
        }
        if (rec.size() != 0) {
            // Only the recents strip shows its separator line.
            list.add(new StationDirectoryRecycler(StringsManager.getInstance().getString(R.string.an_directory_recent), rec, true));
        }
        // Example: with a header image, 2 favourites, no recents and 3 stations, the rows are
        // image, favourites strip, all-stations title and 3 station rows, so the count is 6.
        if (all.size() != 0) {
            list.add(new StationDirectoryHeader(StringsManager.getInstance().getString(R.string.an_directory_all_stations)));
            list.addAll(all);
        }
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TextView text;
        private ImageView image;
        private ImageView fav;
        private View separator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Rows themselves are not clickable; clicks are set on inner views, or in bind for
            // station rows.
            itemView.setClickable(false);
            // Each layout holds only some of these ids, so fields missing from a row's layout are
            // null; bind touches only the ones its element type uses.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler);
            text = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
            fav = (ImageView) itemView.findViewById(R.id.fav);
            separator = itemView.findViewById(R.id.separator);
        }

        public void bind(StationDirectoryElement element) {
            if (text != null) {
                // Text is white on a dark menu background and uses the theme station colour
                // otherwise.
                boolean isDarkColour = Util.isColorDark(ApplicationManager.getInstance().appMenuBackgroundColor());
                if (isDarkColour) {
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(text.getContext().getResources().getColor(R.color.station_txt_color));
                }

            }
            if (element instanceof StationDirectoryBg) {
                GlideManager.getGlide(image.getContext(), element.getText()).into(image);
                String url = ApplicationManager.getInstance().appMenuHeaderTargetUrl();
                // Without a target URL the header image is not clickable; with one, a tap opens it
                // through the activity.
                if (TextUtils.isEmpty(url)) {
                    image.setClickable(false);
                } else {
                    image.setClickable(true);
                    image.setOnClickListener(v -> {
                        context.openView(url);
                    });
                }
            } else if (element instanceof StationDirectoryRecycler) {
                StationDirectoryRecycler e = (StationDirectoryRecycler) element;
                text.setText(e.getText());
                // A new horizontal layout manager and child adapter are made on each bind, so a
                // recycled row always shows its current element's list.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(new StationDirectoryElementAdapter(context, e.getList()));
                if (e.isShowSeparator()) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }
            } else if (element instanceof StationDirectoryHeader || element instanceof StationDirectorySection) {
                text.setText(element.getText());
                if (fav != null) {
                    fav.setColorFilter(ApplicationManager.getInstance().appMenuFavColor());
                }
            } else if (element instanceof StationDirectoryInfo) {
                StationDirectoryInfo info = (StationDirectoryInfo) element;
                if (info != null) {
                    text.setText(info.getName());
                    if (!StringUtil.isStringEmpty(info.getLogo())) {
                        GlideManager.getGlide(image.getContext(), info.getLogo()).into(image);
                    } else {
                        image.setImageResource(R.mipmap.ic_launcher);
                    }
                    text.setTypeface(text.getTypeface(), Typeface.NORMAL);

                    // The heart is tinted with the menu favourite colour and shows filled or
                    // outline by the favourite flag; a tap flips the status in the station store.
                    fav.setColorFilter(ApplicationManager.getInstance().appMenuFavColor());
                    if (info.isFavourite()) {
                        fav.setImageResource(R.drawable.an_favorite_active);
                    } else {
                        fav.setImageResource(R.drawable.an_favorite_black);
                    }
                    fav.setOnClickListener(v -> {
                        RealmStationManager.getInstance().changeFavouriteStatus(info.getId());
                    });

                    itemView.setOnClickListener(v -> {

                        // As in the strips, a different station starts a new SingleScreenActivity
                        // with its id and joins recents, while the last station id just closes the
                        // selector.
                        if (!info.getId().equals(ApplicationManager.getLastStationId())) {
                            context.clean();
                            Intent intent = new Intent(context, SingleScreenActivity.class);
                            intent.putExtra(SingleScreenActivity.KEY_STATION_ID, info.getId());
                            context.startActivity(intent);
                            RealmStationManager.getInstance().addToRecent(info.getId());
                        } else {
                            context.closeStationSelector();
                        }
                    });
                }

            }
        }
    }

    /**
     * Setters only swap the reference; the rows reflect the new list at the next getItemCount.
     */
    public void setAll(List<StationDirectoryInfo> all) {
        this.all = all;
    }

    public void setFav(List<StationDirectoryInfo> fav) {
        this.fav = fav;
    }

    public void setRec(List<StationDirectoryInfo> rec) {
        this.rec = rec;
    }
}
