/* Stand-in for ExoPlayer 2.9's MediaCodecAudioRenderer (plain ExoPlayer stand-in, see SimpleExoPlayer). Nothing is decoded
 * and no sound is played: the player hands it the PCM it reads from a WAV stream, which reaches the app's
 * onInputFormatChanged and processOutputBuffer overrides as decoded output would; the base class just consumes it. */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.nio.ByteBuffer;

public class MediaCodecAudioRenderer implements Renderer {
    private Format inputFormat;
    private int bufferIndex;

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
                                   Handler eventHandler, AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities) {
    }

    protected void onInputFormatChanged(Format newFormat) throws ExoPlaybackException {
        inputFormat = newFormat;
    }

    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer,
                                          int bufferIndex, int bufferFlags, long bufferPresentationTimeUs, boolean shouldSkip,
                                          Format format) throws ExoPlaybackException {
        buffer.position(buffer.limit()); // the audio sink takes it all; nothing is played
        return true;
    }

    /** Stand-in only: the player hands the PCM it read here (on its loading thread), in the given format. */
    public final void renderPcm(Format format, ByteBuffer pcm, long positionUs, long presentationTimeUs) throws ExoPlaybackException {
        if (format != inputFormat) {
            onInputFormatChanged(format);
            inputFormat = format;
        }
        while (pcm.hasRemaining()) {
            int before = pcm.position();
            boolean done = processOutputBuffer(positionUs, SystemClock.elapsedRealtime() * 1000, null, pcm, bufferIndex,
                    0, presentationTimeUs, false, format);
            if (done || pcm.position() == before) {
                break;
            }
        }
        bufferIndex++;
    }
}
