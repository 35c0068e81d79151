/*
 * Shows a station poster image inside a rounded card and keeps it square, sized from the
 * component's height. After the view is created, a layout-change listener recomputes the poster
 * side, resizes the card and reloads the current image at the new size. showPoster loads an image
 * URL through Glide and skips repeats of the same source. clean removes the listener before the
 * parent cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

public class StreamPosterView extends UIComponent {

    public static final String TYPENAME = "stream_poster_view";

    private CardView stationPosterHolder;
    private ImageView stationPoster;
    /**
     * The pixel size requested from Glide; it starts at 512 and follows the poster side only when
     * that side exceeds 100.
     */
    private int logoSize = 512;
    /**
     * The last requested logo, which loadLogo compares against to skip reloading the same image.
     */
    private String source = null;
    private int imageCornerRadius;

    private View.OnLayoutChangeListener viewOnLayoutChangeListener;


    public StreamPosterView(
            AppCompatActivity activity,
            UIComponent parent,
            FragmentManager serverFragmentManager,
            UIObject parsedObject,
            UIObject appData) {
        super(activity, parent, serverFragmentManager, parsedObject, appData);

        // The corner radius comes from the image_corner_radius attribute, falling back to the
        // an_player_poster_radius dimension in pixels.
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius",
                                              activity.getResources().getDimensionPixelSize(R.dimen.an_player_poster_radius));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected String getDefaultHeight() {
        // The view fills the parent's height while its content width wraps, because the square
        // poster takes its size from the height.
        return "100%";
    }

    @Override
    public int getContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View generateView() {
        // The card radius is applied right after inflation; stationPoster is the Glide target used
        // by loadLogo.
        View itemView = getLayoutInflater().inflate(R.layout.an_player_poster_view, null);
        stationPosterHolder = (CardView) itemView.findViewById(R.id.station_poster_holder);
        stationPosterHolder.setRadius(imageCornerRadius);
        stationPoster = (ImageView) itemView.findViewById(R.id.station_poster);

        return itemView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        viewOnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The side equals the view height minus twice the double margin, capped at
            // an_station_poster_size. For example, a 300 px view with a 16 px double margin gives
            // 300 - 32 = 268 px, unless the cap is smaller.
            int posterSize = v.getHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double)*2;
            if (posterSize>getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size)){
                posterSize = getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);
            }

            // Work happens only when the side differs from logoSize, so repeated layouts at a
            // stable size do nothing.
            if (posterSize != logoSize) {
                log("posterHeight=", posterSize);
                LinearLayout.LayoutParams layoutParms = (LinearLayout.LayoutParams) stationPosterHolder.getLayoutParams();
                layoutParms.height = posterSize;
                layoutParms.width= posterSize;

                // A side of 100 or less still resizes the card but keeps the previous logoSize, so
                // the image is still requested at that earlier size.
                if (posterSize > 100)
                    logoSize = posterSize;

                // reload the current logo at the new size
                if (source != null) {
                    // source is cleared first because loadLogo skips a URL equal to source; this
                    // forces the same image to be fetched again at the new logoSize.
                    String oldSource = source;
                    source = null;
                    loadLogo(oldSource);
                }

                // The new width and height were written into the existing params, so requestLayout
                // is needed for them to take effect.
                stationPosterHolder.requestLayout();
            }
        };

        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
    }

    @Override
    public void clean() {
        // unset listener
        if (view != null && viewOnLayoutChangeListener != null) {
            // The listener is removed before super.clean and set to null, so a second clean call
            // does nothing here.
            view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
            viewOnLayoutChangeListener = null;
        }
        super.clean();
    }

    private void loadLogo(String logo) {
        // A call with the current source is ignored; a new URL is encoded and requested from
        // GlideManager together with the launcher icon, sized logoSize by logoSize.
        if (!logo.equals(source)) {
            log("loadLogo", logoSize, logo);
            source = logo;
            String url = Util.getEncodedUrl(logo);

            try {
                GlideManager.getGlide(getContext(), url, GlideManager.getLauncherIcon())
                            .override(logoSize, logoSize)
                            .into(stationPoster);
            } catch (IllegalArgumentException e) {
                // The exception is printed and swallowed; source already holds the new URL, so
                // another call with it does nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private entry point for setting the poster, following the same rules as loadLogo.
     */
    void showPoster(String url) {
        loadLogo(url);
    }

}
