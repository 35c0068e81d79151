/*
 * Builds a horizontal card from layout attributes: an optional icon loaded by Glide, then a
 * vertical column of up to three texts. Every size is derived from one padding dimension, and any
 * text that is absent or empty is left out, so the card shrinks to what it has.
 */
package com.fenvitor.player.library.ui.engine.views.weather;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Weather card (type weather_preview): the place (title), an icon (image), the temperature and the
 * conditions (description), as the station layout gives them. The backend has no weather service, so the
 * values come with the layout.
 */
public class WeatherPreview extends UIComponent {

    public static final String TYPENAME = "weather_preview";

    public WeatherPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // This one value sets the card padding, the icon size (three times it) and the text
        // column's left inset: a padding of 32px gives a 96x96 icon.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double);
        // The "text_color" attribute wins; otherwise the preview header text color is used, and it
        // applies to all three texts.
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_preview_header_text_color));

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(padding, padding, padding, padding);

        String image = getUIAttributeStringValue("image", null);
        // Without an "image" attribute no icon is added, and the texts start right after the card
        // padding plus their own inset.
        if (image != null) {
            ImageView icon = new ImageView(getContext());
            int size = padding * 3;
            card.addView(icon, new LinearLayout.LayoutParams(size, size));
            // Glide loads the image into the icon after the view is returned, so the icon may be
            // blank at first.
            GlideManager.getGlide(getContext(), image).into(icon);
        }

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        // Order and sizes: title 18dp, temperature 28dp, description 14dp; each one that is
        // missing is skipped by addText.
        addText(texts, getTitle(), 18, textColor);
        addText(texts, getUIAttributeStringValue("temperature", null), 28, textColor);
        addText(texts, getUIAttributeStringValue("description", null), 14, textColor);
        card.addView(texts);
        return card;
    }

    private void addText(LinearLayout parent, String text, int sizeDp, int color) {
        // Null or empty text adds no TextView, so no blank line takes up space.
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView textView = new TextView(getContext());
        // DIP units do not follow the user's font-scale setting, unlike SP.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(color);
        textView.setText(text);
        parent.addView(textView);
    }

    @Override
    public String getTitle() {
        // Null when the layout gives no "title", and addText then drops the title line.
        return getUIAttributeStringValue("title", null);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
