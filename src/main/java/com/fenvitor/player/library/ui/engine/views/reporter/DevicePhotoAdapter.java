package com.fenvitor.player.library.ui.engine.views.reporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Basic image view, clicking an image posts it on the photo picker bus
 */
public class DevicePhotoAdapter extends RecyclerView.Adapter<DevicePhotoAdapter.ViewHolder>
{
    private static final String TAG = "DevicePhotoAdapter";

    private List<Image> photos;

    //We need context to query resolver for thumbs
    private Context context;

    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Every photo occupies a single span.
            return 1;
        }
    };

    // Provide a suitable constructor (depends on the kind of dataset)
    public DevicePhotoAdapter(Context context, List<Image> photos) {
        this.photos = photos;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DevicePhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_device_photo_entry, parent, false);

        DevicePhotoAdapter.ViewHolder vh = new DevicePhotoAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DevicePhotoAdapter.ViewHolder holder, final int position) {

        //get the image object at this position
        final Image image = photos.get(position);

        // The context passed to the constructor is used only to reach the content resolver here.
        ContentResolver cr = context.getContentResolver();

        //query for getting the thumbnail
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr,
                image.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);

        String thumbId = null;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                thumbId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            // The cursor is closed whenever one was returned, whether or not it held a row.
            cursor.close();
        }

        // No cursor or no matching row means no stored thumbnail, so the full image URI is loaded
        // instead.
        if (thumbId == null) {
            //try with prebuilt if not available
            image.setThumbUri(image.getUri());
        }
        else {
            //use the thumbnail found in the media store
            image.setThumbId(Integer.valueOf(thumbId));
            // Builds the thumbnail content URI from its ID, for example ID 42 gives the thumbnails
            // content URI followed by "/42".
            image.setThumbUri(Uri.withAppendedPath(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, ""+image.getThumbId()));
        }

        GlideManager.getGlide(holder.photoView.getContext(), image.getThumbUri()).into(holder.photoView);

        //click handler
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads the list at click time using the position captured when the view was
                // bound.
                PhotoPickerBus.getInstance().post(photos.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView photoView;

        public ViewHolder(View v)
        {
            super(v);
            photoView = (ImageView) v.findViewById(R.id.photo);
        }
    }
}
