/*
 * Shows the components listed in the "content" attribute as rows of a RecyclerView driven by a
 * LinearLayoutManager. Unlike LinearView, the children are created in generateView rather than the
 * constructor, so getChildren returns null until the view has been generated. ListViewAdapter
 * moves each child's own view into a recycled row, and a DividerItemDecoration supplies the gap
 * between rows. clean cleans the children, empties the list the adapter shares, and then detaches
 * the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * List component that shows its content components in a RecyclerView
 *
 * <component typename="list" orientation="vertical/horizontal">
 *   <content>
 *      <component typename="XXX">
 *          <attributes>
 *              ...
 *          </attributes>
 *      </component> //Repeat this for all other components
 *         ...
 *   </content>
 * </component>
 */
public class ListView extends UIComponent {
    public static final String TYPENAME = "list";
    /**
     * Rows are 8 dp apart unless delimiter_size overrides it.
     */
    private static final int DELIMITER_SIZE_DEFAULT_VALUE = 8; //value in dp
    private static final String ORIENTATION_VERTICAL = "vertical";
    private static final String ORIENTATION_HORIZONTAL = "horizontal";
    private RecyclerView recyclerView;
    private ListViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<UIComponent> components;
    private int delimiterSize; //value in pixel

    public ListView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(activity, parent, fragmentManager, uiObject, privateParams);

        delimiterSize = getUIAttributePixelValue("delimiter_size", Util.convertDpToPixel(DELIMITER_SIZE_DEFAULT_VALUE));
    }

    @Override
    protected View generateView() {
        recyclerView = (RecyclerView) getLayoutInflater().inflate(R.layout.an_list_view, null);

        List<UIObject> uiContent = (List<UIObject>) getUIAttribute("content").getValue();

        components = new ArrayList<>();
        for (UIObject uiObject : uiContent) {
            if (uiObject.getAttribute("typename") != null) {
                UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), getContext(), this, getFragmentManager());
                if (component != null) {
                    log("addComponent", uiObject.getAttribute("typename").getValue().toString());
                    components.add(component);
                }
            }

        }

        // Only the exact value "horizontal" gives a horizontal list; a missing or other value
        // falls back to vertical.
        int orientation = ORIENTATION_HORIZONTAL.equals(getUIAttributeStringValue("orientation", ORIENTATION_VERTICAL)) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;

        // The adapter gets the same list object as components, so clearing components in clean
        // also empties the adapter's data.
        adapter = new ListViewAdapter(components, orientation);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), orientation, delimiterSize, 0));
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip relaying itself out on such changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), orientation, false);
        // The align attribute is read only for horizontal lists; "right" stacks items from the
        // end, and any other value keeps them at the start.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            String align = getUIAttributeStringValue("align", "left");
            if (align.equals("right")) {
                layoutManager.setStackFromEnd(true);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    @Override
    public void clean() {
        // Children are cleaned before the list is cleared, because after the clear they can no
        // longer be reached.
        super.clean();

        if (components != null) {
            for (UIComponent component : components) {
                if (component != null) {
                    component.clean();
                }
            }

            components.clear();
            components = null;
        }

        if (recyclerView != null) {
            adapter = null;
            // Detaching the adapter releases the rows, which still hold the children's views.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public boolean isTopScrollable() {
        if (recyclerView != null) {
            // Returns true when the list cannot scroll further up, meaning it is at its top; a
            // horizontal list never scrolls vertically, so it always reports true.
            return !recyclerView.canScrollVertically(-1);
        }

        return super.isTopScrollable();
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
