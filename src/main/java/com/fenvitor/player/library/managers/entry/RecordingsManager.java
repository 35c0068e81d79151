/*
 * Tracks podcast stream downloads and personal recordings on local storage, and publishes their
 * state through RxJava subjects. Downloads are keyed by stream URL. startDownload records the
 * stream and hands the URL to DownloadManager with this object as listener. The download callbacks
 * then write a RecordingStatus to statusMap and emit it on that URL's subject in observableMap.
 * Downloaded files normally live under recordings/<stationId>/<streamId>_<creationMillis> in the
 * app files directory. Personal recordings live under personal-recordings/<stationId>/<md5 of
 * readable name>, and the readable name is kept in default SharedPreferences, which also remember
 * played streams for isNew.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

import static com.fenvitor.player.library.managers.entry.RecordingStatus.Status.DOWNLOADED;
import static com.fenvitor.player.library.managers.entry.RecordingStatus.Status.DOWNLOADING;
import static com.fenvitor.player.library.managers.entry.RecordingStatus.Status.NOT_DOWNLOADED;

/*
 Manage download and deleting of streams files
 */
public class RecordingsManager implements DownloadTaskListener {
    private static final String TAG = "RecordingsManager";
    private static final String RECORDINGS_DIR = "recordings/";
    private static final String PERSONAL_RECORDINGS_DIR = "personal-recordings/";
    /**
     * Prefix of the per-stream flag set once playback starts; getNewIndicatorKey builds the full
     * key.
     */
    private static final String KEY_OPENED = "recording_opened_";
    private static final String KEY_DO_NOT_SHOW_RECORDING_MESSAGE = "do_not_show_recording_message";

    /**
     * Set by initialize and cleared by clean; getInstance returns null outside that window.
     */
    private static RecordingsManager instance;

    private File baseDir;
    private File personalBaseDir;
    /**
     * One single-item replay subject per station id, holding the latest personal recordings
     * channel; getRecordingsObservable creates each one when first asked.
     */
    private Map<String, ReplaySubject<Channel>> recordingsObservable = new HashMap<>();

    /**
     * Per-URL status subjects; they are PublishSubjects, so a subscriber sees only statuses
     * emitted after it subscribes.
     */
    private Map<String, Subject<RecordingStatus, RecordingStatus>> observableMap = new HashMap<>();
    /**
     * Last known status per URL, seeded from whether the file exists when getObservable first
     * creates that URL's subject.
     */
    private Map<String, RecordingStatus> statusMap = new HashMap<>();
    /**
     * Streams passed to startDownload, looked up by URL in onDownloadSuccess, which receives only
     * the URL and path.
     */
    private Map<String, Stream> streamMap = new HashMap<>();

    /**
     * Formats the time appended to personal recording names; the fixed locale keeps the text
     * independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private SharedPreferences sharedPreferences;

    @Override
    public void setView(View view) {

    }

    /**
     * Event emitted on recordingStatusObservable; progress carries a value only for PROGRESS and
     * is 0 for START and STOP.
     */
    public static class PersonalRecordingStatus {
        public enum Action {START, STOP, PROGRESS}

        public Action action;
        public int progress;

        PersonalRecordingStatus(Action action, int progress) {
            this.action = action;
            this.progress = progress;
        }

        public static PersonalRecordingStatus newStart() {
            return new PersonalRecordingStatus(Action.START, 0);
        }

        public static PersonalRecordingStatus newStop() {
            return new PersonalRecordingStatus(Action.STOP, 0);
        }

        public static PersonalRecordingStatus newProgress(int progress) {
            return new PersonalRecordingStatus(Action.PROGRESS, progress);
        }
    }

    /**
     * Keeps only the most recent personal recording event, so a new subscriber receives the
     * current state at once.
     */
    private ReplaySubject<PersonalRecordingStatus> recordingStatusObservable;

    /**
     * Prefix of preference keys that map a personal recording's md5 file name to its readable
     * name.
     */
    private static final String KEY_PERSONAL_RECORDING_NAME = "personal_recording_";

    private RecordingsManager(Context context) {
        // Creates the download directory up front; mkdirs just returns false when it already
        // exists.
        baseDir = new File(context.getFilesDir(), RECORDINGS_DIR);
        baseDir.mkdirs();

        personalBaseDir = new File(context.getFilesDir(), PERSONAL_RECORDINGS_DIR);
        personalBaseDir.mkdirs();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Seeded with STOP so the first subscriber sees that no personal recording is running.
        recordingStatusObservable = ReplaySubject.createWithSize(1);
        recordingStatusObservable.onNext(PersonalRecordingStatus.newStop());

        // Requires PlayerManager to be initialized already, because its getInstance is used here.
        subscribeToPlayerEvents();
    }

    public static void initialize(Context context) {
        instance = new RecordingsManager(context);
    }

    public static RecordingsManager getInstance() {
        return instance;
    }

    /**
     * Delivers on the main thread and only prints errors; since the subject does not replay,
     * callers needing the current state should also call isDownloading or isDownloaded.
     */
    public synchronized Subscription subscribe(Stream stream, Action1<RecordingStatus> onNext) {
        return getObservable(stream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, e -> e.printStackTrace());
    }

    public synchronized void startDownload(Stream stream) {
        Log.d(TAG, "startDownload " + stream.getId());
        // Stored first so onDownloadSuccess can map the URL back to this stream.
        streamMap.put(stream.getUrl(), stream);
        // Called for its side effect: on first use it seeds statusMap for this URL from file
        // presence, so the lookup below is never null.
        getObservable(stream);
        // Both DOWNLOADED and DOWNLOADING return here, so a repeated request does not start a
        // second download.
        if (statusMap.get(stream.getUrl()).status != NOT_DOWNLOADED) {
            Log.d(TAG, "stream is downloaded or in progress");
            return;
        }
        getObservable(stream).onNext(new RecordingStatus(DOWNLOADING, 0));
        // Progress and outcome come back through the DownloadTaskListener callbacks below, keyed
        // by this URL.
        DownloadManager.getInstance().downloadUrlToFileAsync(stream.getUrl(), getStreamFile(stream).getAbsolutePath(), this);
    }

    public synchronized void stopDownload(Stream stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.getId());
            if (!isDownloading(stream)) {
                Log.d(TAG, "stream is not downloading");
                return;
            }
            // Status is reset and emitted before the cancel request, so observers update without
            // waiting for onDownloadCancel.
            RecordingStatus recordingStatus = new RecordingStatus(NOT_DOWNLOADED, 0);
            statusMap.put(stream.getUrl(), recordingStatus);
            getObservable(stream).onNext(recordingStatus);
            DownloadManager.getInstance().cancelDownload(stream.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDownloading(Stream stream) {
        // A URL that getObservable has never seen counts as not downloading.
        return statusMap.get(stream.getUrl()) != null && statusMap.get(stream.getUrl()).status == DOWNLOADING;
    }

    public boolean isDownloaded(Stream stream) {
        // Checks the disk rather than statusMap, so files kept from earlier app sessions count.
        return new File(streamDownloadPath(stream)).exists();
    }

    public void deleteDownloadedFile(Stream stream) {
        StationManager stationManager = StationManager.getInstance();
        String stationId = stationManager.getStationForChannel(stream.getChannel().getId()).getId();
        // The server call starts on subscription; its result is only logged and does not change
        // the local deletion below.
        ChannelsManager.getInstance().getDeleteDownloadedPodcastObservable(stationId, stream.getId()).subscribe(aVoid -> {
            Log.d(TAG, "Server notified about the deleted podcast");
        }, e -> {
            Log.e(TAG, "Unable to notify the sever regarding the deleted podcast", e);
        });
        RecordingStatus recordingStatus = new RecordingStatus(NOT_DOWNLOADED, 0);
        statusMap.put(stream.getUrl(), recordingStatus);
        getObservable(stream).onNext(recordingStatus);
        // The file is deleted on a background thread, so it may still exist briefly after this
        // method returns.
        deleteFile(streamDownloadPath(stream));
        ChannelsManager.getInstance().updateChannels();
    }

    /**
     * Runs File.delete on a new thread and ignores its boolean result.
     */
    private void deleteFile(String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File file = new File(path);
                file.delete();
            }
        }.start();
    }

    public File getStreamFile(Stream stream) {
        return new File(streamDownloadPath(stream));
    }

    // DownloadTaskListener

    @Override
    public void onDownloadSuccess(String url, String path) {
        // Null when the download was not started through startDownload; then nothing is tracked or
        // emitted.
        final Stream stream = streamMap.get(url);
        if(stream != null) {
            AnalyticsManager.getInstance().trackDownloadEvent(stream);
            StationManager stationManager = StationManager.getInstance();
            String stationId = stationManager.getStationForChannel(stream.getChannel().getId()).getId();
            // DOWNLOADED is published only after the server acknowledges the download; if that
            // call fails, the file is removed and the status falls back to NOT_DOWNLOADED.
            ChannelsManager.getInstance().getDownloadedPodcastObservable(stationId, stream.getId()).subscribe(aVoid -> {
                RecordingStatus recordingStatus = new RecordingStatus(DOWNLOADED, 0);
                statusMap.put(url, recordingStatus);
                getObservable(url, path).onNext(recordingStatus);
                ChannelsManager.getInstance().updateChannels();
            }, e -> {
                deleteFile(path);
                RecordingStatus recordingStatus = new RecordingStatus(NOT_DOWNLOADED, 0);
                statusMap.put(url, recordingStatus);
                getObservable(url, path).onNext(recordingStatus);
            });
        }
    }

    @Override
    public void onDownloadFailed(String url, String path, Exception exception) {
        // Callbacks use the url and path overload of getObservable because they receive no Stream.
        RecordingStatus recordingStatus = new RecordingStatus(NOT_DOWNLOADED, 0);
        statusMap.put(url, recordingStatus);
        getObservable(url, path).onNext(recordingStatus);
    }

    @Override
    public void onDownloadProgress(String url, String path, int progress) {
        // Progress is stored as well as emitted, which keeps isDownloading true during the
        // transfer.
        RecordingStatus recordingStatus = new RecordingStatus(DOWNLOADING, progress);
        statusMap.put(url, recordingStatus);
        getObservable(url, path).onNext(recordingStatus);
    }

    @Override
    public void onDownloadCancel(String url, String path) {
        RecordingStatus recordingStatus = new RecordingStatus(NOT_DOWNLOADED, 0);
        statusMap.put(url, recordingStatus);
        getObservable(url, path).onNext(recordingStatus);
    }

    public static void clean() {
        // getInstance returns null after this until initialize runs again.
        instance = null;
    }

    /**
     * Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which fits in int arithmetic
     * before widening to long.
     */
    private static final long NEW_TIME = 1000 * 60 * 60 * 24 * 5;

    public boolean isNew(Stream stream) {
        boolean alreadyOpened = sharedPreferences.getBoolean(getNewIndicatorKey(stream), false);

        // A stream is new only if it is not live, has a creation time, was created less than
        // NEW_TIME ago and has not been started; for example, one created two days ago and never
        // played gives true.
        return !stream.getLive() && (stream.getCreationTime() != null) && ((System.currentTimeMillis() - stream.getCreationTime().getTime()) < NEW_TIME) && !alreadyOpened;
    }

    private String getNewIndicatorKey(Stream stream) {
        // Including the creation time makes a stream with the same id but a new creation time
        // count as unplayed again; id 42 at 1000 ms gives recording_opened_42_1000.
        return KEY_OPENED + stream.getId() + (stream.getCreationTime() != null ? "_" + stream.getCreationTime().getTime() : "");
    }

    private Subject<RecordingStatus, RecordingStatus> getObservable(String url, String path) {
        Subject<RecordingStatus, RecordingStatus> observable = observableMap.get(url);

        // Creating the subject also initializes statusMap for the URL, which startDownload relies
        // on.
        if (observable == null) {
            observable = PublishSubject.create();
            observableMap.put(url, observable);

            if (new File(path).exists()) {
                statusMap.put(url, new RecordingStatus(DOWNLOADED, 0));
            } else {
                statusMap.put(url, new RecordingStatus(NOT_DOWNLOADED, 0));
            }
        }

        return observable;
    }

    private Subject<RecordingStatus, RecordingStatus> getObservable(Stream stream) {
        return getObservable(stream.getUrl(), streamDownloadPath(stream));
    }

    private static String md5(String input) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(input.getBytes());
            byte[] byteArray = digest.digest();
            int length = byteArray.length;
            // Two hex characters per digest byte, so the capacity is the length doubled.
            StringBuilder hexString = new StringBuilder(length << 1);
            for (byte digestByte : byteArray) {
                // Writes the high nibble, then the low nibble, in lower case and keeping leading
                // zeros, so byte 0x0A becomes 0a.
                hexString.append(Character.forDigit((digestByte & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(digestByte & 0x0f, 16));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            md5 = null;
            e.printStackTrace();
        }
        return md5;
    }

    private String streamDownloadPath(Stream stream) {
        // Fallback name, kept only when the station lookup below throws.
        String fileName = md5(stream.getUrl());
        try {
            Channel channel = stream.getChannel();
            // Normally stationId/streamId, with _creationMillis added when a creation time exists;
            // station s1, stream 42 and time 1000 give s1/42_1000. A null channel or station
            // throws here and leaves the md5 name.
            fileName = StationManager.getInstance().getStationForChannel(channel.getId()).getId() + "/" + stream.getId();
            fileName = (stream.getCreationTime() != null) ? fileName + "_" + stream.getCreationTime().getTime() : fileName;
        } catch (Exception e) {
            Log.e(TAG, "Could not obtain station for stream:" + stream.getId(), e);
        }
        return baseDir + "/" + fileName;
    }

    private void subscribeToPlayerEvents() {
        PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null && entryEvent.getState() == EntryEvent.State.STARTED) {
                // Marking a started entry as opened makes isNew return false for it from then on.
                sharedPreferences.edit().putBoolean(getNewIndicatorKey(entryEvent.getEntry()), true).apply();
            }
        });
    }

    /**
     * Removes downloaded files under the station's directory that no stream in the given channels
     * claims.
     */
    public void deleteOldFiles(String stationId, List<Channel> channels) {
        File baseDirectory = new File(baseDir, stationId);
        List<String> streamNames = new ArrayList<>();
        for (Channel channel : channels) {
            for (Stream stream : channel.getStreams()) {
                // Names must be built exactly as in streamDownloadPath, or files still in use
                // would be deleted.
                String fileName = stream.getId();
                if (stream.getCreationTime() != null) {
                    fileName += "_" + stream.getCreationTime().getTime();
                }
                streamNames.add(fileName);
            }
        }
        // Names matching a current stream are kept; every other entry is returned for deletion.
        File[] files = baseDirectory.listFiles((dir, name) -> !streamNames.contains(name));
        // listFiles returns null when the station directory does not exist or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "Failed to delete file:" + file.getAbsolutePath());
            }
        }
    }

    /* Personal recordings */

    public String getPathForPersonalRecording(Stream stream) {
        final Channel channel = stream.getChannel();
        // Returns null when the stream's channel or station is unknown, so callers must handle
        // having no path.
        if (channel == null) {
            return null;
        }
        final Station station = StationManager.getInstance().getStationForChannel(channel.getId());
        if (station == null) {
            return null;
        }

        File stationDirectory = new File(personalBaseDir + "/" + station.getId() + "/");
        stationDirectory.mkdirs();

        // The readable name is the stream name plus the current time. Its md5 becomes the file
        // name, and the readable name is stored under that md5 so getPersonalRecordingsChannel can
        // show it.
        String fileName = stream.getName() + " - " + dateFormat.format(new Date());
        String md5 = md5(fileName);
        sharedPreferences.edit().putString(KEY_PERSONAL_RECORDING_NAME + md5, fileName).apply();
        File output = new File(stationDirectory, md5);
        Log.d(TAG, output.getAbsolutePath());
        return output.getAbsolutePath();
    }

    private long getFileDuration(String filePath) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        String durationValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Missing duration metadata is reported as zero seconds.
        if (durationValue == null) {
            return 0;
        }
        // Metadata duration is in milliseconds; integer division gives whole seconds, so 125400
        // becomes 125.
        long duration = Long.parseLong(durationValue) / 1000;
        return duration;
    }

    /**
     * Prefix of the channel id built for a station's personal recordings.
     */
    public static final String CHANNEL_PREFIX = "personal_recordings_";

    private Channel getPersonalRecordingsChannel(String stationId) {
        final Channel channel = new Channel();
        channel.setId(CHANNEL_PREFIX + stationId);
        channel.setStreams(new ArrayList<>());
        try {
            File stationDirectory = new File(personalBaseDir + "/" + stationId + "/");
            stationDirectory.mkdirs();
            File[] recordings = stationDirectory.listFiles();
            if (recordings != null) {
                for (final File mp3file : recordings) {
                    // Files with no stored readable name are skipped and never listed.
                    final String fileName = sharedPreferences.getString(KEY_PERSONAL_RECORDING_NAME + mp3file.getName(), null);
                    if (fileName != null) {
                        final Stream stream = new Stream();
                        stream.setName(fileName);
                        stream.setId(mp3file.getName());
                        stream.setChannel(channel);
                        // Creation time comes from the file's last-modified time, and duration
                        // from its metadata.
                        stream.setCreationTime(new Date(mp3file.lastModified()));
                        stream.setDuration(getFileDuration(mp3file.getAbsolutePath()));
                        stream.setLive(false);
                        stream.setType(Stream.TypeEnum.MP3);
                        // The URL is the local absolute path, which deletePersonalRecording later
                        // uses to delete the file and find its station.
                        stream.setUrl(mp3file.getAbsolutePath());
                        // Inserting at index 0 lists the files in the reverse of listFiles order.
                        channel.getStreams().add(0, stream);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the channel keeps whatever streams were added before the error.
            Log.e(TAG, "error creating personal recordings channel", e);
        }
        Log.d(TAG, "created personal recordings channel for " + stationId + " with " + channel.getStreams().size() + " streams");
        return channel;
    }

    public ReplaySubject<Channel> getRecordingsObservable(String stationId) {
        ReplaySubject<Channel> replaySubject = recordingsObservable.get(stationId);
        if (replaySubject == null) {
            // Holds one channel, so late subscribers receive the latest list at once.
            replaySubject = ReplaySubject.createWithSize(1);
            recordingsObservable.put(stationId, replaySubject);
            updateRecordingsObservable(stationId);
        }
        return replaySubject;
    }

    public void updateRecordingsObservable(String stationId) {
        // Requires that getRecordingsObservable has already created the subject for this station
        // id.
        recordingsObservable.get(stationId).onNext(getPersonalRecordingsChannel(stationId));
    }

    public void deletePersonalRecording(Stream stream) {
        deleteFile(stream.getUrl());
        // apply updates the in-memory preferences at once, so the rebuild below skips this file
        // even if the background delete has not finished.
        sharedPreferences.edit().remove(KEY_PERSONAL_RECORDING_NAME + stream.getId()).apply();
        // A personal recording's parent directory is named after its station id.
        String stationId = new File(stream.getUrl()).getParentFile().getName();
        Log.d(TAG, "delete personal recording " + stationId + " - " + stream.getId());
        updateRecordingsObservable(stationId);
    }

    public ReplaySubject<PersonalRecordingStatus> getRecordingStatusObservable() {
        return recordingStatusObservable;
    }

    public boolean isShowRecordingDialog() {
        // The dialog keeps showing until setDoNotShowRecordingMessage stores true.
        return !sharedPreferences.getBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, false);
    }

    public void setDoNotShowRecordingMessage() {
        sharedPreferences.edit().putBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, true).apply();
    }

}
