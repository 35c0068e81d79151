/*
 * Plays one stream entry through ExoPlayer and turns player events into the base player's play,
 * pause, end and error callbacks. The constructor builds the player and asks it to play, and the
 * idle-state callback that follows calls preparePlayer. preparePlayer picks a local-file source, a
 * plain HTTP source, or an HTTP source with a stream token fetched asynchronously, then hands the
 * media source to finishPrepare. For non-Opus streams a customised MediaCodec renderer copies each
 * decoded PCM buffer while a recording file is open, encodes it to MP3 with LAME and writes it
 * out. The stopped, ended and error flags decide which player events are forwarded, and whether
 * play() seeks back to the start or rebuilds the player.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.icyokhttp.OkHttpDataSourceFactory;
import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AudioPlayer extends EntryPlayer implements ExoPlayer.EventListener, PlayerCallback {

    /**
     * Set only by stop(); once true, play() does nothing and state and error events are ignored,
     * so this instance cannot be restarted.
     */
    private boolean stopped = false;
    /**
     * Set when a non-live entry plays to its end; the next play() clears it and seeks to 0 instead
     * of rebuilding the player.
     */
    private boolean ended = false;
    /**
     * Set on a player error or an early end; the next play() clears it and replaces the player
     * through cleanPlayer and initPlayer.
     */
    private boolean error = false;
    /**
     * Pending stream-token request; it is unsubscribed before a new request and in cleanPlayer, so
     * an old token result is not delivered after that.
     */
    private Subscription authSubscription;
    private ExoPlayer player;
    /**
     * Non-null exactly while recording; the renderer checks it on every output buffer to decide
     * whether to copy the decoded audio.
     */
    private BufferedOutputStream recordingOutputStream = null;
    /**
     * Wall-clock milliseconds at recording start, or 0 when not recording; getProgress uses it to
     * report elapsed recording seconds.
     */
    private long recordintStart = 0;
    //used as parent handler for decoder events
    private Handler handler;
    /**
     * Created on the first input format the renderer sees and kept for later formats, so the
     * encoder keeps the first stream's settings.
     */
    private AndroidLame androidLame;
    //sent with every stream request, such as a stream token of header type
    private final Map<String, String> requestHeaders = new HashMap<>();


    /**
     * Nothing is prepared here: with no media source the player is idle, and the state callback
     * caused by setPlayWhenReady(true) starts preparePlayer.
     */
    public AudioPlayer(Context context, Stream entry) {
        super(context, entry);
        Log.d(TAG, "AudioPlayer " + entry.getName() + " " + entry.getType());

        // Handler bound to the constructing thread's looper; the renderer posts its audio events
        // through it.
        handler = new Handler();
        initPlayer();
        player.setPlayWhenReady(true);
    }

    /**
     * Safe to call twice, because both fields are set to null after release; synchronized with
     * play, pause and stop.
     */
    private synchronized void cleanPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
        if (authSubscription != null) {
            authSubscription.unsubscribe();
            authSubscription = null;
        }
    }

    private void initPlayer() {
        //initalize the player
        if (entry.getType() == Stream.TypeEnum.OPUS) {
            // The libopus renderer has no recording hook; startRecording only accepts AAC and MP3
            // entries, so Opus entries never record.
            LibopusAudioRenderer renderer = new LibopusAudioRenderer();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newInstance(new Renderer[]{renderer}, trackSelector);
        } else {
            //MediaCodec renderer extended to capture the decoded audio for recording
            MediaCodecAudioRenderer mediaCodecAudioRenderer = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, null,
                    true, handler, null, AudioCapabilities.getCapabilities(context)) {
                @Override
                protected void onInputFormatChanged(Format newFormat) throws ExoPlaybackException {
                    Log.d(TAG, "onInputFormatChanged");
                    // Only the first format configures LAME; a later format change reuses the
                    // existing encoder unchanged.
                    if (androidLame == null) {
                        LameBuilder builder = new LameBuilder();
                        int sampleRate = newFormat.sampleRate;
                        int channelCount = newFormat.channelCount;
                        int stereoMode = newFormat.stereoMode;
                        Log.d(TAG, "sampleRate=" + sampleRate + " channelCount=" + channelCount + " stereoMode=" + stereoMode);
                        builder.inSampleRate = sampleRate;
                        if (channelCount == 1) {
                            // mono: writeToMp3 takes each two samples as one left/right frame, half as many frames a second
                            builder.inSampleRate = sampleRate / 2;
                        }
                        androidLame = builder.build();
                    }
                    // The base class must still handle the format so the codec is set up for it;
                    // skipping this call would break decoding.
                    super.onInputFormatChanged(newFormat);
                }

                @Override
                protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, int bufferIndex, int bufferFlags, long bufferPresentationTimeUs, boolean shouldSkip, Format format) throws ExoPlaybackException {
                    // Position saved before the base class consumes the buffer, so the number of
                    // bytes it consumed can be computed afterwards.
                    int bufferPosition = buffer.position();
                    byte[] audioBuffer = null;
                    if (recordingOutputStream != null) { //when we have a recordingOutputStream we get the buffer data.
                        // The copy must happen before super, which may advance the position past
                        // the data; absolute gets leave the position unchanged for super.
                        audioBuffer = new byte[buffer.remaining()];
                        for (int i = 0; i < buffer.remaining(); i++) {
                            audioBuffer[i] = buffer.get(buffer.position() + i);
                        }
                    }
                    // Sends the buffer to the audio output; true means the whole buffer was
                    // consumed, false means part or none of it fit.
                    boolean processResult = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, bufferPresentationTimeUs, shouldSkip, format);
                    int changedBufferPosition = buffer.position();
                    //if should record, we encode the buffer before processed
                    if (audioBuffer != null) {
                        try {
                            if (processResult) {
                                //if buffer was read fully.
                                writeToMp3(audioBuffer, audioBuffer.length);
                            } else if (changedBufferPosition > bufferPosition) {
                                //buffer was partially processed, we need to write only the difference
                                writeToMp3(audioBuffer, changedBufferPosition - bufferPosition);
                            }
                        }
                        catch (Exception e) {
                            // Encoding or write failures are only printed, so playback goes on and
                            // the recording just misses that buffer.
                            e.printStackTrace();
                        }
                    }

                    return processResult;
                }
            };
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            player = ExoPlayerFactory.newInstance(new Renderer[]{mediaCodecAudioRenderer}, trackSelector);
        }

        player.addListener(this);
    }

    /**
     * Expects 16-bit little-endian interleaved PCM, 4 bytes per left/right frame; 4096 bytes give
     * 1024 shorts per channel and a sampleCount of 1024.
     */
    private void writeToMp3(byte[] audioBuffer, int length) throws Exception {
        short[] leftBuffer = new short[length / 4];
        short[] rightBuffer = new short[length / 4];

        int sampleCount = byteToShort(audioBuffer, length, leftBuffer, rightBuffer);
        // Fixed 8192-byte output buffer for each encode call.
        byte[] mp3buf = new byte[8192];
        //encode the buffer in mp3 and write out the result
        int encodedSize = androidLame.encode(leftBuffer, rightBuffer, sampleCount, mp3buf);
        // Only a positive size is written; 0 means LAME has kept the samples and has no MP3 frame
        // ready yet.
        if (encodedSize > 0) {
            recordingOutputStream.write(mp3buf, 0, encodedSize);
        }
    }

    /**
     * Even shorts go to left and odd shorts to right: i=0 fills left[0], i=2 fills right[0] and
     * counts one pair, i=4 fills left[1]. Returns the number of complete pairs.
     */
    private int byteToShort(byte[] audioBuffer, int length, short[] leftBuffer, short[] rightBuffer) {
        int sampleCount = 0;
        for (int i = 0; i < length; i += 2) { //every 2 bytes
            short value = byteToShortLE(audioBuffer[i], audioBuffer[i + 1]);
            if (i % 4 == 0) { //every 2 values (shorts) are for left/right
                leftBuffer[(i / 4)] = value;
            } else {
                rightBuffer[(i / 4)] = value;
                sampleCount++;
            }
        }
        return sampleCount;
    }

    private void preparePlayer() {
        // The UI gets the preparing event before any of the three source paths below starts.
        onPlayPrepare(); //launch preparing event to UI

        //we need the user authentication url/query to be added to the current media
        final String originalLink = getUrl();
        final Uri uri = Uri.parse(originalLink);
        Log.d(TAG, uri.toString());

        //check if the url is for a local or http stream
        if (HttpUrl.parse(originalLink) == null) { //url is null or invalid (tests, or local files)

            MediaSource mediaSource = buildMediaSource(uri, new FileDataSourceFactory());
            finishPrepare(mediaSource);

        } else {

            if (entry.getNeedsAuth()) { //entry requires 'authentication' (token)
                Log.d(TAG, "get stream token");
                if (authSubscription != null) {
                    authSubscription.unsubscribe();
                    authSubscription = null;
                }

                // Token request runs on the io scheduler, and the result is handled on the main
                // thread, where the player is prepared.
                authSubscription = ProfileManager.getInstance().getStreamTokenObservable(entry.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<StreamToken>() {
                            @Override
                            public void call(StreamToken streamToken) {
                                MediaSource mediaSource;

                                // A null token reports an error and leaves the player unprepared.
                                if (streamToken == null) {
                                    onPlayError();
                                    return;
                                }
                                if (streamToken.getType() == StreamToken.TypeEnum.QUERY) {
                                    // Example: token name "t" and value "abc" turn the stream URL
                                    // into the same URL with t=abc added to its query.
                                    Uri uri2 = uri.buildUpon().appendQueryParameter(streamToken.getName(), streamToken.getValue()).build();

                                    mediaSource = buildMediaSource(uri2);
                                    finishPrepare(mediaSource);

                                } else {
                                    //HEADER
                                    requestHeaders.put(streamToken.getName(), streamToken.getValue());
                                    // The header is stored in requestHeaders before
                                    // buildMediaSource hands that map to the data source factory.
                                    mediaSource = buildMediaSource(uri);
                                    finishPrepare(mediaSource);

                                }


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed token request is printed and reported as a play error;
                                // no media source is built.
                                throwable.printStackTrace();
                                onPlayError();
                            }
                        });

            } else {

                //finish preparation with original url
                MediaSource mediaSource = buildMediaSource(uri);
                finishPrepare(mediaSource);

            }
        }
    }


    /**
     * Each call builds a new OkHttp client with 5-second connect and read timeouts and its own
     * in-memory cookie store that accepts all cookies. This player is passed as the
     * PlayerCallback, so stream metadata arrives in playerMetadata.
     */
    private MediaSource buildMediaSource(Uri uri) {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);


        OkHttpClient customOkHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).
                cookieJar(new JavaNetCookieJar(cookieManager)).build();
        return buildMediaSource(uri, new OkHttpDataSourceFactory(customOkHttpClient,
                RetrofitUtils.getInstance().getUserAgent(), null, this, requestHeaders));


    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Only URIs with a host can be HLS; local paths have no host and always use the extractor
        // source, which also keeps isHLSFileType from reading a null host.
        if(uri.getHost()!=null && isHLSFileType(uri)){
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        }
        return new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    private boolean isHLSFileType(Uri uri){
        // HLS when the path ends in .m3u8, or when the host matches the listed one and the path
        // does not end in .mp3; a path ending in .mp3 on any other host goes to the extractor.
        return  (uri.getHost().contains("open.live.bbc.co.uk") && !uri.getPath().endsWith(".mp3")) || uri.getPath().endsWith(".m3u8");
    }

    private void finishPrepare(MediaSource mediaSource) {
        player.prepare(mediaSource);
        // On-demand entries resume from the last saved position; live entries and a saved position
        // of 0 start from the player's default position.
        if (!entry.getLive() && getLastPosition()!=0) {
            player.seekTo(getLastPosition());
        }
    }

    @Override
    public void startRecording() {
        super.startRecording();
        Log.d(TAG, "startRecording");
        //can be activated or paused and resumed
        if (recordingOutputStream == null && !stopped && !error && player != null && player.getPlayWhenReady() && entry.getLive() && (entry.getType() == Stream.TypeEnum.AAC || entry.getType() == Stream.TypeEnum.MP3))
            try {
                Log.d(TAG, "createRecordingOutputStream");
                // Once this is non-null, the renderer starts copying and encoding from its next
                // output buffer. If the file cannot be opened, the field stays null and the error
                // is only logged.
                recordingOutputStream = new BufferedOutputStream(new FileOutputStream(RecordingsManager.getInstance().getPathForPersonalRecording(entry)));
                recordintStart = System.currentTimeMillis();
                //start event
                RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newStart());
            } catch (Exception e) {
                Log.e(TAG, "error creating recording file", e);
            }
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
        Log.d(TAG, "stopRecording");
        if (recordingOutputStream != null) {
            try {
                Log.d(TAG, "closeRecordingOutputStream");
                recordingOutputStream.flush();
                recordingOutputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "error closing recording file", e);
            }
            recordingOutputStream = null;
            recordintStart = 0;
            //stop event
            RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newStop());
            RecordingsManager.getInstance().updateRecordingsObservable(StationManager.getInstance().getStationForChannel(entry.getChannel().getId()).getId());
        }
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play " + stopped + " " + error);
        if (!this.stopped) {
            if (ended) {
                ended = false;
                player.seekTo(0);
            } else if (error) {
                error = false;
                cleanPlayer();
                initPlayer();
            }
            if (player != null) {
                player.setPlayWhenReady(true);
            }

        }
    }

    @Override
    public synchronized void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        onPlayStop();
        cleanPlayer();
    }

    @Override
    protected long getProgress() {
        if (player != null) {
            if (recordintStart > 0) {
                //update the UI for the progress on the 'rec' button
                RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newProgress((int) (System.currentTimeMillis() - recordintStart) / 1000));
            }
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    protected void seekToPosition(int seconds) {
        // Seconds to milliseconds: 90 becomes 90000.
        player.seekTo(seconds * 1000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
        if (!stopped && !ended && !error) {
            if (playbackState == Player.STATE_READY) {
                //we are ready (might not be playing yet)
                if (playWhenReady) {
                    //the player is active, not paused
                    onPlayStart();
                } else {
                    //ready but inactive (ex: initial prepare, player buffered but didn't play yet)
                    onPlayPause();
                    if (entry.getLive() && !entry.getIsSeekable()) {
                        //if stream is live and not seekable, restart player with a fresh stream on resume
                        //player is still in prepared state, so setPlayWhenReady(true) wont do anything, the player needs to be in idle state, so it needs a stop
                        player.stop();
                    }
                }
            } else if (playbackState == Player.STATE_ENDED) {
                //the player has finished playing the media
                if (entry.getLive()) {
                    //live stream, report error (restart should happen on next play)
                    error = true;
                    onPlayError();
                } else {
                    // Example with duration 3600: a last position of 3500 gives 3510 < 3600, which
                    // counts as an error; a last position of 3595 gives 3605, which counts as a
                    // normal end.
                    if (getLastPosition() + 10 < entry.getDuration()) {
                        //the stream ended by itself (error? loss of network?) 10 seconds before the end, report error (restart should happen on next play)
                        error = true;
                        onPlayError();
                    } else {
                        //the stream ended at the end, set the ended flag and call the onPlayEnd() call
                        ended = true;
                        onPlayEnd();
                    }
                }
            } else if (playbackState == Player.STATE_IDLE) {
                // Idle with playWhenReady false means nothing is requested yet; preparing waits
                // for the next play().
                if (playWhenReady) {
                    //activate player (initial prepare or player was in idle state)
                    Log.d(TAG, "need stream reinitialization (initial play or resume live)");
                    preparePlayer();
                }
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        //log the error
        Log.d(TAG, "onPlayerError", error);
        // Only the first error is reported; later ones are ignored until play() clears the flag
        // and rebuilds the player.
        if (!stopped && !ended && !this.error) {
            this.error = true;
            onPlayError();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }


    @Override
    public void onSeekProcessed() {

    }


    @Override
    public void playerStarted() {

    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
    }

    @Override
    public void playerStopped(int reason) {

    }

    @Override
    public void playerMetadata(String key, String value) {
        Log.d(TAG, "playerMedatada " + key + " " + value);
        if (key.equals("StreamTitle") && !StringUtil.isStringEmpty(value)) {
            Log.d(TAG, "update metadata");
            PlayerManager.getInstance().updateTrackData(new TrackDataEvent(entry, new TrackData(value)));
        }
    }

    @Override
    public void playerException(Throwable t) {

    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {

    }

    /**
     * Masking with 0x00FF stops negative bytes from sign-extending: low 0x34 and high 0x12 give
     * 0x1234, and a low byte of 0xFF adds 0x00FF, not 0xFFFF.
     */
    private short byteToShortLE(byte low, byte high) {
        return (short) ((low & 0x00FF) | ((high & 0x00FF) << 8));
    }

    @Override
    protected boolean shouldRetryOnError() {
        return true;
    }
}
