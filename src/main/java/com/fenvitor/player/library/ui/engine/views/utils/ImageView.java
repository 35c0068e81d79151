/*
 * Shows one image from a URL given in the component's attributes, optionally scaled and clickable.
 * The constructor reads the url, scale and target attributes into fields. generateView inflates
 * the layout, keeps its image view and wires a click that opens the target. onViewCreated then
 * loads the source into that view through GlideManager. loadImage depends on generateView having
 * run first, since it does nothing while the image view field is still null.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;

public class ImageView extends UIComponent {
    public static final String TYPENAME = "image";

    private static final String HTTP_PREFIX = "http";

    private android.widget.ImageView simpleDraweeView = null;
    private String source = null;
    /**
     * Null when the scale attribute is missing or unrecognised, in which case the layout's own
     * scale type is kept.
     */
    private android.widget.ImageView.ScaleType scaleType = null;
    private UIObject target = null;


    public ImageView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject stationUIObject) {
        super(context, parent, fragmentManager, uiObject, stationUIObject);

        source = getUIAttributeStringValue("url");
        if (getUIAttribute("scale") != null) {
            UIAttribute scaleTypeAttribute = getUIAttribute("scale");
            // Matching is exact and case-sensitive, so for example "fitxy" or "center" leave
            // scaleType null.
            if (scaleTypeAttribute.getValue().equals("fitXY")) {
                scaleType = android.widget.ImageView.ScaleType.FIT_XY;
            } else if (scaleTypeAttribute.getValue().equals("fitCenter")) {
                scaleType = android.widget.ImageView.ScaleType.FIT_CENTER;
            } else if (scaleTypeAttribute.getValue().equals("centerCrop")) {
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP;
            }
        }

        // A target whose value is not a UIObject is ignored, leaving the image without a click
        // action.
        if (getUIAttribute("target") != null && getUIAttribute("target").getValue() instanceof UIObject) {
            target = (UIObject) getUIAttribute("target").getValue();
        }
    }

    @Override
    protected View generateView() {
        // Without a url attribute the component produces no view at all.
        if (source == null) {
            return null;
        }

        // inflate view
        View layout = getLayoutInflater().inflate(R.layout.an_image_view, null);

        // image
        simpleDraweeView = (android.widget.ImageView) layout.findViewById(R.id.image);

        // image target
        if (target != null && target.getAttribute("typename") != null) {
            // The click is wired only when the target carries a typename attribute; a target
            // without one leaves the image inert.
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openView(target);
                }
            });
        }

        return layout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // load image
        loadImage();
    }

    private void loadImage() {
        // Skips an empty source, which generateView still lays out, and also the case where no
        // view was inflated.
        if (!StringUtil.isStringEmpty(source) && simpleDraweeView != null) {
            log("loadImage " + source);

            // scale type
            if (scaleType != null) {
                log("setScaleType", scaleType, simpleDraweeView.getWidth(), simpleDraweeView.getHeight());
                simpleDraweeView.setScaleType(scaleType);
            }

            // load
            GlideManager.getGlide(getContext(),source).into(simpleDraweeView);
        }
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
