/*
 * Shows one gallery's header (name, description and date) above a three-column grid of its photos.
 * The gallery id comes from the album_id attribute that createUIObject puts into the private
 * params. generateView tints the three header text views and subscribes to the station's full
 * gallery list to fill the header from the matching gallery. loadContent then subscribes to that
 * gallery's photos and rebuilds the grid adapter on each delivery. clean releases both
 * subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.text.SimpleDateFormat;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PhotoListView extends UIComponent {

    /**
     * Read once in the constructor from the album_id attribute; objects not built by
     * createUIObject must carry that attribute too.
     */
    private String photoGalleryId;
    private Subscription subscription;
    private Subscription subscriptionGallery;

    public PhotoListView(AppCompatActivity activity, UIComponent parentNavigationComponent, FragmentManager manager, UIObject object, UIObject parentObject) {
        super(activity, parentNavigationComponent, manager, object, parentObject);
        photoGalleryId = getUIAttribute("album_id").getStringValue(null);
    }

    public static final String TYPENAME = "photos_album";

    /**
     * The id goes into the private params under album_id, which the constructor reads back.
     */
    public static UIObject createUIObject(UIComponent parentNavigationComponent, String PhotoGalleryId) {
        UIObject obj = new UIObject(TYPENAME, parentNavigationComponent);
        obj.getPrivateParams().addAttribute(new UIAttribute("album_id", PhotoGalleryId));
        return obj;
    }

    @Override
    protected View generateView() {
        final View view = getLayoutInflater().inflate(R.layout.an_photo_list, null);

        final TextView text = (TextView)view.findViewById(R.id.text);
        final TextView description = (TextView)view.findViewById(R.id.description);
        final TextView date = (TextView)view.findViewById(R.id.date);

        // The text_color attribute overrides the default detail colour for all three header
        // fields.
        int color = getColorUIAttribute("text_color", getColor(R.color.an_photo_gallery_detail_text));

        text.setTextColor(color);
        description.setTextColor(color);
        date.setTextColor(color);

        subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
            @Override
            public void call(List<PhotoGallery> photos) {
                // Searches the station's galleries in order; the first id match fills the header
                // and stops the loop, and with no match the header keeps its layout text.
                for (PhotoGallery photoGallery : photos) {
                    if (TextUtils.equals(photoGallery.getId(), photoGalleryId)) {
                        text.setText(photoGallery.getName());

                        // The description is rendered as HTML; a null description leaves the field
                        // unchanged.
                        if (photoGallery.getDescription() != null) {
                            description.setText(Html.fromHtml(photoGallery.getDescription()));
                        }

                        if (photoGallery.getDate() != null) {
                            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                            String formattedDate = format.format(photoGallery.getDate());
                            date.setText(formattedDate);
                        }
                        break;
                    }
                }
            }
        }, getStationId());

        loadContent(view);
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        if (subscriptionGallery != null) {
            subscriptionGallery.unsubscribe();
            subscriptionGallery = null;
        }
        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    private void loadContent(final View rootView) {
        subscriptionGallery = PhotoGalleryManager.getInstance().subscribeToPhotos(new Action1<List<Photo>>() {
            @Override
            public void call(List<Photo> photos) {

                // The fragment manager is passed down so the adapter can show PhotoDialog when a
                // thumbnail is tapped.
                final PhotoListViewAdapter adapter = new PhotoListViewAdapter(getLayoutInflater(), getFragmentManager(), photos);

                RecyclerView rv = ((RecyclerView)rootView.findViewById(R.id.photo_list_content));
                rv.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
                // Each delivery builds a new adapter and sets the grid up again, with half-padding
                // offsets between photos.
                rv.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_half));
                rv.setAdapter(adapter);
            }
        }, getStationId(), photoGalleryId);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
