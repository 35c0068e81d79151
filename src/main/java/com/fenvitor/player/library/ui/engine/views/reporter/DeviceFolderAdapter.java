package com.fenvitor.player.library.ui.engine.views.reporter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to show folders from the device photo library, a click on the more item will spawn the list
 */
public class DeviceFolderAdapter extends RecyclerView.Adapter<DeviceFolderAdapter.ViewHolder>
{
    private List<Album> albums;

    private final int ITEM_PICTURE = 1;
    private final int ITEM_FOLDER  = 2;
    private final int ITEM_MORE    = 3;

    //very specific case, how many mini images we show in the folder list
    private final int MAX_THUMBS = 6;

    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Headers take 3 spans and pictures take 1, so in a 3-span grid a header fills a row
            // and six thumbs fill two rows.
            return (getItemViewType(position) == ITEM_PICTURE || getItemViewType(position) == ITEM_MORE) ? 1 : 3;
        }
    };

    // Provide a suitable constructor (depends on the kind of dataset)
    public DeviceFolderAdapter(List<Album> albums) {
        this.albums = albums;
    }

    //hold the pictures and the folders too
    private Map<Integer, Object> positionMap = new HashMap<Integer, Object>();

    // Create new views (invoked by the layout manager)
    @Override
    public DeviceFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View v;
        if(viewType == ITEM_FOLDER)
            v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_device_album_title, parent, false);
        else if(viewType == ITEM_PICTURE)
            v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_device_photo_entry, parent, false);
        else
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.an_device_photo_more, parent, false);


        DeviceFolderAdapter.ViewHolder vh = new DeviceFolderAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DeviceFolderAdapter.ViewHolder holder, final int position)
    {
        final int viewType = getItemViewType(position);

        if (viewType==ITEM_PICTURE) {
            GlideManager.getGlide(holder.photoView.getContext(),
                    ( (Image)positionMap.get(position)).getThumbUri()).into(holder.photoView);
        }
        else if (viewType==ITEM_FOLDER) {
            holder.albumTitle.setText( ( (Album)positionMap.get(position)).getName());
        }
        else {
            GlideManager.getGlide(holder.photoView.getContext(),
                    ( (Image)positionMap.get(position)).getThumbUri()).into(holder.photoView);

            holder.pictureCount.setText(Integer.toString( ( (Image)positionMap.get(position)).getMoreCount() ) );
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folder headers get a listener but do nothing on click.
                if (viewType==ITEM_PICTURE)
                    PhotoPickerBus.getInstance().post(positionMap.get(position));

                else if (viewType==ITEM_MORE)
                {
                    //post the whole album so all the photos from that folder get displayed
                    PhotoPickerBus.getInstance().post( ((Image)positionMap.get(position)).getAlbum());
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // The position map is rebuilt on every call, and getItemViewType and onBindViewHolder only
        // read it. They show stale data until getItemCount runs after albums change.
        positionMap.clear();
        int itemCount = 0;
        // Each album takes 1 + min(size, 6) positions. With 8 images, the header is at 0 and
        // thumbs at 1 to 6, with the thumb at 6 marked "2 more". The next header is at 7.
        for (Album album: albums) {

            //add the folder name as header
            positionMap.put(itemCount, album);

            //add its photos
            int visibleThumbs = Math.min(album.getImages().size(), MAX_THUMBS);
            for (int i=0; i<visibleThumbs; i++) {
                // Pre-increment keeps the header at the current slot and leaves itemCount on the
                // last thumb placed.
                positionMap.put(++itemCount, album.getImages().get(i) );
            }

            //in case we have more images than the ones we show above
            //this is the last displayed, an image with more button on top
            if (album.getImages().size() > visibleThumbs)
            {
                //get last in previous itemCount iterations
                Image image = (Image) positionMap.get(itemCount);
                // The count is stored on the Image itself, and getItemViewType reads it to pick
                // ITEM_MORE.
                image.setMoreCount( album.getImages().size() - visibleThumbs);
            }

            // Steps past the last thumb, or past the header of an empty album, to the next header
            // slot.
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        //retrurns one type or another, folder or image
        if (positionMap.get(position) instanceof  Image) {

            //last image has more button on
            if ( ( (Image)positionMap.get(position)).getMoreCount() >0 )
                return ITEM_MORE;

            return ITEM_PICTURE;
        }

        return ITEM_FOLDER;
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

        public TextView albumTitle;

        public TextView pictureCount;

        public ViewHolder(View v)
        {
            super(v);
            photoView = (ImageView) v.findViewById(R.id.photo);

            albumTitle = (TextView) v.findViewById(R.id.album_name);

            pictureCount = (TextView) v.findViewById(R.id.picture_count);
        }
    }
}
