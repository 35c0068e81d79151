/*
 * Renders SettingsItem rows in a RecyclerView and turns user input into bus events. Each bind sets
 * the icon, switch, arrow, texts and indent from the item, then attaches click, long-click and
 * switch listeners that post the item to SettingsEventBus or SettingsLongClickEventBus, where
 * screens such as ApplicationSettingsView pick it up. onViewRecycled hides the optional views and
 * cleans the bound item, so the next bind starts from a hidden state.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {

    private List<SettingsItem> settingsItems;

    public SettingsItemAdapter(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setSettingsItems(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.an_settings_list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final SettingsItem item = settingsItems.get(i);
        viewHolder.settingsItem = item;

        // An image resource of 0 means none; an image URI is loaded with Glide after any resource,
        // and a row with neither hides its icon.
        if (item.getImageRes() != 0) {
            viewHolder.icon.setImageResource(item.getImageRes());
            viewHolder.icon.setVisibility(View.VISIBLE);
        }

        if(item.getImageUri() != null) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            GlideManager.getGlide(viewHolder.icon.getContext(), item.getImageUri()).into(viewHolder.icon);
        }

        if(item.getImageRes() == 0 && item.getImageUri() == null){
            viewHolder.icon.setVisibility(View.GONE);
        }

        // The old listener is cleared before setCheckedImmediately, so applying the saved state
        // does not run the previous item's listener and post an event; the listener for the new
        // item is attached at the end of the bind.
        if(item.getType() == SettingsItem.Type.SWITCH) {
            viewHolder.switchButton.setVisibility(View.VISIBLE);
            viewHolder.switchButton.setOnCheckedChangeListener(null);
            viewHolder.switchButton.setCheckedImmediately(item.isState());
            viewHolder.switchButton.setEnabled(item.isEnabled());
            viewHolder.switchButton.setClickable(item.isEnabled());

            // Switch rows hide the secondary text and arrow here, but the checks below make the
            // final decision for both.
            viewHolder.secondaryText.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.GONE);
        } else {
            // Show navigate arrow
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        // This check runs last for the arrow, so isHideArrow alone decides whether it is visible,
        // for every row type.
        if(item.isHideArrow()) {
            viewHolder.arrow.setVisibility(View.GONE);
        } else {
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        viewHolder.primaryText.setText(item.getPrimaryText());

        // Secondary text is shown only when it is non-empty, and this overrides the switch branch
        // above.
        if (!TextUtils.isEmpty(item.getSecondaryText())) {
            viewHolder.secondaryText.setVisibility(View.VISIBLE);
            viewHolder.secondaryText.setText(item.getSecondaryText());
        } else {
            viewHolder.secondaryText.setVisibility(View.GONE);
        }

        // Secondary rows get a left indent; the else branch resets the padding so a reused holder
        // does not keep the indent.
        if (item.isSecondary()) {
            viewHolder.itemView.setPadding(viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.an_notification_subtopic_padding), 0, 0, 0);
        } else {
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        }
        // The listeners capture the item from this bind, so each rebind replaces them with
        // listeners for the new item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a switch row, toggle fires the checked listener, which stores the new state
                // and posts the item, and then the click posts the item as well.
                if (item.getType() == SettingsItem.Type.SWITCH) {
                    // toggle the switch
                    viewHolder.switchButton.toggle();
                }
                SettingsEventBus.getInstance().post(item);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SettingsLongClickEventBus.getInstance().post(item);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new checked state is copied into the item before posting, so subscribers
                // read the updated isState.
                item.setState(isChecked);
                SettingsEventBus.getInstance().post(item);
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Bind only ever makes the switch visible, so hiding it here keeps a non-switch row from
        // showing a switch left by an earlier item.
        holder.icon.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.secondaryText.setVisibility(View.GONE);
        holder.settingsItem.clean();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return settingsItems.size();
    }

    /**
     * settingsItem is the item from the last bind, kept so that onViewRecycled can clean it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        SettingsItem settingsItem;
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        SwitchButton switchButton;
        View arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            primaryText = itemView.findViewById(R.id.primary_text);
            secondaryText = itemView.findViewById(R.id.secondary_text);
            switchButton = itemView.findViewById(R.id.switch_btn);

            arrow = itemView.findViewById(R.id.browse_icon);
        }
    }
}
