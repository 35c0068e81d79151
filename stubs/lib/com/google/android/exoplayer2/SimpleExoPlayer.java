/* Stand-in for ExoPlayer 2.9's SimpleExoPlayer, the plain media engine of the ExoPlayer stand-in. ExoPlayer itself is not
 * used: it decodes and plays through the device's codecs and audio output, which the host (Robolectric) does not have.
 * This engine moves through the states as ExoPlayer would (IDLE, BUFFERING, READY, ENDED): what the app's calls change is
 * reported at once (a listener's own calls are reported after it returns), what loading finds is posted to the creating
 * thread's Looper. A prepared media source's DataSource, made by the app's own
 * factory, is opened and read on a loading thread, so the app's data source code (ICY metadata) runs on the real bytes.
 * When the bytes are a 16-bit PCM WAV stream, they are paced to real time and handed to any MediaCodecAudioRenderer in
 * whole decoder frames (1152 samples a channel, one output buffer each), which passes them to the app's
 * processOutputBuffer override; an MP3 file is read from its first frame header at the pace of its frames' bit rate;
 * nothing else is decoded and no sound is played. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private static final long LEAD_MS = 500; // how far reading may run ahead of the playback clock
    private static final int SAMPLES_PER_FRAME = 1152; // a channel's samples in one decoded (MP3) frame
    // layer III bit rates (kbit/s) by index: MPEG-1, MPEG-2 and 2.5
    private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MP3_LSF_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    // sample rates (Hz) by index: MPEG-1; MPEG-2 has half of each, 2.5 a quarter
    private static final int[] MP3_RATES = {44100, 48000, 32000, 0};

    private final Renderer[] renderers;
    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Runnable> pendingNotifications = new ArrayDeque<>();
    private boolean notifying;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private BaseMediaSource source;
    private Loader loader;
    private boolean released;
    // playback clock, in real time
    private long positionMs;
    private long runningSinceMs;
    private boolean running;

    SimpleExoPlayer(Renderer[] renderers) {
        this.renderers = renderers;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        notifyState(playWhenReady, state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        source = (BaseMediaSource) mediaSource;
        synchronized (this) {
            positionMs = 0;
            runningSinceMs = nowMs();
        }
        startLoading(0);
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        synchronized (this) {
            this.positionMs = Math.max(0, positionMs);
            runningSinceMs = nowMs();
        }
        if (source != null) {
            startLoading(this.positionMs);
        }
        post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        cancelLoading();
        source = null;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelLoading();
        source = null;
        released = true;
        listeners.clear();
        updateClock();
    }

    @Override
    public synchronized long getCurrentPosition() {
        return running ? positionMs + nowMs() - runningSinceMs : positionMs;
    }

    private static long nowMs() {
        return System.nanoTime() / 1000000;
    }

    private synchronized void updateClock() {
        boolean run = !released && state == STATE_READY && playWhenReady;
        if (run != running) {
            long now = nowMs();
            if (running) {
                positionMs += now - runningSinceMs;
            }
            runningSinceMs = now;
            running = run;
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        updateClock();
        notifyState(playWhenReady, newState);
    }

    private void notifyState(boolean pwr, int playbackState) {
        deliver(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(pwr, playbackState);
            }
        });
    }

    // in order: a notification raised while listeners are being told waits until they return
    private void deliver(Runnable notification) {
        pendingNotifications.add(notification);
        if (notifying) {
            return;
        }
        notifying = true;
        try {
            Runnable next;
            while ((next = pendingNotifications.poll()) != null && !released) {
                next.run();
            }
        } finally {
            pendingNotifications.clear();
            notifying = false;
        }
    }

    private void post(Runnable runnable) {
        handler.post(() -> {
            if (!released) {
                runnable.run();
            }
        });
    }

    private void startLoading(long startMs) {
        cancelLoading();
        setState(STATE_BUFFERING);
        loader = new Loader(source, startMs);
        loader.start();
    }

    private void cancelLoading() {
        if (loader != null) {
            loader.canceled = true;
            loader.interrupt();
            loader = null;
        }
    }

    // called on the player's thread, for events of the current loader only
    private void onLoadError(Loader from, Exception e) {
        if (from != loader) {
            return;
        }
        cancelLoading();
        source = null;
        state = STATE_IDLE;
        updateClock();
        ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e
                : e instanceof IOException ? ExoPlaybackException.createForSource((IOException) e)
                : ExoPlaybackException.createForRenderer(e, 0);
        deliver(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
        if (state == STATE_IDLE && source == null) {
            notifyState(playWhenReady, STATE_IDLE);
        }
    }

    /** Opens the source's DataSource and reads it to its end, on its own thread. */
    private final class Loader extends Thread {
        private final BaseMediaSource source;
        private final long startMs;
        volatile boolean canceled;
        // the WAV stream, once its header is read
        private byte[] head = new byte[0];
        private boolean headDone;
        private Format format;
        private int byteRate;
        private int blockAlign;
        private long pcmBytes;
        private byte[] carry = new byte[0];

        Loader(BaseMediaSource source, long startMs) {
            super("ExoPlayer stand-in loader");
            this.source = source;
            this.startMs = startMs;
        }

        @Override
        public void run() {
            DataSource dataSource = null;
            try {
                dataSource = source.getDataSourceFactory().createDataSource();
                dataSource.open(new DataSpec(source.getUri()));
                if (canceled) {
                    return;
                }
                post(() -> {
                    if (loader == this) {
                        setState(STATE_READY);
                    }
                });
                byte[] buffer = new byte[8192];
                while (!canceled) {
                    if (byteRate > 0 && pcmBytes >= (getCurrentPosition() + LEAD_MS) * byteRate / 1000) {
                        Thread.sleep(10);
                        continue;
                    }
                    int n = dataSource.read(buffer, 0, buffer.length);
                    if (n == C.RESULT_END_OF_INPUT) {
                        break;
                    }
                    consume(buffer, n);
                }
                // the end: ENDED once the clock has played what was read (a playlist stays READY)
                while (!canceled && byteRate > 0 && getCurrentPosition() < pcmBytes * 1000 / byteRate) {
                    Thread.sleep(10);
                }
                if (!canceled && !source.isPlaylist()) {
                    post(() -> {
                        if (loader == this) {
                            setState(STATE_ENDED);
                        }
                    });
                }
            } catch (InterruptedException e) {
                // canceled
            } catch (Exception e) {
                if (!canceled) {
                    post(() -> onLoadError(this, e));
                }
            } finally {
                if (dataSource != null) {
                    try {
                        dataSource.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private void consume(byte[] buffer, int n) throws ExoPlaybackException {
            if (headDone) {
                if (format != null || byteRate > 0) {
                    pcm(buffer, 0, n);
                }
                return;
            }
            byte[] h = new byte[head.length + n];
            System.arraycopy(head, 0, h, 0, head.length);
            System.arraycopy(buffer, 0, h, head.length, n);
            head = h;
            ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
            if (h.length < 12) {
                return;
            }
            if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) { // "RIFF" ... "WAVE"
                headDone = true; // not WAV: read and dropped; an MP3 at the pace of its first frame's bit rate, from
                // its first frame header that another follows, as an extractor syncs (the bytes before it are skipped)
                for (int at = 0; at + 4 <= h.length; at++) {
                    int length = mp3FrameLength(h, at);
                    if (length > 0 && mp3FrameLength(h, at + length) > 0) {
                        int frame = Integer.reverseBytes(b.getInt(at));
                        byteRate = ((frame >> 19 & 3) == 3 ? MP3_KBPS : MP3_LSF_KBPS)[frame >> 12 & 15] * 125;
                        pcm(h, at, h.length - at);
                        break;
                    }
                }
                return;
            }
            int offset = 12;
            while (offset + 8 <= h.length) {
                int id = b.getInt(offset);
                int size = b.getInt(offset + 4);
                if (id == 0x20746d66 && offset + 24 <= h.length) { // "fmt "
                    int audioFormat = b.getShort(offset + 8);
                    int channels = b.getShort(offset + 10);
                    int sampleRate = b.getInt(offset + 12);
                    byteRate = b.getInt(offset + 16);
                    blockAlign = Math.max(1, b.getShort(offset + 20));
                    int bits = b.getShort(offset + 22);
                    if (audioFormat == 1 && bits == 16) {
                        format = Format.createAudioSampleFormat("audio/raw", channels, sampleRate);
                    }
                } else if (id == 0x61746164) { // "data"
                    headDone = true;
                    head = null;
                    if (byteRate > 0) {
                        pcm(h, offset + 8, h.length - offset - 8);
                    }
                    return;
                }
                if (offset + 8 + size > h.length) {
                    break;
                }
                offset += 8 + (size & 0x7fffffff) + (size & 1);
            }
            if (h.length > 65536) {
                headDone = true; // no data chunk found
                byteRate = 0;
                format = null;
            }
        }

        // the length of the MPEG audio layer III frame whose header is at data[at], 0 when there is none
        private int mp3FrameLength(byte[] data, int at) {
            if (at + 4 > data.length) {
                return 0;
            }
            int frame = ByteBuffer.wrap(data, at, 4).getInt(); // MPEG audio frame sync, layer III, valid rates
            int version = frame >> 19 & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int kbps = (version == 3 ? MP3_KBPS : MP3_LSF_KBPS)[frame >> 12 & 15];
            int rate = MP3_RATES[frame >> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            if (frame >>> 21 != 0x7ff || version == 1 || (frame >> 17 & 3) != 1 || kbps == 0 || rate == 0) {
                return 0;
            }
            return (version == 3 ? 144000 : 72000) * kbps / rate + (frame >> 9 & 1); // and its padding byte
        }

        private void pcm(byte[] data, int offset, int length) throws ExoPlaybackException {
            long skipBytes = startMs * byteRate / 1000;
            long before = pcmBytes;
            pcmBytes += length;
            if (format == null || pcmBytes <= skipBytes) {
                return;
            }
            if (before < skipBytes) {
                int skip = (int) (skipBytes - before);
                offset += skip;
                length -= skip;
            }
            // whole decoder frames only, one output buffer each, as a decoder hands them out
            byte[] frames = new byte[carry.length + length];
            System.arraycopy(carry, 0, frames, 0, carry.length);
            System.arraycopy(data, offset, frames, carry.length, length);
            int frameBytes = SAMPLES_PER_FRAME * blockAlign;
            int whole = frames.length - frames.length % frameBytes;
            carry = new byte[frames.length - whole];
            System.arraycopy(frames, whole, carry, 0, carry.length);
            long firstByte = pcmBytes - frames.length; // stream offset of frames[0]
            for (int at = 0; at < whole; at += frameBytes) {
                ByteBuffer out = ByteBuffer.wrap(frames, at, frameBytes).slice().order(ByteOrder.nativeOrder());
                long presentationTimeUs = (firstByte + at) * 1000000 / byteRate;
                for (Renderer renderer : renderers) {
                    if (renderer instanceof MediaCodecAudioRenderer) {
                        out.rewind();
                        try {
                            ((MediaCodecAudioRenderer) renderer).renderPcm(format, out, getCurrentPosition() * 1000, presentationTimeUs);
                        } catch (RuntimeException e) {
                            throw ExoPlaybackException.createForRenderer(e, 0);
                        }
                    }
                }
            }
        }
    }
}
