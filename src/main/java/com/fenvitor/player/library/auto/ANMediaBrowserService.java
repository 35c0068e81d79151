/*
 * Publishes the app's stations, channels and streams to MediaBrowserCompat clients and mirrors the
 * player's state into a MediaSessionCompat. Browsing runs from onGetRoot, which hands out the last
 * station id as the root, through onLoadChildren, which waits for Initializer, into loadMediaItems
 * and publishChannels. Transport commands arrive in MediaSessionCallback and become PlayerManager
 * calls. Player entry and track events come back through the subscriptions made in
 * registerForPlayerEvents and feed updatePlaybackState, updateMetadata and displayArtwork. Those
 * three share currentMetaData, trackDataEvent and lastLoadedStream, and all of them write to the
 * same session.
 */
package com.fenvitor.player.library.auto;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.support.v4.media.MediaBrowserCompat;
import androidx.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import info.debatty.java.stringsimilarity.Damerau;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Media browser service that owns one MediaSessionCompat for its whole lifetime. Browse replies
 * are always sent asynchronously through detached results. The PlayerManager subscriptions are
 * made lazily on the first children load and are released in onDestroy.
 */
@RequiresApi(21)
public class ANMediaBrowserService   extends MediaBrowserServiceCompat {

    private static final String TAG = ANMediaBrowserService.class.getSimpleName();

    /**
     * Sentinel root id that onGetRoot hands out when no station is known yet; loadMediaItems maps
     * it to the last or default station.
     */
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";

    /**
     * Created in onCreate; every metadata and playback-state update goes through this session.
     */
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder mStateBuilder;
    /**
     * Extras given to the session, built once in onCreate with CarHelper's slot reservation flags
     * all set to true.
     */
    private Bundle sessionExtras;


    /**
     * Latest metadata pushed to the session. Track-data titles and fetched artwork are layered
     * onto copies of it, so it must be set by updateMetadata before those copies are made.
     */
    private MediaMetadataCompat currentMetaData;
    /**
     * Last track data received; cleared when a new entry starts PREPARING so a previous stream's
     * title is not applied to the next one.
     */
    private TrackDataEvent trackDataEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");

        // Create a new MediaSession.
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG);
        // The session token has to be registered with the browser service before clients connect,
        // or they cannot build a controller for this session.
        setSessionToken(mediaSession.getSessionToken());

        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS|MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, SingleScreenActivity.class);
        // Request code 99 with FLAG_UPDATE_CURRENT keeps a single reusable PendingIntent that
        // opens SingleScreenActivity from the session UI.
        PendingIntent pi = PendingIntent.getActivity(context, 99, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        sessionExtras = new Bundle();
        CarHelper.setSlotReservationFlags(sessionExtras, true, true, true);
        mediaSession.setExtras(sessionExtras);
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SEEK_TO |
                                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH);

        // Publishes an initial state so controllers see the supported actions before the player
        // has emitted any event.
        mediaSession.setPlaybackState(mStateBuilder.build());
    }

    /**
     * Ensures Initializer.initialize runs at most once per service instance, even when several
     * onLoadChildren calls arrive before initialization completes.
     */
    boolean initCalled = false;

    @Override
    public void onDestroy() {
        // Nulling the subscriptions after unsubscribing lets registerForPlayerEvents subscribe
        // again if loading resumes.
        if(entryEventSubscription!= null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if(trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.d(TAG, "onGetRoot");
        // Every client gets a root and this method never returns null. The root falls back to the
        // empty sentinel when the application manager is not ready or no station has been opened
        // yet.
        if(ApplicationManager.getInstance() == null) {
            return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
        }
        if(StringUtil.isStringEmpty(ApplicationManager.getLastStationId())) {
            return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
        }
        return new BrowserRoot(ApplicationManager.getLastStationId(), null);
    }

    @Override
    public void onLoadChildren(@androidx.annotation.NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "onLoadChildren initCalled="+initCalled+" threadId = " + Thread.currentThread().getId());

        // Both branches detach the result, because loadMediaItems may reply later from an Rx
        // callback. A result must be detached before this method returns if sendResult is not
        // called synchronously.
        if(Initializer.getInstance() == null || !Initializer.getInstance().isInitialized()) {
            result.detach();
            //detached so we do the required operations and call "result.sendResult(result);"
            if(!initCalled) {
                initCalled =true;
                Initializer.initialize(getApplication());
            }

            // Only the first emission of the initialize observable is used. True loads the items,
            // while false answers with null so the client is not left waiting.
            Initializer.getInstance().getInitializeObservable().first().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG, "initialization callback "+aBoolean);
                    if (aBoolean) {
                        loadMediaItems(parentId,result);
                    } else {
                        result.sendResult(null);
                    }
                }
            });
        } else {
            result.detach();
            loadMediaItems(parentId,result);
        }
    }


      private Subscription entryEventSubscription;
    private Subscription trackDataSubscription;

    private void registerForPlayerEvents() {
        // Idempotent: while the entry subscription is live, the subscriptions made earlier are
        // kept and nothing is subscribed twice.
        if(entryEventSubscription !=null && !entryEventSubscription.isUnsubscribed()) {
            return;
        }
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                // Clearing trackDataEvent before updatePlaybackState makes updateMetadata build
                // the title from the new stream instead of stale track data.
                if(event.getState() == EntryEvent.State.PREPARING) {
                    trackDataEvent = null;
                }
                updatePlaybackState(event);
            }
        });
        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(new Action1<TrackDataEvent>() {
            @Override
            public void call(TrackDataEvent event) {
                trackDataEvent = event;
                // Only the title of the current metadata is replaced, so media id, artist,
                // duration and art URI from buildMetaFromStream are kept.
                currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackDataEvent.getTrackData().getTitle())
                        .build();
                mediaSession.setMetadata(currentMetaData);
                // After the title is updated, artwork for the new track is looked up
                // asynchronously.
                loadLogoFromTrackData(trackDataEvent);
            }
        });

    }

    private void loadLogoFromTrackData(TrackDataEvent trackDataEvent) {
        // The stream id and track string are captured as finals so both async callbacks can log
        // which request failed.
        final String streamId = trackDataEvent.getStream().getId();
        // The artwork lookup key is the track data's toString(), not its title.
        final String currentMetaDataTitle = trackDataEvent.getTrackData().toString();
        ArtWorkManager.getInstance().getArtWorkInfo(currentMetaDataTitle).subscribe(new Action1<ArtWorkInfo>() {
            @Override
            public void call(ArtWorkInfo artWorkInfo) {
                // Only a non-empty image URL replaces the artwork; a null info or empty URL leaves
                // the current art in place and only logs a warning.
                if(artWorkInfo != null && !StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                    displayArtwork(artWorkInfo.getImageUrl());
                } else {
                    Log.w(TAG, "No artworkInfo found for stream:" + streamId + " with currentMetaData:" + currentMetaDataTitle);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId + " with corresponding  currentMetaData: "
                        + currentMetaDataTitle, throwable);
            }
        });
    }

    private void loadMediaItems(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        registerForPlayerEvents();

        Log.d(TAG, "loadMediaItems parentId="+parentId);
        // The sentinel root resolves to the last opened station, or to the default station. The
        // default is then stored as the last station, so the equality check below treats it as the
        // root. Example: with last station "s1", "__EMPTY_ROOT__" becomes "s1" and its channels
        // are published.
        if(parentId.equalsIgnoreCase(MEDIA_ID_EMPTY_ROOT)) {
           parentId =  ApplicationManager.getLastStationId();
            if(StringUtil.isStringEmpty(parentId)) {
                parentId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
                // no station opened yet: the car opens the default one
                ApplicationManager.getInstance().setLastStationId(parentId);
            }
        }
        Log.d(TAG, "loadMediaItems for id="+parentId);
        //we ensured initialization is done above, so checkout if we have any channels available for this station?
        if(ApplicationManager.getInstance().getLastStationId().equals(parentId)) {
            //the root has been clicked, publish root channels
            if(ChannelsManager.getInstance().getChannels(parentId) == null || ChannelsManager.getInstance().getChannels(parentId).size() == 0) {
                //channels not yet initialized
                ChannelsManager.getInstance().getObservable(parentId).limit(1).subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        Log.d(TAG, "got channels " + channels.size());
                        publishChannels(channels,result);
                    }
                }, caught -> {
                    Log.e(TAG, "Could not handle retrieve of channels...");
                    result.sendResult(null);
                });
            } else {
                publishChannels(ChannelsManager.getInstance().getChannels(parentId),result);
            }
        } else {
            //a channel has been clicked
            List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
            // Reached when a browsable channel item from publishChannels is opened, since its
            // media id is the channel id.
            Channel channel = ChannelsManager.getInstance().getChannel(parentId);
            for (Stream stream: channel.getStreams()) {
                // CTL and HTML streams are left out of the browse list; every other stream becomes
                // a playable item.
                if(stream.getType() == Stream.TypeEnum.CTL || stream.getType() == Stream.TypeEnum.HTML) {
                    continue;
                }
                MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                        .setTitle(stream.getName())
                        .setDescription(stream.getDescription())
                        .setMediaId(stream.getId())
                        .setMediaUri(Uri.parse(stream.getUrl()));
                if(stream.getImage() !=null) {
                    // A failure while parsing the image is caught so the item is still added
                    // without an icon.
                    try {
                        description.setIconUri(Uri.parse(stream.getImage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mediaItems.add(new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            // A channel whose streams are all CTL or HTML yields an empty list, not null.
            result.sendResult(mediaItems);
        }
    }

    private void publishChannels(List<Channel> channels, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "publishChannels "+channels.size());
        // A null or empty list answers null, which tells the client the load failed.
        if(channels !=null && channels.size() !=0) {
            List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
            // Only channels kept by ProgramsUtils.filterAudioChannels are published, in the order
            // that method returns them.
            for (Channel channel : ProgramsUtils.filterAudioChannels(channels)) {
                Stream stream = null;
                // a channel with a single stream is shown as that stream
                if (channel.getStreams().size() == 1) {
                    stream = channel.getStreams().get(0);
                }
                MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                        .setTitle(stream != null ? stream.getName() : channel.getName())
                        .setDescription(stream != null ? stream.getDescription() : channel.getDescription())
                        .setMediaId(stream != null ? stream.getId() : channel.getId());
                if (stream != null) {
                    description.setMediaUri(Uri.parse(stream.getUrl()));
                }
                String image = stream !=null ? stream.getImage() : channel.getImage();
                if (image != null) {
                    try {
                        description.setIconUri(Uri.parse(image));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mediaItems.add(new MediaBrowserCompat.MediaItem(description.build(), stream != null ? MediaBrowserCompat.MediaItem.FLAG_PLAYABLE : MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
            result.sendResult(mediaItems);
        } else {
            Log.d(TAG, "initialization failed on loading channels");
            result.sendResult(null);
        }
    }

    public static boolean isCarUiMode(Context context) {
        // True only when the UiModeManager reports UI_MODE_TYPE_CAR.
        if ((((UiModeManager) context.getSystemService(UI_MODE_SERVICE)).getCurrentModeType()
                == Configuration.UI_MODE_TYPE_CAR)) {
            Log.d(TAG, "Running in Car mode");
            return true;
        } else {
            Log.d(TAG, "Running on a non-Car mode");
            return false;
        }
    }

    public void handlePlayRequest(String id) {
        Log.d(TAG, "handlePlayRequest");

            // Fallback order: the stream with the given id, then the player's last entry, then the
            // first stream of the first channel of the last station.
            Stream streamToLoad = null;

            if (id != null) {
                streamToLoad = ChannelsManager.getInstance().getStream(id);
            }
            if(streamToLoad == null) {
                //try last loaded stream, if it doesn't make sense pick first
                if(PlayerManager.getInstance().getLastEvent() !=null && PlayerManager.getInstance().getLastEvent().getEntry() !=null) {
                    streamToLoad = PlayerManager.getInstance().getLastEvent().getEntry();
                } else {
                    List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                    if (channels == null || channels.isEmpty()) {
                        // With no channels known for the last station, nothing is played and the
                        // request is silently dropped.
                        return;
                    }
                    // Expects the first channel to have at least one stream.
                    streamToLoad = channels.get(0).getStreams().get(0);
                }

            }

            PlayerManager.getInstance().play(streamToLoad);
    }

    public void handlePauseRequest() {
            Log.d(TAG, "pause" );
            PlayerManager.getInstance().pause();
        }


    private Stream lastLoadedStream = null;

    public void updatePlaybackState(EntryEvent entryEvent) {
        Log.d(TAG, "updatePlaybackState, playback state " + entryEvent);
        // Progress is scaled by 1000 to give the millisecond position PlaybackStateCompat expects.
        long position = PlayerManager.getInstance().getLastProgress() * 1000;

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        int state;
        switch (entryEvent.getState()) {
            // STOPPED and END both report STATE_STOPPED; any state not listed reports STATE_NONE.
            case STOPPED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case END:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case ERROR:
                state = PlaybackStateCompat.STATE_ERROR;
                break;
            case PREPARING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case STARTED:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
        }

        if(state == PlaybackStateCompat.STATE_ERROR) {
            stateBuilder.setErrorMessage("Failed to play stream");
        }
        // Speed 1.0 with the elapsedRealtime timestamp lets controllers advance the shown position
        // on their own between updates.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        Stream stream = entryEvent.getEntry();
        // Set the activeQueueItemId if the current index is valid.
        if (stream != null) {
            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setTitle(stream.getName())
                    .setDescription(stream.getDescription())
                    .setMediaId(stream.getId())
                    .setMediaUri(Uri.parse(stream.getUrl()));
            if (stream.getImage() != null) {
                try {
                    description.setIconUri(Uri.parse(stream.getImage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The queue item id is fixed at 1, so the active queue item id is 1 whenever an entry
            // is present.
            MediaSessionCompat.QueueItem qItem = new MediaSessionCompat.QueueItem(description.build(), 1);
            stateBuilder.setActiveQueueItemId(qItem.getQueueId());
            // Called on every entry event; updateMetadata skips the rebuild when the stream id has
            // not changed.
            updateMetadata(stream);
        }

        mediaSession.setPlaybackState(stateBuilder.build());
    }


    public void updateMetadata(Stream loadedStream) {

         Log.d(TAG, "updateMetadata streamId=" + (loadedStream != null ? loadedStream.getId() : null));
         // A null stream forgets the last stream, so the next non-null stream is always rebuilt
         // even if it has the same id as before.
         if (loadedStream == null) {
             lastLoadedStream = null;
             return;
         }
         if (lastLoadedStream != null) {
             // Repeated events for the same stream id return here, which keeps the title and
             // artwork already layered onto currentMetaData.
             if (lastLoadedStream.getId().equals(loadedStream.getId())) {
                 return;
             }
         }
         lastLoadedStream = loadedStream;

         // Clearing the metadata first means controllers do not keep showing the previous stream's
         // fields while the new metadata is built.
         mediaSession.setMetadata(null);

         currentMetaData = buildMetaFromStream(loadedStream);

         // Track data is applied only when it belongs to this stream, which is compared by stream
         // id.
         if (trackDataEvent != null && trackDataEvent.getStream().getId().equals(loadedStream.getId())) {
             //we have track data, of type title so update it
             currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                     .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackDataEvent.getTrackData().getTitle()).build();
             loadLogoFromTrackData(trackDataEvent);
         }

         mediaSession.setMetadata(currentMetaData);

         // When the stream image gives the description an icon URI but no bitmap, the image is
         // fetched and added as artwork.
         if(currentMetaData.getDescription().getIconBitmap() == null && currentMetaData.getDescription().getIconUri() !=null) {
             displayArtwork(currentMetaData.getDescription().getIconUri().toString());
         }
    }

    private void displayArtwork(String url) {
        Log.d(TAG, "displayArtwork");
        // An empty URL clears both art bitmaps and the art URI in one update, with no fetch.
        if(StringUtil.isStringEmpty(url)) {
            //empty logo
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(currentMetaData)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null)
                    .build();

            mediaSession.setMetadata(metadata);
            return;
        }
        AlbumArtCache.getInstance().fetch(url, new AlbumArtCache.FetchListener() {
            @Override
            public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {

                // The fetch is asynchronous, so the art is layered onto whatever currentMetaData
                // holds when the fetch completes.
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(currentMetaData)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl)
                        .build();

                mediaSession.setMetadata(metadata);
            }
        });
    }


    private MediaMetadataCompat buildMetaFromStream(Stream metadata) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, metadata.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.getChannel().getName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.getName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, metadata.getDuration() * 1000L)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, metadata.getImage())
                .build();

    }

    /**
     * Get the playback actions available in the current player state.
     *
     * @return The available actions.
     */
    private long getAvailableActions() {
        long actions;
        // Both branches share every action except one: while playing, PAUSE is offered instead of
        // PLAY.
        if(PlayerManager.getInstance().isPlaying()) {
            actions =
                    PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        } else {
            actions =   PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        }
        return actions;
    }


    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
          Log.d(TAG, "play");
            // A bare play goes through handlePlayRequest's fallbacks and resumes the last entry or
            // the first stream.
            handlePlayRequest(null);
        }


        @Override
        public void onSkipToQueueItem(long id) {
            Log.d(TAG, "OnSkipToQueueItem:" + id);
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo:" + position);

            // The cast binds before the division, so the millisecond position is cut to int and
            // then turned into seconds: 90500 becomes 90. A value above Integer.MAX_VALUE wraps on
            // the cast.
            PlayerManager.getInstance().seek(((int)position/1000));
        }



        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);

            // An unknown media id also goes through handlePlayRequest's fallback chain.
            handlePlayRequest(mediaId);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=");

            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=");

            PlayerManager.getInstance().stop();
        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "skipToNext");
            //SKIP to another entry in the list or another channel in list
             EntryEvent lastEntry = PlayerManager.getInstance().getLastEvent();
            // With nothing loaded yet, skip behaves like a plain play request.
            if(lastEntry == null || lastEntry.getEntry() == null) {
                handlePlayRequest(null);
            } else {
                //we have stream already so go to next
                List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                Stream current = lastEntry.getEntry();
                int index = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                Stream streamToLoad;
                // Moves within the current channel first; after its last stream, it goes to the
                // first stream of the next channel in the last station's list, and after the last
                // channel it wraps to the first. Example: with A[a1, a2] and B[b1], a2 goes to b1
                // and b1 goes to a1.
                if (index < current.getChannel().getStreams().size() - 1) {
                    streamToLoad = current.getChannel().getStreams().get(index +  1);
                } else {
                    //go to next channel
                    int indexOfChannel = Util.getIndexOfChannel(channels, current.getChannel());
                    if (indexOfChannel < channels.size() - 1) {
                        streamToLoad = channels.get(indexOfChannel + 1).getStreams().get(0);
                    } else {
                        //start from first channel
                        streamToLoad = channels.get(0).getStreams().get(0);
                    }
                }
                PlayerManager.getInstance().play(streamToLoad);
                // The NEXT action is recorded against the station that owns the new stream's
                // channel.
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(streamToLoad.getChannel().getId()), AnalyticsManager.PlayerAction.NEXT);
            }
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious");
            //SKIP to another entry in the list or another channel in list
            EntryEvent lastEntry = PlayerManager.getInstance().getLastEvent();
            if(lastEntry == null || lastEntry.getEntry() == null) {
                handlePlayRequest(null);
            } else {
                //we have stream already so go to previous
                Stream current = lastEntry.getEntry();
                int index = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                Stream streamToLoad;
                // The mirror of skip-next: it goes back within the channel, then to the last
                // stream of the previous channel, and from the first channel it wraps to the last
                // stream of the last channel. Example: with A[a1, a2] and B[b1], b1 goes to a2 and
                // a1 goes to b1.
                if (index > 0) {
                    streamToLoad = current.getChannel().getStreams().get(index - 1);
                } else {
                    //go to previous channel
                    List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                    int indexOfChannel = Util.getIndexOfChannel(channels, current.getChannel());
                    if (indexOfChannel > 0) {
                        streamToLoad = channels.get(indexOfChannel - 1).getStreams().get(channels.get(indexOfChannel - 1).getStreams().size() - 1);
                    } else {
                        //start from last stream of last channel
                        streamToLoad = channels.get(channels.size()-1).getStreams().get(channels.get(channels.size()-1).getStreams().size() - 1);
                    }
                }

                PlayerManager.getInstance().play(streamToLoad);
                // The PREVIOUS action is recorded against the station that owns the new stream's
                // channel.
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(streamToLoad.getChannel().getId()), AnalyticsManager.PlayerAction.PREVIOUS);

            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.d(TAG, "playFromSearch  query=" + query);

            //find the best match, lowest Damerau distance in all channels and streams
            double score =100;
            Stream bestMatch = null;
            Damerau damerau = new Damerau();
            for (Channel channel: ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId())) {

                // Names are lowercased while the query is compared as received. A channel match
                // plays that channel's first stream; example: "jazz" against channel "Jazz" scores
                // 0 and picks its first stream.
                double chanScore = damerau.distance(query, channel.getName().toLowerCase());
                if(chanScore < score) {
                    score = chanScore;
                    bestMatch = channel.getStreams().get(0);
                }
                for (Stream stream: channel.getStreams()) {
                    double streamScor = damerau.distance(query, stream.getName().toLowerCase());
                    if(streamScor < score) {
                        score = streamScor;
                        bestMatch = stream;
                    }
                }
            }
            Log.d(TAG, "playFromSearch bestMatch = "+score);
            // When no candidate scores below 100, nothing is played.
            if(bestMatch !=null) {
                PlayerManager.getInstance().play(bestMatch);
            }
       }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
        }
    }
}
