/*
 * An abstract component that shows a list of bold text rows. generateView inflates the list
 * container and asks the subclass to loadContent. The subclass later hands its entries to
 * onContentLoaded, which rebuilds the rows on the UI thread and lets customizeEntry fill each one.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Padding;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

public abstract class TextListView extends UIComponent {
    private static final int TEXT_PADDING_DEFAULT_VALUE = 0;
    private static final int TEXT_SIZE_DEFAULT_VALUE = 20;
    /**
     * Style values are read once, when the component is constructed; text size is in dp with a
     * default of 20, and padding defaults to 0.
     */
    private int textColor = getColorUIAttribute("text_color", Color.BLACK);
    private int textSize = getUIAttributeIntValue("text_size", TEXT_SIZE_DEFAULT_VALUE);
    private Padding textPadding =  new Padding(this, "text_padding", TEXT_PADDING_DEFAULT_VALUE);


    public TextListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject source, UIObject styleSource) {
        super(context, parent, fragmentManager, source, styleSource);

    }

    @Override
    protected View generateView() {
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.an_press_categories_list, null);
        loadContent();
        return linearLayout;
    }

    public void onContentLoaded(final List entries) {
        // Entries delivered while view is null are dropped, not queued.
        if (view != null) {
            // Posting runs the rebuild on the UI thread, so a loader may call this from a
            // background thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) view).removeAllViews();
                    for (Object entry : entries) {
                        android.widget.TextView categoryTextView = new android.widget.TextView(getContext());
                        categoryTextView.setPadding(textPadding.getPaddingLeft(), textPadding.getPaddingTop(),textPadding.getPaddingRight(),textPadding.getPaddingBottom());
                        categoryTextView.setTextColor(textColor);
                        categoryTextView.setTypeface(null, Typeface.BOLD);
                        categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        // This runs after the default styling, so the subclass can override it;
                        // the base sets no text, so the subclass must supply it.
                        customizeEntry(categoryTextView, entry);
                        ((LinearLayout) view).addView(categoryTextView);
                    }
                }
            });
        }
    }

    public abstract void loadContent();
    protected abstract void customizeEntry(android.widget.TextView textView, Object entry);
}
