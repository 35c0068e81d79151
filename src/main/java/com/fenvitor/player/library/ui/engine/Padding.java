/*
 * Resolves a component's padding in pixels from its UI attributes. The base value sits under
 * paddingProperty and defaults to defaultPaddingDp converted to pixels. Each side sits under
 * paddingProperty plus _left, _top, _right or _bottom and defaults to the base.
 */
package com.fenvitor.player.library.ui.engine;

public class Padding {
    private int padding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public Padding(UIComponent parent, String paddingProperty, int defaultPaddingDp) {
        padding = parent.getUIAttributePixelValue(paddingProperty, Util.convertDpToPixel(defaultPaddingDp));
        // Example: with paddingProperty "margin" and only margin and margin_top set, the top uses
        // margin_top and the other three sides use margin.
        paddingLeft = parent.getUIAttributePixelValue(paddingProperty + "_left", padding);
        paddingTop = parent.getUIAttributePixelValue(paddingProperty + "_top", padding);

        paddingRight = parent.getUIAttributePixelValue(paddingProperty + "_right", padding);
        paddingBottom = parent.getUIAttributePixelValue(paddingProperty + "_bottom", padding);
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }
}
