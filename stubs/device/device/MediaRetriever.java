/*
 * The phone's media framework, for MediaMetadataRetriever: it reads an audio file's duration from the file itself (the
 * MPEG audio frames of an MP3, or a WAV's header), as the device's framework does; Robolectric's own retriever knows
 * only what it is told. Registered for every run in robolectric.properties.
 */
package device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

@Implements(MediaMetadataRetriever.class)
public class MediaRetriever extends ShadowMediaMetadataRetriever {
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    @Implementation
    @Override
    protected void setDataSource(String path) {
        long ms = durationMs(new File(path));
        if (ms >= 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        super.setDataSource(path);
    }

    /** The duration of a WAV or MP3 (layer III) file in ms, or -1 when it is neither. */
    static long durationMs(File file) {
        try {
            AudioFileFormat wav = AudioSystem.getAudioFileFormat(file);
            return (long) (wav.getFrameLength() * 1000L / wav.getFormat().getFrameRate());
        } catch (Exception notWav) {
            // an MP3, or no audio
        }
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            double seconds = 0;
            int frames = 0;
            for (int i = 0; i + 4 <= b.length; ) {
                int version = (b[i + 1] >> 3) & 3, bitrate = (b[i + 2] >> 4) & 15, rate = (b[i + 2] >> 2) & 3;
                boolean header = (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && version != 1
                        && ((b[i + 1] >> 1) & 3) == 1 && bitrate != 0 && bitrate != 15 && rate != 3;
                if (!header) {
                    i++;
                    continue;
                }
                boolean mpeg1 = version == 3;
                int sampleRate = MPEG1_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
                i += (mpeg1 ? 144 : 72) * kbps * 1000 / sampleRate + ((b[i + 2] >> 1) & 1);
                seconds += (mpeg1 ? 1152.0 : 576.0) / sampleRate;
                frames++;
            }
            return frames == 0 ? -1 : (long) (seconds * 1000);
        } catch (Exception e) {
            return -1;
        }
    }
}
