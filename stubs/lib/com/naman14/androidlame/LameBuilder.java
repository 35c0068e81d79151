/* Stand-in for TAndroidLame's LameBuilder (com.github.naman14:TAndroidLame is published on JitPack only and wraps the
 * native libmp3lame), part of the AndroidLame stand-in: the input sample rate; the output is 128 kbit/s joint stereo. */
package com.naman14.androidlame;

public class LameBuilder {
    public int inSampleRate = 44100;

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
