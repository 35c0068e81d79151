/*
 * Builds its children once from the content description and stacks each child's view under a bold,
 * clickable header that shows the child's title. A tap on a header flips its child between VISIBLE
 * and GONE. Only the child at index 0 can start visible, and only when the boolean attribute read
 * here is true, which it is by default.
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
 * Vertical list (type expandable_list) of its content components, each under a header row with its title;
 * tapping a header expands or collapses that component. The first one starts expanded unless expanded=false.
 */
public class ExpandableList extends UIComponent {

    public static final String TYPENAME = "expandable_list";

    private final List<UIComponent> components;

    public ExpandableList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        components = FrameView.buildContent(this);
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same padding is used on all four sides of every header.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double);
        // The header color falls back from header_text_color to text_color and then to the preview
        // header color resource.
        int textColor = getColorUIAttribute("header_text_color", getColorUIAttribute("text_color",
                getColor(R.color.an_preview_header_text_color)));
        // This flag only decides whether the component at index 0 starts visible; every other
        // component starts collapsed.
        boolean expandFirst = getUIAttributeBooleanValue(UIParams.PARAM_EXPAND_FACEBOOK_POSTS, true);

        for (int i = 0; i < components.size(); i++) {
            UIComponent component = components.get(i);
            final View child = component.getView();
            // A component with no view gets no header either, but it still takes its index, so if
            // the first component has no view then nothing starts expanded.
            if (child == null) {
                continue;
            }
            android.widget.TextView header = new android.widget.TextView(getContext());
            header.setPadding(padding, padding, padding, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue(UIParams.PARAM_TITLE_TEXT_SIZE, 18));
            header.setTypeface(null, Typeface.BOLD);
            header.setTextColor(textColor);
            // The title comes from getTitle, then from the component's title attribute, then falls
            // back to an empty string.
            String title = component.getTitle() != null ? component.getTitle() : component.getUIAttributeStringValue("title", "");
            header.setText(title);
            // The lambda captures this child, so each header toggles only its own view; GONE takes
            // no space, so the rows below move up.
            header.setOnClickListener(v -> child.setVisibility(child.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            child.setVisibility(i == 0 && expandFirst ? View.VISIBLE : View.GONE);
            layout.addView(header);
            layout.addView(child);
        }
        return layout;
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
