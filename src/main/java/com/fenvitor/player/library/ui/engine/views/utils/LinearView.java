/*
 * Lays out the child components listed in the "content" attribute in a single row or column, with
 * a fixed gap between neighbours. The constructor reads orientation and delimiter size and creates
 * every child through UIComponentFactory with this component as parent. generateView then sizes
 * the children along the main axis: fixed sizes (value, percent, pixel and ratio) are summed, the
 * rest of the length is shared among weighted children by weight, and each child's view is added
 * to the LinearLayout. The getContentWidth and getContentHeight overrides take the gaps out of the
 * usable length, so children sized against this component only share what is left.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinearView extends UIComponent {
    public static final String TYPENAME = "linear";
    /**
     * Zero dp by default, so children touch unless delimiter_size is set.
     */
    private static final int DELIMITER_SIZE_DEFAULT_VALUE = 0; //value in dp
    private List<UIComponent> components;
    private LinearLayout linearLayout;
    /**
     * Used both as the divider drawable's size and as the per-gap amount taken out of the content
     * length.
     */
    private int delimiterSize; //value in pixel
    /**
     * Only the exact value "vertical" switches this; any other value keeps the row layout.
     */
    private int orientation = LinearLayout.HORIZONTAL;

    public LinearView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(activity, parent, fragmentManager, uiObject, privateParams);

        String orientation = getUIAttributeStringValue("orientation", "horizontal");
        if (orientation.equals("vertical")) {
            this.orientation = LinearLayout.VERTICAL;
        }

        delimiterSize = getUIAttributePixelValue("delimiter_size", Util.convertDpToPixel(DELIMITER_SIZE_DEFAULT_VALUE));

        // Entries without a typename attribute are skipped, and so are entries for which the
        // factory returns null.
        List<UIObject> uiContent = (List<UIObject>) getUIAttribute("content").getValue();

        components = new ArrayList<>();
        for (UIObject contentObject : uiContent) {
            if (contentObject.getAttribute("typename") != null) {
                UIComponent component = UIComponentFactory.getUIComponent(contentObject.getAttribute("typename").getValue().toString(), contentObject.getParams(), contentObject.getPrivateParams(), getContext(), this, getFragmentManager());
                if (component != null) {
                    components.add(component);
                }
            }

        }

    }

    @Override
    protected View generateView() {
        linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.an_linear_view, null);

        linearLayout.setOrientation(orientation);

        // SHOW_DIVIDER_MIDDLE puts one divider between each pair of children, so n children get
        // n-1 gaps, which is the count the content size overrides subtract.
        linearLayout.setDividerDrawable(createDividerView());
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);


        // totalSize is the main-axis length after the gaps are removed, because it comes from the
        // overridden getters.
        int totalSize = 0;
        int weightSum = 0;
        int fixedSize = 0;
        if (orientation == LinearLayout.HORIZONTAL) {
            totalSize = getContentWidth();
        } else { //LinearLayout.VERTICAL
            totalSize = getContentHeight();
        }

        //start calculate weights
        for (UIComponent component : components) {
            Size compontentWidthSize;
            Size componentHeightSize;
            int widthparentsize;
            int heightparentsize;

            // In vertical mode the axes are swapped, so the "width" variables always mean the main
            // axis and the "height" variables the cross axis, and one loop serves both
            // orientations.
            if (orientation == LinearLayout.HORIZONTAL) {
                compontentWidthSize = component.getWidthSize();
                componentHeightSize = component.getHeightSize();
                widthparentsize = getContentWidth();
                heightparentsize = getContentHeight();
            } else {//LinearLayout.VERTICAL
                compontentWidthSize = component.getHeightSize();
                componentHeightSize = component.getWidthSize();
                widthparentsize = getContentHeight();
                heightparentsize = getContentWidth();
            }

            // Size types other than those handled below leave these at 0, so such children add
            // nothing to fixedSize.
            int width = 0;
            int height = 0;
            if (compontentWidthSize.getType() == Size.Type.VALUE || compontentWidthSize.getType() == Size.Type.PERCENT || compontentWidthSize.getType() == Size.Type.VALUE_PIXEL) {
                width = compontentWidthSize.calculateReportedToParent(widthparentsize);
            }

            if (componentHeightSize.getType() == Size.Type.VALUE || componentHeightSize.getType() == Size.Type.PERCENT || componentHeightSize.getType() == Size.Type.VALUE_PIXEL) {
                height = componentHeightSize.calculateReportedToParent(heightparentsize);
            }

            // A RATIO length is derived from the cross-axis length; if the cross axis has no fixed
            // size (height 0), the child counts as 0 here.
            if (compontentWidthSize.getType() == Size.Type.RATIO) {
                if (height > 0) {
                    width = compontentWidthSize.calculateReportedToOposite(height);
                } else {
                    width = 0;
                }
            }


            // Weights are summed for the split below, and every other child's main-axis length is
            // reserved as fixed space.
            if (compontentWidthSize.getType() == Size.Type.WEIGHT) {
                weightSum += compontentWidthSize.getValue();
            } else {
                fixedSize += width;
            }

        }

        //Set size for weight components
        if (weightSum > 0) {
            // For example, totalSize 1000 and fixedSize 400 leave 600; weights 1 and 2 then get
            // 200 and 400 pixels.
            int weighSize = totalSize - fixedSize;
            log("weighSize=", weighSize, "weightSum=", weightSum);

            for (UIComponent component : components) {
                Size componentWidthSize;

                if (orientation == LinearLayout.HORIZONTAL) {
                    componentWidthSize = component.getWidthSize();
                } else {
                    componentWidthSize = component.getHeightSize();
                }

                if (componentWidthSize.getType() == Size.Type.WEIGHT) {
                    // Multiplying before dividing keeps precision, but integer division still
                    // truncates: 100 pixels split 1:1:1 gives 33 each, and 1 pixel stays
                    // unassigned.
                    int weightSize = (weighSize * componentWidthSize.getValue()) / weightSum;
                    log("set size=", weightSize, "for", component.getTYPENAME());
                    // Only the main-axis size is set; the cross axis keeps whatever the child
                    // resolves for itself.
                    if (orientation == LinearLayout.HORIZONTAL) {
                        component.setWidth(weightSize);
                    } else { //LinearLayout.VERTICAL
                        component.setHeight(weightSize);
                    }
                }
            }
        }



        // An explicit iterator lets children whose view is null be dropped from components during
        // the loop, which also removes them from getChildren.
        Iterator<UIComponent> i = components.iterator();
        while (i.hasNext()) {
            UIComponent component = i.next();

            View view = component.getView();
            if (view == null) {
                log("remove component", component.getTYPENAME());
                i.remove();
                continue;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A child view without layout params gets wrap_content on both axes before it is
            // added.
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            view.setLayoutParams(layoutParams);
            linearLayout.addView(view);
        }

        return linearLayout;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * create the divider drawable with the delimiter size
     *
     * @return android.graphics.drawable.Drawable interface
     */
    private Drawable createDividerView() {
        // The drawable's intrinsic size along the main axis is delimiterSize and 0 across it, so
        // LinearLayout uses it as spacing between children.
        GradientDrawable gradient = new GradientDrawable();

        gradient.setShape(GradientDrawable.RECTANGLE);
        if (orientation == LinearLayout.HORIZONTAL) {
            gradient.setSize(delimiterSize, 0);
        } else {
            gradient.setSize(0, delimiterSize);
        }

        return gradient;
    }

    @Override
    public int getContentHeight() {
        int contentHeight = super.getContentHeight();
        // The reduction applies only along the main axis and only when a positive height is known;
        // for example, 500 pixels, 3 children and a 10 pixel gap give 480.
        if (contentHeight > 0 && orientation == LinearLayout.VERTICAL) {
            contentHeight = contentHeight - (delimiterSize * (components.size() - 1));
        }

        return contentHeight;
    }

    @Override
    public int getContentWidth() {
        int contentWidth = super.getContentWidth();
        // Null and empty lists are guarded here; with a single child, components.size() - 1 is 0
        // and nothing is subtracted.
        if (contentWidth > 0 && orientation == LinearLayout.HORIZONTAL && components != null && components.size() > 0) {
            contentWidth = contentWidth - (delimiterSize * (components.size() - 1));
        }

        return contentWidth;
    }

}
