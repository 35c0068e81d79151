/*
 * Base for components that show a header, holding a title, a see-all label and a divider, above a
 * content area whose layout a subclass supplies. generateView inflates that layout, styles the
 * header from UI attributes, records the content text color and colors the divider and content
 * background; prepareView then runs from onViewCreated. Header taps go to the subclass through
 * onHeaderClicked, and getContentHeight reports the space below the header.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

/**
 * Abstract class for previews.
 */
public abstract class Preview extends UIComponent {

    /**
     * Set only when the header is shown and clickable and the see-all label is visible; cleared in
     * clean.
     */
    private HeaderClickListener clickListener;

    private View headerView;
    private android.widget.TextView title;
    /**
     * Takes content_text_color, else text_color, else the preview content color resource;
     * subclasses read it through getContentTextColor.
     */
    private int contentTextColor;

    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject source, UIObject styleSource) {
        super(context, parent, fragmentManager, source, styleSource);
    }

    @Override
    protected final View generateView() {
        View view = getLayoutInflater().inflate(getLayoutViewId(), null);
        prepareHeaderView(view);
        contentTextColor = getColorUIAttribute("content_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));
        setExtraBackGroundColors(view);
        return view;
    }

    protected abstract void prepareView(View view);

    protected abstract int getLayoutViewId();

    protected abstract void onHeaderClicked();

    protected abstract int getContentViewId();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Subclass setup runs after the base class onViewCreated, on the inherited view field.
        prepareView(view);
    }

    protected int getDefaultHeaderBackground() {
        return Color.WHITE;
    }

    /**
     * Override to hide the header by default; a hide_header attribute still takes precedence.
     */
    public boolean getDefaultHideHeader() {
        return false;
    }

    private void prepareHeaderView(View view) {
        headerView = view.findViewById(R.id.header);
        // Each side falls back to header_padding, which falls back to the double-margin dimension,
        // so setting only header_padding_left changes that side alone.
        int headerPadding = getUIAttributePixelValue("header_padding", getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double));
        int headerPaddingLeft = getUIAttributePixelValue("header_padding_left", headerPadding);
        int headerPaddingRight = getUIAttributePixelValue("header_padding_right", headerPadding);
        int headerPaddingTop = getUIAttributePixelValue("header_padding_top", headerPadding);
        int headerPaddingBottom = getUIAttributePixelValue("header_padding_bottom", headerPadding);

        boolean hideHeader = getUIAttributeBooleanValue("hide_header", getDefaultHideHeader());
        // A hidden header returns here, so title stays null and no background, text styling or
        // click listener is applied.
        if (hideHeader) {
            headerView.setClickable(false);
            headerView.setVisibility(View.GONE);
            return;
        } else {
            headerView.setPadding(headerPaddingLeft, headerPaddingTop, headerPaddingRight, headerPaddingBottom);

        }
        headerView.setBackgroundColor(getColorUIAttribute("header_background", getDefaultHeaderBackground()));

        int headerTextColor = getColorUIAttribute("header_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_header_text_color)));
        int titleTextSize = getUIAttributeIntValue("title_text_size", 20);

        title = (android.widget.TextView) view.findViewById(R.id.title);
        title.setTextColor(headerTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        title.setText(getTitle());
        boolean hideSeeAll = getUIAttributeBooleanValue("hide_see_all", false);
        if (hideSeeAll) {
            view.findViewById(R.id.all).setVisibility(View.GONE);
        } else {
            android.widget.TextView all = (android.widget.TextView) view.findViewById(R.id.all);
            all.setTextColor(headerTextColor);
            Util.setText(view, R.id.all, StringsManager.getInstance().getString(R.string.an_see_all));
        }

        boolean isClickable = getUIAttributeBooleanValue("header_clickable", true);


        // The header is clickable only when header_clickable (default true) holds and the see-all
        // label is visible; otherwise clicks are disabled and any listener is removed.
        if (isClickable && !hideHeader && !hideSeeAll) {
            clickListener = new HeaderClickListener();
            headerView.setOnClickListener(clickListener);
        } else {
            headerView.setClickable(false);
            headerView.setOnClickListener(null);
        }
    }

    protected void setExtraBackGroundColors(View view) {
        int defaultColor = getColor(R.color.an_preview_header_divider);

        //derive the default header divider color from text_color when it is set
        if (getUIAttribute("text_color") != null) {
            defaultColor = Util.getColorWithOpacity(getColorUIAttribute("text_color", defaultColor), 10);
        }

        // header_delimiter_color wins; otherwise header_text_color, if set, goes through
        // getColorWithOpacity with 10, else the default computed above is used.
        int delimiterColor = getColorUIAttribute("header_delimiter_color", getUIAttribute("header_text_color") != null ? Util.getColorWithOpacity(getColorUIAttribute("header_text_color", defaultColor), 10) : defaultColor);
        View headerDivider = view.findViewById(R.id.header_divider);
        // Divider and content views are optional in subclass layouts.
        if (headerDivider != null) {
            headerDivider.setBackgroundColor(delimiterColor);
        }
        View contentView = view.findViewById(getContentViewId());
        if (contentView != null) {
            Util.setBackground(contentView, getUIAttribute("content_background"));
        }
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    @Override
    public void clean() {
        super.clean();
        // Detaching the listener stops the view from calling back into this component after
        // cleanup.
        if (headerView != null) {
            headerView.setOnClickListener(null);
            headerView = null;
        }
        clickListener = null;
    }

    @Override
    public int getContentHeight() {
        // A positive base height loses the header's current height, so 600 with an 80-high header
        // gives 520; zero or less is returned unchanged.
        if (super.getContentHeight() > 0) {
            return super.getContentHeight() - getView().findViewById(R.id.header).getHeight();
        }
        return super.getContentHeight();
    }

    @Override
    public void setTitle(String title) {
        // title is null before generateView runs or when the header is hidden, and then the new
        // title is ignored.
        if (this.title != null)
            this.title.setText(title);
    }

    public class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onHeaderClicked();
        }
    }
}
