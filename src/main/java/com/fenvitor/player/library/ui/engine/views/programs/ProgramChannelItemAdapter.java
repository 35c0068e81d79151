/*
 * Backs a RecyclerView with a flat list of ProgramChannelItem subclasses, using a layout resource
 * id for each item class as the view type. onCreateViewHolder inflates that layout and picks the
 * matching holder, giving every holder except the ad holder the shared params object. Stream
 * podcast and channel cards also get the main-thread handler and fragment manager. Callers replace
 * the whole list with addAll and can append or remove a trailing loading item. One ANAdsPreview is
 * created lazily and shared by every ad holder, and onDestroy cleans it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ProgramChannelView Adapter; It supports Headers, regular items and the footer progress bar
 *
 */
public class ProgramChannelItemAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ProgramChannelItemAdapter";

    // parameter object, with all the logic needed
    private ProgramChannelViewParams programChannelViewParams;

    // Adapter data list
    private List<ProgramChannelItem> itemList = new ArrayList<>();

    // main UI handler
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    // FragmentManager passed on to the item holders
    private FragmentManager fragmentManager;

    // The adapter requires its own instance, which is cleaned in onDestroy
    private ANAdsPreview anAdsPreview;

    public ProgramChannelItemAdapter(FragmentManager fragmentManager, ProgramChannelViewParams programChannelViewParams) {
        this.programChannelViewParams = programChannelViewParams;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemViewType(int position) {


        // Classes are tested in this order and the first match decides. A StreamItem is split by
        // its stream's live flag, so a live stream gets the live card and any other stream the
        // plain stream card.
        ProgramChannelItem item = itemList.get(position);
        if (item instanceof StreamHeaderItem)
            return R.layout.an_program_channel_item_header;
        else if (item instanceof StreamItem && ((StreamItem) item).getStream().getLive())
            return R.layout.an_program_channel_live_stream_card;
        else if (item instanceof StreamItem && !((StreamItem) item).getStream().getLive())
            return R.layout.an_program_channel_stream_card;
        else if (item instanceof ProgramChannelHeader)
            return R.layout.an_program_channel_view_header;
        else if (item instanceof LoadingItem)
            return R.layout.item_progress;
        else if (item instanceof ChannelItem)
            return R.layout.an_program_channel_card;
        else if (item instanceof AdItem)
            return R.layout.an_program_channel_ad;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the layout id chosen by getItemViewType, so it is inflated directly before
        // the holder is picked.
        View v = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.an_program_channel_live_stream_card)
            return new StreamLiveItemHolder(programChannelViewParams, v);
        else if (viewType == R.layout.an_program_channel_stream_card)
            return new StreamItemPodcastHolder(programChannelViewParams, v, uiHandler, fragmentManager);
        else if (viewType == R.layout.an_program_channel_item_header)
            return new HeaderItemHolder(programChannelViewParams, v);
        else if (viewType == R.layout.an_program_channel_view_header)
            return new ChannelHeaderHolder(programChannelViewParams, v);
        else if (viewType == R.layout.item_progress)
            return new LoadingVH(programChannelViewParams, v);
        else if (viewType == R.layout.an_program_channel_card)
            return new ChannelItemHolder(programChannelViewParams, v, uiHandler, fragmentManager);
        else if (viewType == R.layout.an_program_channel_ad) {
            // Ad attributes come from the params' ad view id, the ads manager's unit id for the
            // program list placement and the main tab position. The activity is taken by casting
            // the parent's context, so the list must live in an AppCompatActivity.
            if (anAdsPreview == null) {
                // init only if it is needed
                UIObject adsObject = new UIObject("ads_preview", null);
                adsObject.addAttribute(new UIAttribute("ad_unit", programChannelViewParams.getAdViewId()));
                adsObject.addAttribute(new UIAttribute("ad_unit_id", AdsManager.getInstance().getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum.PROGRAM_LIST)));
                adsObject.addAttribute(new UIAttribute("tab_position", programChannelViewParams.getMainTabPosition()));
                anAdsPreview = new ANAdsPreview((AppCompatActivity) parent.getContext(), null, fragmentManager, adsObject, null);

            }
            // Runs on every ad holder creation; on the first one the view may have no parent yet.
            removeParentForUIComponent(anAdsPreview);
            return new ProgramAdHolder(anAdsPreview, v);
        }

        return null;
    }

    private void removeParentForUIComponent(UIComponent anAdsPreview) {
        // Android throws if a view that still has a parent is added to another ViewGroup; the null
        // check on getView() covers a preview whose view does not exist yet.
        if (anAdsPreview.getView() != null &&
                anAdsPreview.getView().getParent() != null){
            // remove view from previous parent (if exists), as the same ads preview instance is reused
            ((ViewGroup)anAdsPreview.getView().getParent()).removeView(anAdsPreview.getView());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item at the position is cast to the type each holder class expects; ad and loading
        // holders get no bind call.
        ProgramChannelItem item = itemList.get(position);
        if (holder instanceof StreamLiveItemHolder)
            ((StreamLiveItemHolder) holder).bind((StreamItem) item);
        if (holder instanceof StreamItemPodcastHolder)
            ((StreamItemPodcastHolder) holder).bind((StreamItem) item);
        if (holder instanceof HeaderItemHolder)
            ((HeaderItemHolder) holder).bind((StreamHeaderItem) item);
        if (holder instanceof ChannelHeaderHolder)
            ((ChannelHeaderHolder) holder).bind((ProgramChannelHeader) item);
        if (holder instanceof ChannelItemHolder)
            ((ChannelItemHolder) holder).bind((ChannelItem) item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Holders that own per-item state release it when scrolled off; header, loading and ad
        // holders are not cleaned here.
        if (holder instanceof StreamItemPodcastHolder) {
            ((StreamItemPodcastHolder) holder).clean();
        }
        else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).clean();
        }

        else if (holder instanceof StreamLiveItemHolder) {
            ((StreamLiveItemHolder) holder).clean();
        }
        else if (holder instanceof ChannelItemHolder) {
            ((ChannelItemHolder) holder).clean();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Replaces the whole list, ad items included, and redraws every row; the adapter copies the
     * elements into its own list, so later changes to the argument's list are not shown.
     */
    public void addAll(List<ProgramChannelItem> moveResults) {
        itemList.clear();
        itemList.addAll(moveResults);
        notifyDataSetChanged();
    }

    private void clearItems() {
        // Removes every item except ads through the iterator, which avoids a
        // ConcurrentModificationException while looping.
        for (Iterator<ProgramChannelItem> iterator = itemList.iterator(); iterator.hasNext(); ) {
            ProgramChannelItem item = iterator.next();
            if (!(item instanceof AdItem))
                iterator.remove();
        }
    }

    public void addLoadingFooter() {
        // Appended last so removeLoadingFooter finds it at the end; notifying only the inserted
        // position keeps other rows from rebinding.
        itemList.add(new LoadingItem());

        notifyItemInserted(itemList.size() - 1);
    }

    public void removeLoadingFooter() {
        // Only the last item is checked; it is removed only if it is a LoadingItem. The list must
        // not be empty, since position -1 makes get throw IndexOutOfBoundsException.
        int position = itemList.size() - 1;
        ProgramChannelItem item = getItem(position);

        if (item != null && item instanceof LoadingItem) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private ProgramChannelItem getItem(int position) {
        return itemList.get(position);
    }

    protected void onDestroy() {
        // Only the shared ads preview is cleaned here; the other holders clean themselves as they
        // are recycled.
        if (anAdsPreview != null) {
            anAdsPreview.clean();
        }
    }

}
