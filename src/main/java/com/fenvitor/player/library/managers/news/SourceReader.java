/*
 * Builds the list of news sources for a station from a UI attribute. Where the attribute is empty
 * or leaves ids blank, it completes the list from the station's social news entries, then hands it
 * to a weakly held listener. The constructor parses and loads at once. If every parsed source has
 * an id, the listener is called during construction; otherwise it is called from the station-news
 * subscription, which clean() cancels.
 */
package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.SocialNews;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SourceReader {

    private static final String TAG = "SourceReader";

    private UIAttribute attribute;
    private String stationId;
    /**
     * A weak reference keeps the reader from holding the listener alive. If the listener has been
     * collected, notifyListener only logs.
     */
    private WeakReference<SourceReaderListener> listenerWeakReference;
    private ArrayList<Source> sources;
    private Subscription subscription;

    public SourceReader(String stationId, UIAttribute attribute, SourceReaderListener listener) {
        super();
        Log.d(TAG, "SourceReader " + stationId);

        this.stationId = stationId;
        this.attribute = attribute;
        this.listenerWeakReference = new WeakReference<>(listener);
        // Must run before loadSources, which decides from this list whether to consult station
        // news.
        this.sources = parseSources(attribute);
        loadSources();
    }

    /*
    Read the sources from attribute
     */
    private ArrayList<Source> parseSources(UIAttribute attribute) {
        ArrayList<Source> result = new ArrayList<>();
        if (attribute == null) {
            return result;
        }

        // A missing or non-list value yields an empty list, which later means every valid station
        // source is added.
        if (attribute.getValue() instanceof List<?>) {
            List<Object> sourcesList = (List<Object>) attribute.getValue();
            for (Object value : sourcesList) {
                Source source = new Source();
                // a {type, id} object, or an identifier: the type, whose id then comes from the station's news
                UIObject item = value instanceof UIObject ? (UIObject) value : null;
                // For a plain value, the value itself is cast to String and used as the type name.
                // Parsing goes through SourceType.getValue, so unknown names throw.
                Source.SourceType sourceType = Source.SourceType.getValue(item != null ? item.getAttributeStringValue("type", null) : (String) value);
                source.setType(sourceType);
                // A plain identifier leaves the id null, which marks the source for lookup in the
                // station's news.
                source.setId(item != null ? item.getAttributeStringValue("id", null) : null);
                if (source.getType() != null) {
                    result.add(source);
                }
            }
        }
        return result;
    }

    private void loadSources() {
        Log.d(TAG, "loadSources");
        // For example, an attribute of [facebook, {type: rss, id: x}] gives a Facebook source with
        // a null id, so readSources becomes true.
        boolean readSources = sources.isEmpty();
        if (sources.isEmpty() == false) {
            for (Source source : sources) {
                if (source.getId() == null) {
                    readSources = true;
                    break;
                }
            }
        }

        if (readSources == true) {
            Log.d(TAG, "subscribe");
            // The subscription is kept for clean(). If station news emits more than once, each
            // emission reruns this callback against the same list and notifies the listener again.
            subscription = StationManager.getInstance().subscribeToNews(stationId, new Action1<List<SocialNews>>() {
                @Override
                public void call(List<SocialNews> socialNews) {
                    if (sources.size() == 0) {
                        Log.d(TAG, "add all sources");
                        addAllValidSources(socialNews);
                    } else {
                        for (Source source : sources) {
                            if (source.getId() == null) {
                                for (SocialNews item : socialNews) {
                                    // Types are matched case-insensitively. When several items
                                    // share a type, the last one's value wins: two "twitter" items
                                    // with values a and b give id b.
                                    if (item.getType().toLowerCase().equals(source.getType().name().toLowerCase())) {
                                        source.setId(item.getValue());
                                    }
                                }
                            }
                        }
                        //remove the sources whose id is still not initialized
                        for (Iterator<Source> iterator = sources.iterator(); iterator.hasNext(); ) {
                            Source source = iterator.next();
                            if (source.getId() == null) {
                                iterator.remove();
                            }
                        }
                        // If no configured type matched any station entry, the code falls back to
                        // all valid station sources, the same as an empty attribute.
                        if (sources.size() == 0) {
                            Log.d(TAG, "add all sources because nothing matches");
                            addAllValidSources(socialNews);
                        }
                    }
                    notifyListener();


                }

                private void addAllValidSources(List<SocialNews> socialNews) {
                    for (SocialNews item : socialNews) {
                        if (isValidSourceType(item.getType())) {
                            // The item's category becomes the display name, and the station id
                            // stays null on these sources.
                            Source source = new Source(item.getType(), item.getValue(), item.getCategory());
                            sources.add(source);
                        } else {
                            Log.e(TAG, "Found invalid source type:" + item.getType());
                        }
                    }
                }

                // Checked before constructing a Source, because that constructor's valueOf throws
                // for unknown type names.
                public boolean isValidSourceType(String type) {
                    Source.SourceType[] sourcesAvailable = Source.SourceType.values();
                    for (Source.SourceType source : sourcesAvailable) {
                        if (source.name().equalsIgnoreCase(type)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            Log.d(TAG, "complete");
            notifyListener();
        }
    }

    private void notifyListener() {
        Log.d(TAG, "notifyListener " + sources.size());
        SourceReaderListener listener = listenerWeakReference.get();
        if (listener != null) {
            // The listener receives the live sources field, so later callbacks change the list it
            // holds.
            listener.onSourcesRead(sources);
        } else {
            Log.d(TAG, "is null");
        }
    }

    /**
     * Stops further station-news callbacks. Calling it again does nothing, because the field is
     * nulled.
     */
    public void clean() {

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

    }


    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> social);
    }
}
