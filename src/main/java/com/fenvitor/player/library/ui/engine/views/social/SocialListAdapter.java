/*
 * Supplies the item cells for the grouped social grid, each with an image and a name in the given
 * text color. It renders a list handed in by its caller and can insert or remove single entries,
 * reporting each change. A tap does not act directly: the cell posts its item to the shared
 * SocialItemListBus for a subscriber to handle.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

public class SocialListAdapter extends RecyclerView.Adapter<SocialListAdapter.ViewHolder> {

    private static final String TAG = SocialListAdapter.class.getSimpleName();
    private List<SocialItem> items = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private int textColor;
	private int mCurrentItemId = 0;

    public SocialListAdapter(LayoutInflater layoutInflater, int textColor, List<SocialItem> items) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        // Keeps the caller's list itself, so addItem and removeItem change that same list.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

	@Override
	public int getItemCount() {
		return items.size();
	}

    /**
     * The position is an index in this list; notifyItemInserted reports the change to registered
     * observers such as a wrapping sectioned adapter.
     */
    public void addItem(int position, SocialItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private SocialItem item;

        public ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.text);
            name.setTextColor(textColor);
            image = view.findViewById(R.id.image);;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts whatever item bind stored last for this holder.
                    SocialItemListBus.getInstance().post(item);
                }
            });
        }

        public void bind(SocialItem item) {
            Log.d(TAG, "bind " + item.getName());

            if (item.getImage() != null) {
                GlideManager.getGlide(image.getContext(), Util.getEncodedUrl(item.getImage())).into(image);
            } else {
                // Resource id 0 removes a recycled cell's old image when the new item has none.
                image.setImageResource(0);
            }

            name.setText(item.getName());
            this.item = item;
        }
    }
}
