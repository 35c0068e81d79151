/*
 * Feeds the ItemsList item tree to an ExpandableListView: top-level items are groups and their
 * children are the nested rows. Every row uses one entry layout, which getView inflates and styles
 * once and setupItem fills on each bind. setupItem switches between text and image and looks up
 * missing channel or category names. Group rows are remembered weakly by position so
 * onExpansionToggled can find a group's arrow and animate it, while getGroupView resets the
 * arrow's resting angle on every bind. Observers are not tracked, so the item list is treated as
 * fixed once set.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.database.DataSetObserver;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ItemsListAdapter implements ExpandableListAdapter {
    private static final String TAG = ItemsListAdapter.class.getSimpleName();

    /**
     * Rotation angles in degrees for the expand arrow; 180 marks an expanded group.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    private LayoutInflater layoutInflater;
    private List<ItemsList.Item> items;

    /**
     * Last view handed out for each group position, held weakly so the cache never keeps recycled
     * or discarded rows alive.
     */
    private HashMap<Integer, WeakReference<View>> groupViews = new HashMap<>();

    // style attributes
    private int textColor;
    private int textSize;
    private int rowHeight;
    private int groupPadding;
    private int childPadding;

    public ItemsListAdapter(List<ItemsList.Item> items, LayoutInflater layoutInflater, int textColor,
                            int textSize, int rowHeight, int groupPadding, int childPadding) {
        this.items = items;
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.textSize = textSize;
        this.rowHeight = rowHeight;
        this.groupPadding = groupPadding;
        this.childPadding = childPadding;
    }

    // List methods
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ItemsList.Item item = items.get(groupPosition);
        // A null children list counts as zero, which also keeps getChild from being asked about
        // such groups.
        if (item.children == null) {
            return 0;
        } else {
            return item.children.size();
        }
    }

    @Override
    public ItemsList.Item getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ItemsList.Item getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one number, e.g. group 2, child 5 gives 205; with more than
        // 100 children ids repeat, as group 1, child 105 also gives 205.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are declared unstable, so the list does not rely on them to track rows.
        return false;
    }

    /**
     * Styling is the same for every row, so it is applied only when a new view is inflated;
     * recycled views keep it.
     */
    private View getView(View convertView, ViewGroup parent) {
        // lazy load UI elements
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.an_items_list_entry, parent, false);

            // text size, color
            android.widget.TextView textView = (android.widget.TextView) convertView.findViewById(R.id.text);
            textView.setTextColor(textColor);
            // textSize is taken in dp, so 14 stays visually similar across screen densities.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // expand icon
            android.widget.ImageView expandImage = (android.widget.ImageView) convertView.findViewById(R.id.expand);
            expandImage.setColorFilter(textColor);
            // The arrow is a third of the row height with integer division, e.g. a 120 px row
            // gives a 40 px arrow.
            expandImage.getLayoutParams().height = rowHeight / 3;

            // row size
            convertView.getLayoutParams().height = rowHeight;
        }
        return convertView;
    }

    /**
     * Rows are recycled, so every visibility and text this sets must be set again on each bind to
     * clear the previous item's state.
     */
    private void setupItem(View convertView, ItemsList.Item item) {
        Log.d(TAG, "setupItem " + item.type + " " + item.name + " " + item.id);

        android.widget.TextView textView = (android.widget.TextView) convertView.findViewById(R.id.text);
        android.widget.ImageView imageView = (android.widget.ImageView) convertView.findViewById(R.id.image);
        android.widget.ImageView expandImage = (android.widget.ImageView) convertView.findViewById(R.id.expand);
        // Set before the type switch so that when a CHANNEL or CATEGORY lookup below finds
        // nothing, the row shows this value rather than text left from its recycled use.
        textView.setText(item.name);

        // expand icon
        if (item.children == null || item.children.size() == 0) {
            Log.d(TAG, "hide expand");
            expandImage.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "show expand");
            expandImage.setVisibility(View.VISIBLE);
        }

        if (item.type != null) {
            switch (item.type) {
                case TEXT:
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    textView.setText(item.name);
                    break;
                case IMAGE:
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    // load image with glide
                    GlideManager.getGlide(imageView.getContext(), item.url).into(imageView);
                    break;
                case CHANNEL:
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (item.name == null) {
                        // Without a name, the label comes from the channel looked up by id; the
                        // category case below does the same with PressManager.
                        Channel channel = ChannelsManager.getInstance().getChannel(item.id);
                        if (channel != null) {
                            textView.setText(channel.getName());
                        }
                    } else {
                        textView.setText(item.name);
                    }
                    break;
                case CATEGORY:
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (item.name == null) {
                        NewsPostCategory category = PressManager.getInstance().getNewsCategory(item.id);
                        if (category != null) {
                            textView.setText(category.getName());
                        }
                    } else {
                        textView.setText(item.name);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // lazy load UI elements
        View result = getView(convertView, parent);
        // Groups and children share the layout, so the indent is reset on every bind.
        result.setPadding(groupPadding, 0, 0, 0);
        // Overwrites any earlier entry for this position with the view now showing it.
        groupViews.put(groupPosition, new WeakReference<>(result));

        // expand icon
        android.widget.ImageView expandImage = (android.widget.ImageView) result.findViewById(R.id.expand);
        if (expandImage != null) {
            // The arrow's resting angle follows isExpanded on each bind, so rows that were rebuilt
            // or recycled show the correct state without animation.
            if (isExpanded) {
                expandImage.setRotation(ROTATED_POSITION);
            } else {
                expandImage.setRotation(INITIAL_POSITION);
            }
        }

        // item data
        setupItem(result, getGroup(groupPosition));
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // lazy load UI elements
        View result = getView(convertView, parent);
        result.setPadding(childPadding, 0, 0, 0);

        // item data
        setupItem(result, getChild(groupPosition, childPosition));
        return result;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the expand arrow of the view last bound to this group, or null when none was
     * recorded or it has been garbage-collected.
     */
    private android.widget.ImageView getExtendedImage(int groupPosition) {
        WeakReference<View> reference = groupViews.get(groupPosition);
        View expandedView = null;
        if (reference != null) {
            expandedView = reference.get();
        }
        if (expandedView != null) {
            return (android.widget.ImageView) expandedView.findViewById(R.id.expand);
        }
        return null;
    }

    /**
     * Handles the expand/collapse animation done on the fold icon.
     */
    public void onExpansionToggled(final int groupPosition, final boolean toExpanded) {
        // The animation is added on top of the arrow's rotation property, so it expects the row to
        // be rebound with its new state first. For example, when expanding with the arrow already
        // at 180, the offset runs from 180 to 0, shown as 360 down to 180. The arrow thus turns
        // from its old angle to its new one; collapsing mirrors this with -180 to 0 over a resting
        // 0.
        Log.d(TAG, "onExpansionToggled " + toExpanded);

        // animate
        RotateAnimation rotate;
        if (toExpanded) {
            rotate = new RotateAnimation(ROTATED_POSITION, INITIAL_POSITION, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotate = new RotateAnimation(-ROTATED_POSITION, INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // whenever the animation ends adjust the view as per the expanded / collapsed state
                android.widget.ImageView expandImage = getExtendedImage(groupPosition);
                if (expandImage != null) {
                    // Pins the rotation property to the new state once the turn finishes.
                    if (toExpanded) {
                        expandImage.setRotation(ROTATED_POSITION);
                    } else {
                        expandImage.setRotation(INITIAL_POSITION);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }
        });
        // fillAfter keeps the final transform, which is no extra rotation, so nothing jumps once
        // the animation ends.
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        android.widget.ImageView expandImage = getExtendedImage(groupPosition);
        // With no live row for this group nothing animates; the next getGroupView bind still sets
        // the right angle.
        if (expandImage != null) {
            expandImage.startAnimation(rotate);
        }
    }


}
