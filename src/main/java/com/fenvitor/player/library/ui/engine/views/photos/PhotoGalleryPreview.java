/*
 * Shows up to three of a station's photo galleries in three preset cells, with a spinner until
 * data arrives. prepareView collects the three cell views, styles the spinner, subscribes to
 * PhotoGalleryManager and then calls showAlbums. showAlbums fills cells only once a non-empty list
 * has arrived, and each feed delivery calls it again. Each filled cell opens that gallery's
 * PhotoListView when tapped, and the header opens the full PhotoGalleryListView. clean drops the
 * subscription and the cell listeners and nulls the cell list.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PhotoGalleryPreview extends Preview {

    /**
     * Upper bound on filled cells, matching the three cell views collected in prepareView.
     */
    private static final int DEFAULT_COUNT_MAX = 3;
    private static final int DEFAULT_COUNT_MIN = 1;

    /**
     * Minimum list size required before showAlbums replaces the spinner with content.
     */
    private int photoCount = DEFAULT_COUNT_MIN;
    /**
     * Latest list from the manager; null until the first delivery.
     */
    private List<PhotoGallery> photoAlbums = null;

    private Subscription subscription;
    private LinearLayout contentLayout;
    private List<View> photoAlbumsViews;
    private SpinKitView loadingIndicator;

    public PhotoGalleryPreview(AppCompatActivity activity, UIComponent parentNavigationComponent, FragmentManager manager, UIObject object, UIObject parentObject) {
        super(activity, parentNavigationComponent, manager, object, parentObject);
    }

    public static final String TYPENAME = "photos_preview";

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_photo_gallery_preview;
    }

    @Override
    protected void prepareView(View view) {

        photoAlbumsViews = new ArrayList<>();
        contentLayout = (LinearLayout)view.findViewById(R.id.photo_gallery_preview_content);
        // Order matters: list index i is shown in the i-th cell added here.
        photoAlbumsViews.add(view.findViewById(R.id.article1));
        photoAlbumsViews.add(view.findViewById(R.id.article2));
        photoAlbumsViews.add(view.findViewById(R.id.article3));

        setupLoadingIndicator(view);

        registerPhotoSubscribers();
        // Covers a list already stored before this point; while photoAlbums is still null the call
        // does nothing and the spinner stays visible.
        showAlbums();
    }

    @Override
    protected void onHeaderClicked() {
        // Header tap opens the full gallery grid.
        openView(PhotoGalleryListView.createUIObject(this));
    }

    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (photoAlbumsViews != null) {
            for (View albumView : photoAlbumsViews) {
                // Detaching listeners releases the click closures, which hold this component and a
                // gallery.
                albumView.setOnClickListener(null);
            }
            photoAlbumsViews = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    private void registerPhotoSubscribers() {
        log("registerPhotoSubscribers for");
        subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
            @Override
            public void call(List<PhotoGallery> photos) {
                photoAlbums = photos;
                showAlbums();
            }
        }, getStationId());
    }

    /**
     * Synchronized because it runs both from prepareView and from the feed callback.
     */
    private synchronized void showAlbums() {
        // Requires a non-empty list at least photoCount long; with photoCount at 1, the size check
        // adds nothing beyond the non-empty test.
        if (photoAlbums != null && photoAlbums.size() > 0 && photoAlbums.size() >= photoCount) {
            Log.d(TAG, "showAlbums");
            loadingIndicator.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Clamps the list size to the range 1 to 3: five galleries fill 3 cells, two galleries
            // fill 2.
            final int maxArticles = Math.min(Math.max(photoAlbums.size(), DEFAULT_COUNT_MIN), DEFAULT_COUNT_MAX);
            for (int i = 0; i < maxArticles; i++) {
                showPhotoAlbumInView(photoAlbums.get(i), photoAlbumsViews.get(i));
            }
            // Cells past the filled count only get a transparent background; their earlier text,
            // image and tag are left as they were.
            for (int i = maxArticles; i < photoAlbumsViews.size(); ++i) {
                photoAlbumsViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void showPhotoAlbumInView(final PhotoGallery photoGallery, View photoAlbumsView) {
        // The photo_id tag records which gallery the cell shows and is set after binding below.
        final String photoAlbumsViewId = (String)photoAlbumsView.getTag(R.id.photo_id);
        // Skipping a matching cell avoids reloading its image when the same list is delivered
        // again; a different gallery at the same index rebinds the cell.
        if (photoAlbumsViewId != null && photoAlbumsViewId.equals(photoGallery.getId())) {
            // this view is already bound to this album
            return;
        }

        TextView text = (TextView)photoAlbumsView.findViewById(R.id.text);
        text.setText(photoGallery.getName());
        text.setTextColor(getContentTextColor());

        if (photoGallery.getDate() != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            String formattedDate = format.format(photoGallery.getDate());
            ((TextView)photoAlbumsView.findViewById(R.id.date)).setText(formattedDate);
        }

        ImageView image = ((ImageView)photoAlbumsView.findViewById(R.id.image));
        if (photoGallery.getImage() != null) {
            GlideManager.getGlide(getContext(), photoGallery.getImage()).into(image);
        } else {
            GlideManager.getGlide(getContext(), R.drawable.photo_gallery_preview_default_image).into(image);
        }
        // The tag is set only after the content is filled, so the early return above matches only
        // cells that are fully bound.
        photoAlbumsView.setTag(R.id.photo_id, photoGallery.getId());
        // The listener captures this gallery; a later rebind of the cell replaces it.
        photoAlbumsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIObject obj = PhotoListView.createUIObject(PhotoGalleryPreview.this, photoGallery.getId());
                openView(obj);
            }
        });
    }

    private void setupLoadingIndicator(View view) {
        loadingIndicator = (SpinKitView)view.findViewById(R.id.spin_kit);

        // Spinner colour comes from the loading_indicator_color attribute, otherwise from the
        // library's default colour resource.
        UIAttribute colorAttr = getUIAttribute("loading_indicator_color");
        CubeGrid indeterminateDrawable = new CubeGrid();

        loadingIndicator.setIndeterminateDrawable((Drawable) indeterminateDrawable);
        if (colorAttr != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(colorAttr.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    protected int getContentViewId() {
        return R.id.photo_gallery_preview_content;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
