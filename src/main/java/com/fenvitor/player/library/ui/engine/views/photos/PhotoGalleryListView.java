/*
 * Shows a station's photo galleries as a three-column grid and opens a gallery's photo list when
 * one is tapped. generateView first subscribes to PhotoGalleryListBus, then subscribes to
 * PhotoGalleryManager's gallery feed for the current station. Each delivered list builds a new
 * PhotoGalleryListViewAdapter on the inflated RecyclerView. Row taps reach this view through the
 * bus rather than a direct callback. clean must run to release both subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PhotoGalleryListView extends UIComponent {

    /**
     * Gallery feed subscription; null until generateView runs and again after clean.
     */
    private Subscription subscription;
    /**
     * Subscription to the shared bus; every gallery grid adapter posts to the same bus, so each
     * subscribed instance reacts to a tap from any of them.
     */
    private Subscription busSubscription;

    public PhotoGalleryListView(AppCompatActivity activity, UIComponent parentNavigationComponent, FragmentManager manager, UIObject object, UIObject parentObject) {
        super(activity, parentNavigationComponent, manager, object, parentObject);
    }

    /**
     * Type name carried by the UIObjects that createUIObject builds and returned by getTYPENAME.
     */
    public static final String TYPENAME = "photos_list";

    public static UIObject createUIObject(UIComponent parentNavigationComponent) {
        return new UIObject(TYPENAME, parentNavigationComponent);
    }

    @Override
    protected View generateView() {
        final View view = getLayoutInflater().inflate(R.layout.an_photo_gallery_list, null);
        // The bus listener is registered before content loads, so taps on rows created by the
        // first data delivery are already handled.
        registerPhotoAlbumClickListener();
        loadContent(view);
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    public String getTitle() {
        // Uses the object's title attribute when it is set, otherwise the localized photos title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    private void loadContent(final View rootView) {
        subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(new Action1<List<PhotoGallery>>() {
            @Override
            public void call(List<PhotoGallery> photos) {

                // Each delivered list replaces the adapter wholesale instead of updating the
                // previous one.
                final PhotoGalleryListViewAdapter adapter = new PhotoGalleryListViewAdapter(getLayoutInflater(), photos);

                RecyclerView rv = ((RecyclerView)rootView.findViewById(R.id.photo_gallery_list_content));
                rv.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
                rv.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_photo_gallery_offset));
                rv.setAdapter(adapter);
            }
        }, getStationId());
    }

    private void registerPhotoAlbumClickListener() {
        busSubscription = PhotoGalleryListBus.getInstance().observe().subscribe(new Action1<PhotoGallery>() {
            @Override
            public void call(PhotoGallery photoGallery) {

                // Opens the tapped gallery's photo list, passing its id as the album_id attribute
                // of the new UIObject.
                UIObject obj = PhotoListView.createUIObject(PhotoGalleryListView.this, photoGallery.getId());
                openView(obj);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Bus errors are only printed; an Rx subscription ends after onError, so later
                // taps would no longer open anything.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
