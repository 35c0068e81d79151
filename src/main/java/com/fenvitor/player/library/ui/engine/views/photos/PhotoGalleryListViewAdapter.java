/*
 * Binds a list of PhotoGallery records to grid cells that show name, formatted date and cover
 * image. onBindViewHolder hands each position's gallery to ViewHolder.bind, which fills the cell
 * and remembers the gallery. A cell tap posts that remembered gallery on PhotoGalleryListBus,
 * where PhotoGalleryListView picks it up. The list passed in is held by reference, so its current
 * size drives getItemCount.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryListViewAdapter extends RecyclerView.Adapter<PhotoGalleryListViewAdapter.ViewHolder> {

    private static final String TAG = "PhotoGalleryListViewAdapter";

    private LayoutInflater layoutInflater;
    /**
     * The constructor overwrites this default with the caller's list.
     */
    private List<PhotoGallery> items = new ArrayList<>();

    public PhotoGalleryListViewAdapter(LayoutInflater layoutInflater, List<PhotoGallery> photoGalleryList) {
        this.layoutInflater = layoutInflater;
        this.items = photoGalleryList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView image;
        private TextView date;
        /**
         * Gallery most recently bound to this holder; the click listener reads it at tap time, so
         * a recycled holder posts whatever it currently shows.
         */
        private PhotoGallery item;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.text);
            image = (ImageView)itemView.findViewById(R.id.image);
            date = (TextView)itemView.findViewById(R.id.date);

            // The listener is attached once per holder and survives rebinding, which is why it
            // reads item instead of capturing a gallery.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoGalleryListBus.getInstance().post(item);
                }
            });
        }

        public void bind(PhotoGallery photoGallery) {
            text.setText(photoGallery.getName());

            if (photoGallery.getDate() != null) {
                // Formats as a two-digit day, abbreviated month name and four-digit year in the
                // default locale.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                String formattedDate = format.format(photoGallery.getDate());
                date.setText(formattedDate);
            }

            // Both branches start an image load, so a recycled cell always gets either the cover
            // or the bundled default preview drawable.
            if (photoGallery.getImage() != null) {
                GlideManager.getGlide(image.getContext(), photoGallery.getImage()).into(image);
            } else {
                GlideManager.getGlide(image.getContext(), R.drawable.photo_gallery_preview_default_image).into(image);
            }
            this.item = photoGallery;
        }
    }

    @Override
    public PhotoGalleryListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_photo_galllery_list_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoGalleryListViewAdapter.ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
