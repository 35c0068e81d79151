/* Stand-in for TAndroidLame's AndroidLame (com.github.naman14:TAndroidLame is published on JitPack only and wraps the
 * native libmp3lame), a working MP3 encoder: it hands the PCM on to jump3r (de.sciss:jump3r 1.0.5, a Java port of
 * LAME 3.98.4), which needs javax.sound.sampled from the host JVM. Input is 16-bit stereo at the builder's rate. */
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {
    private final LameEncoder encoder;
    private final byte[] mp3Chunk;

    AndroidLame(LameBuilder builder) {
        encoder = new LameEncoder(new AudioFormat(builder.inSampleRate, 16, 2, true, false),
                128, LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        mp3Chunk = new byte[encoder.getMP3BufferSize()];
    }

    /**
     * Encodes the samples of the two channels; returns the number of MP3 bytes written to mp3buf, or -1 when they do
     * not fit in it (as LAME does). Samples that do not fill a whole frame wait for the next call.
     */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 4];
        for (int i = 0; i < samples; i++) {
            pcm[4 * i] = (byte) bufferLeft[i];
            pcm[4 * i + 1] = (byte) (bufferLeft[i] >> 8);
            pcm[4 * i + 2] = (byte) bufferRight[i];
            pcm[4 * i + 3] = (byte) (bufferRight[i] >> 8);
        }
        int written = 0;
        int step = encoder.getPCMBufferSize();
        for (int offset = 0; offset < pcm.length; offset += step) {
            int count = encoder.encodeBuffer(pcm, offset, Math.min(step, pcm.length - offset), mp3Chunk);
            if (written + count > mp3buf.length) {
                return -1;
            }
            System.arraycopy(mp3Chunk, 0, mp3buf, written, count);
            written += count;
        }
        return written;
    }
}
