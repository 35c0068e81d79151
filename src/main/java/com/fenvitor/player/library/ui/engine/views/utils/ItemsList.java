/*
 * Builds a styled, two-level expandable list from the items attribute and turns taps on its rows
 * into navigation. The constructor reads style values with defaults and converts each item
 * description into an Item, recursing through children. generateView hands the items and styles to
 * ItemsListAdapter and sends both group and child clicks to onItemClicked, which chooses what to
 * open from the item's type. When no items attribute exists, the component yields no view.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemsList extends UIComponent {
    public static final String TYPENAME = "items_list";

    private ExpandableListView expandableList;
    /**
     * Null when the items attribute is absent; generateView then returns no view.
     */
    private List<Item> items;

    // style attributes
    private int textColor;
    /**
     * Applied by the adapter in dp units, 14 by default.
     */
    private int textSize;
    /**
     * Pixel values: rows default to 40dp high, and children are indented 40dp while groups start
     * flush.
     */
    private int rowHeight;
    private int groupPadding;
    private int childPadding;

    public enum ItemType {
        TEXT, CATEGORY, CHANNEL, IMAGE
    }

    /**
     * One row of the list; its children become the expandable rows under a group, and deeper
     * levels are built but never shown by the adapter.
     */
    public class Item {
        public String name;
        public ItemType type;
        public String id, url;
        public UIObject target;
        public List<Item> children;

        public Item(UIObject uiObject) {
            // name, type
            name = uiObject.getAttributeStringValue("name", null);
            String typeValue = uiObject.getAttributeStringValue("type", null);
            if (typeValue != null) {
                try {
                    // Parsing is case-insensitive via Locale.ROOT upper-casing, so "channel" gives
                    // CHANNEL regardless of device locale, while an unknown value such as "video"
                    // falls back to TEXT.
                    type = ItemType.valueOf(typeValue.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    type = ItemType.TEXT;
                }
            } else {
                type = ItemType.TEXT;
            }

            // id, url, target
            id = uiObject.getAttributeStringValue("id", null);
            url = uiObject.getAttributeStringValue("url", null);
            if (uiObject.getAttribute("target") != null) {
                target = (UIObject) uiObject.getAttribute("target").getValue();
            }

            // children
            List<UIObject> childrenUIObjects = null;
            UIAttribute childrenAttribute = uiObject.getAttribute("children");
            if (childrenAttribute != null && childrenAttribute.getValue() != null) {
                // Unchecked cast: the attribute value is expected to be a list of UIObject
                // descriptions.
                childrenUIObjects = (List<UIObject>) childrenAttribute.getValue();
            }
            // children stays null without a children attribute; the adapter counts that as zero.
            if (childrenUIObjects != null) {
                children = new ArrayList<>();
                for (UIObject childUIObject : childrenUIObjects) {
                    children.add(new Item(childUIObject));
                }
            }
        }
    }

    public ItemsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                     UIObject uiObject, UIObject stationUIObject) {
        super(context, parent, fragmentManager, uiObject, stationUIObject);

        // style
        this.textColor = getColorUIAttribute("text_color", Color.BLACK);
        this.textSize = getUIAttributeIntValue("text_size", 14);
        this.rowHeight = getUIAttributePixelValue("row_height", Util.convertDpToPixel(40));
        this.groupPadding = getUIAttributePixelValue("group_padding", 0);
        this.childPadding = getUIAttributePixelValue("child_padding", Util.convertDpToPixel(40));

        // items
        List<UIObject> listUIObjects = getUIAttributeUIObjectListValue("items", null);
        if (listUIObjects != null) {
            this.items = new ArrayList<>();
            for (UIObject itemUIObject : listUIObjects) {
                this.items.add(new Item(itemUIObject));
            }
        }
    }

    @Override
    protected View generateView() {
        if (items == null) {
            return null;
        }

        // inflate view
        expandableList = (ExpandableListView) getLayoutInflater().inflate(R.layout.an_items_list, null);

        // set data
        final ItemsListAdapter adapter = new ItemsListAdapter(items, getLayoutInflater(), textColor,
                textSize, rowHeight, groupPadding, childPadding);
        // The adapter keeps the same list, not a copy.
        expandableList.setAdapter(adapter);

        // handle click
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                log("clicked child", groupPosition, childPosition);
                onItemClicked(adapter.getChild(groupPosition, childPosition));
                // Returning false lets ExpandableListView apply its default handling after the tap
                // is dispatched.
                return false;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                log("clicked group", groupPosition);
                // For a group that has children, a tap both opens whatever the item points to and
                // toggles its expansion, because false leaves the default expand and collapse in
                // place.
                onItemClicked(adapter.getGroup(groupPosition));
                return false;
            }
        });

        return expandableList;
    }

    /**
     * Items missing the field their type needs are ignored on tap: an id for CATEGORY and CHANNEL,
     * or a target for TEXT and IMAGE.
     */
    private void onItemClicked(Item item) {
        if (item != null && item.type != null) {
            switch (item.type) {
                case CATEGORY:
                    if (item.id != null) {
                        // The category view also needs the station's news source alongside the
                        // item id.
                        openView(PressCategoryView.createUIObject(this, getStation().getNewsSource(), item.id));
                    }
                    break;
                case CHANNEL:
                    if (item.id != null) {
                        openView(ProgramStreamsView.createUIObjectForChannel(this, item.id));
                    }
                    break;
                case IMAGE:
                case TEXT:
                    if (item.target != null) {
                        openView(this, item.target);
                    }
                    break;
            }
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }


}
