/*
 * Feeds a list of ChatComment objects into a RecyclerView, one ChatItemView per row. setComments
 * swaps in a new list and redraws every row. Each ViewHolder remembers the comment it last bound,
 * so a tap on a row reports that comment to the single listener if one is set.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.ArrayList;
import java.util.List;

public class ChatListViewAdapter extends RecyclerView.Adapter<ChatListViewAdapter.ViewHolder> {

    private static final String TAG = "ChatListViewAdapter";
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ChatComment item);
    }

    /**
     * Starts empty so getItemCount returns 0 before the first setComments; setComments then keeps
     * the caller's list reference and reads it in place.
     */
    private List<ChatComment> items = new ArrayList<>();

    public void setComments(List<ChatComment> comments) {
        this.items = comments;
        // Full redraw, with no per-item change tracking.
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ChatItemView chatItem;
        private ChatComment chatComment;

        public ViewHolder(ChatItemView chatItem) {
            super(chatItem);
            this.chatItem = chatItem;
            // The listener is read at click time, so one set after this holder was created still
            // receives taps.
            this.chatItem.setOnClickListener((view) -> {
                if (listener != null){
                    listener.onItemClick(chatComment);
                }
            });
        }

        public void bind(ChatComment chatComment) {
            this.chatItem.setChatItem(chatComment);
            // Stored on each bind because holders are reused for different positions.
            this.chatComment = chatComment;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new ChatItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
