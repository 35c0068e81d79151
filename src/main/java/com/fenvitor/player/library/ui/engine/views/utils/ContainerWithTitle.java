/*
 * Builds its children once from the content description and stacks their views vertically under an
 * optional bold title. The title text, padding, size and color all come from attributes with
 * fallbacks. The same children list is used for layout and returned by getChildren.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.UIParams;

import java.util.List;

/**
 * Container (type container_with_title): a title row above its content components, laid out vertically.
 */
public class ContainerWithTitle extends UIComponent {

    public static final String TYPENAME = "container_with_title";

    private final List<UIComponent> components;

    public ContainerWithTitle(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        components = FrameView.buildContent(this);
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        String title = getTitle();
        // A null or empty title adds no title row, so only the children are shown.
        if (title != null && !title.isEmpty()) {
            android.widget.TextView titleView = new android.widget.TextView(getContext());
            // Each side's own padding attribute falls back to title_padding, which in turn falls
            // back to the double-margin dimension.
            int padding = getUIAttributePixelValue(UIParams.PARAM_TITLE_PADDING,
                    getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double));
            titleView.setPadding(getUIAttributePixelValue(UIParams.PARAM_TITLE_PADDING_LEFT, padding),
                    getUIAttributePixelValue(UIParams.PARAM_TITLE_PADDING_TOP, padding),
                    getUIAttributePixelValue(UIParams.PARAM_TITLE_PADDING_RIGHT, padding),
                    getUIAttributePixelValue(UIParams.PARAM_TITLE_PADDING_BOTTOM, padding));
            // The size is in dp and defaults to 20.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue(UIParams.PARAM_TITLE_TEXT_SIZE, 20));
            // The color falls back from title_color to text_color and then to the preview header
            // color resource.
            titleView.setTextColor(getColorUIAttribute("title_color", getColorUIAttribute("text_color",
                    getColor(R.color.an_preview_header_text_color))));
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setText(title);
            layout.addView(titleView);
        }

        // Children are added in list order; a component with no view is left out of the layout but
        // still returned by getChildren.
        for (UIComponent component : components) {
            View child = component.getView();
            if (child != null) {
                layout.addView(child);
            }
        }
        return layout;
    }

    @Override
    public String getTitle() {
        // Returns null when there is no title attribute, which suppresses the title row.
        return getUIAttributeStringValue("title", null);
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
