/* Stand-in for ExoPlayer 2.9's Format (plain ExoPlayer stand-in, see SimpleExoPlayer): the audio format that the stand-in
 * reads from a WAV header and hands to the renderer's onInputFormatChanged. */
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;
    public final int stereoMode;

    private Format(String sampleMimeType, int channelCount, int sampleRate) {
        this.sampleMimeType = sampleMimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.stereoMode = NO_VALUE;
    }

    public static Format createAudioSampleFormat(String sampleMimeType, int channelCount, int sampleRate) {
        return new Format(sampleMimeType, channelCount, sampleRate);
    }

    /**
     * ExoPlayer's toString also prints id, bitrate, language and more.
     */
    @Override
    public String toString() {
        return "Format(" + sampleMimeType + ", " + channelCount + ", " + sampleRate + ")";
    }
}
