/*
 * Wraps another RecyclerView adapter and splices full-width header rows into its list, so a grid
 * shows titled groups of the wrapped items. Callers give section starts as indexes in the wrapped
 * adapter, and setSections works out where each header lands in the combined list. Every
 * position-based call asks isSectionHeaderPosition first and then either serves a header or maps
 * the position back to the wrapped adapter. An observer on the wrapped adapter forwards its change
 * events with shifted positions. The span lookup uses the same header check to give each header a
 * whole row.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view type; getItemViewType shifts wrapped view types up by one and onCreateViewHolder
     * shifts them back, so no wrapped type collides with it.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Recomputed from the wrapped adapter's count on each change event; while it is false,
     * getItemCount reports 0, so headers are hidden when there are no items.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private int mTextResourceId;
    private int mTextColor;
    private RecyclerView mRecyclerView;
    private LayoutInflater mLayoutInflater;
    private RecyclerView.Adapter mBaseAdapter;
    private final Context mContext;
    /**
     * Keyed by each header's row in the combined list, so a header check is one lookup and
     * iteration runs in ascending row order.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, int textColor,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mRecyclerView = recyclerView;
        mTextColor = textColor;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                int start = positionToSectionedPosition(positionStart);
                notifyItemRangeChanged(start, positionToSectionedPosition(positionStart + itemCount - 1) - start + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });

        // The RecyclerView must already have a GridLayoutManager set, since this cast and the span
        // lookup depend on it.
        final GridLayoutManager layoutManager = (GridLayoutManager)mRecyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every span, e.g. 4 of 4, so it sits alone on its row; each item
                // takes one cell.
                return (isSectionHeaderPosition(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId, mTextColor);
        }

        // Removes the +1 shift added in getItemViewType before passing the type to the wrapped
        // adapter.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {

        if (isSectionHeaderPosition(position))
            ((SectionViewHolder)sectionViewHolder).title.setText(mSections.get(position).title);
        else
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {

        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {

        mSections.clear();
        // Sorts the caller's array in place by firstPosition; the sort is stable, so sections with
        // equal starts keep their given order and each still gets its own header row.
        Arrays.sort(sections,
                new Comparator<Section>() {
                    @Override
                    public int compare(Section section, Section section1) {
                        return (section.firstPosition == section1.firstPosition
                                ? 0
                                : ((section.firstPosition < section1.firstPosition) ? -1 : 1));
                    }
                });
        int offset = 0;

        // Each earlier header pushes later rows down by one: starts 0 and 3 give headers at rows 0
        // and 4, items 0-2 at rows 1-3 and item 3 at row 5.
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Adds one row for every section starting at or before the wrapped index; with starts 0 and 3,
     * index 3 maps to 3 + 2 = 5.
     */
    public int positionToSectionedPosition(int position) {

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position)
                break;
            ++offset;
        }
        return position + offset;
    }

    /**
     * Subtracts one for every header at or before the combined row, e.g. 5 minus the headers at 0
     * and 4 gives 3; header rows have no wrapped index and return NO_POSITION.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {

        if (isSectionHeaderPosition(sectionedPosition))
            return RecyclerView.NO_POSITION;

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition)
                break;
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {

        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {

        // Header ids count down from Integer.MAX_VALUE by the header's index in the section map;
        // item ids come from the wrapped adapter.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {

        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    /**
     * Header row holder; the title view is looked up by the id given to the outer adapter and is
     * colored once, at creation.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View view, int mTextResourceid, int mTextColor) {

            super(view);
            title = (TextView) view.findViewById(mTextResourceid);
            title.setTextColor(mTextColor);
        }
    }

    public static class Section {

        /**
         * Index in the wrapped adapter of the first item under this header; sectionedPosition is
         * filled in only by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {

            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {

            return title;
        }
    }
}
