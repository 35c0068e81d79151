/*
 * A component that shows one text label styled from its UI attributes: color, size in dp and
 * optional bold. setText always keeps the value and updates the label when it exists.
 * createInstance builds one in code by turning plain values into attributes.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

public class TextView extends UIComponent {

    public static final String TYPENAME = "text";

    private String align = getUIAttributeStringValue("align", null); //TODO add the implementation for horizontal and vertical align
    /**
     * Read during construction; the defaults are black, 14dp and not bold.
     */
    private String text = getUIAttributeStringValue("text", null);
    private int textColor = getColorUIAttribute("text_color", Color.BLACK);
    private int textSize = getUIAttributeIntValue("text_size", 14);
    private boolean bold = getUIAttributeBooleanValue("bold", false);

    private android.widget.TextView textView;

    public TextView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject source, UIObject styleSource) {
        super(context, parent, fragmentManager, source, styleSource);
    }

    @Override
    protected View generateView() {
        log("generate", this.text, textSize);
        View view = getLayoutInflater().inflate(R.layout.an_text_view, null);
        this.textView = (android.widget.TextView) view.findViewById(R.id.text);
        textView.setTextColor(textColor);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // Uses the stored text, so a value given to setText before the view exists is shown here.
        textView.setText(this.text);
        if (this.bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return view;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public void setText(String text) {
        log("setText", text);
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        } else {
            log("view already cleaned or not yet initialized");
        }
    }

    @Override
    public void clean() {
        super.clean();
        // After cleanup, setText only stores the text.
        if (textView != null) {
            textView = null;
        }
    }

    public static TextView createInstance(UIComponent parent, String text, String textColorHex, String textSize, boolean isBold) {
        Log.d(TextView.class.getSimpleName(), "createInstance: " + text + " " + textColorHex + " " + textSize);
        UIObject uiObject = new UIObject();
        // Only non-null arguments become attributes, so omitted ones fall back to the field
        // defaults; ("Hi", null, "18", true) gives bold black text at 18dp.
        if (text != null) {
            uiObject.addAttribute(new UIAttribute("text", text));
        }
        if (textSize != null) {
            uiObject.addAttribute(new UIAttribute("text_size", textSize));
        }
        if (textColorHex != null) {
            uiObject.addAttribute(new UIAttribute("text_color", textColorHex));
        }
        // bold is always set, even when false.
        uiObject.addAttribute(new UIAttribute("bold", isBold));

        // The factory builds the component by TYPENAME; the cast relies on it returning this class
        // for that name.
        return (TextView) UIComponentFactory.getUIComponent(TYPENAME, null, uiObject, parent.getContext(), parent, parent.getFragmentManager());
    }
}
