/*
 * Binds a gallery's photos to grid thumbnails and opens a full-screen PhotoDialog when one is
 * tapped. On a tap, the holder collects every photo's image URI in list order, so the dialog's
 * start position equals the tapped adapter position and the dialog can page through the whole
 * gallery. The dialog is shown under the tag "photoDialog", which PhotoListFragment uses to find
 * and dismiss it.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoListViewAdapter extends RecyclerView.Adapter<PhotoListViewAdapter.ViewHolder> {

    private static final String TAG = "PhotoListViewAdapter";

    private LayoutInflater layoutInflater;
    private FragmentManager manager;
    /**
     * The constructor replaces this default with the caller's list, held by reference.
     */
    private List<Photo> items = new ArrayList<>();

    public PhotoListViewAdapter(LayoutInflater layoutInflater, FragmentManager manager, List<Photo> photos) {
        this.layoutInflater = layoutInflater;
        this.items = photos;
        this.manager = manager;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private Photo item;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoDialog pd = new PhotoDialog();

                    List<String> photos = new ArrayList<String>();
                    // URIs are gathered at tap time from the current items in grid order, which
                    // keeps the index passed below pointing at the tapped photo.
                    for(Photo p : items) {
                        photos.add(p.getImage());
                    }

                    pd.setPhotosUri(photos);
                    // getAdapterPosition returns NO_POSITION (-1) if the holder is not bound to an
                    // adapter position when the tap arrives.
                    pd.setCurrentPosition(getAdapterPosition());
                    pd.show(manager, "photoDialog");
                }
            });
        }

        public void bind(Photo photo) {

            if (photo.getImage() != null) {
                GlideManager.getGlide(image.getContext(), photo.getImage()).into(image);
            } else {
                // Resource 0 clears the image, so a recycled cell does not keep showing an earlier
                // photo.
                image.setImageResource(0);
            }
            this.item = photo;
        }
    }

    @Override
    public PhotoListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_photo_list_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoListViewAdapter.ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
