/*
 * Turns a station's channel list into the entries a programs view shows. filterChannels applies id
 * allow and deny lists, and matches selects streams by live, recorded or downloaded type and by
 * audio or video content. ProgramsBuilder.build combines these into either regrouped channels or a
 * flat stream list. Sorting puts low-priority ids last and live streams before non-live ones, then
 * orders by position within a channel or by newest creation time. Most helpers work on cloned
 * channels with copied stream lists, but filterStreamChannels and filterChannelsBySingleEntries
 * change the list passed in, and alternateStreamByChannel empties its input.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProgramsUtils {

    private static final String TAG = ProgramsPreview.class.getSimpleName();

    private static final String TYPE_LIVE = "live";

    private static final String TYPE_RECORDING = "recording";

    static final String TYPE_DOWNLOADED = "downloaded";

    static final String TYPE_PERSONAL_RECORDING = "personal_recording";


    private static final String CONTENT_TYPE_VIDEO = "video";

    private static final String CONTENT_TYPE_AUDIO = "audio";

    /**
     * For both type and content type, all or null means no filtering on that criterion.
     */
    private static final String ALL = "all";

    /**
     * Keeps only downloaded streams, per RecordingsManager, on cloned channels, and drops channels
     * left with none, so the input channels are unchanged.
     */
    public static List<Channel> filterDownloaded(List<Channel> channels) {
        List<Channel> filtered = new ArrayList<>();
        for (Channel channel : channels) {
            Channel c = cloneChannel(channel);
            for (Iterator<Stream> iterator = c.getStreams().iterator(); iterator.hasNext();) {
                Stream stream = iterator.next();
                if (!RecordingsManager.getInstance().isDownloaded(stream)) {
                    iterator.remove();
                }
            }

            if (c.getStreams().size() > 0) {
                filtered.add(c);
            }
        }

        return filtered;
    }

    /**
     * The copy gets its own stream list, so removing streams from it leaves the source channel's
     * list untouched; the Stream objects themselves are shared.
     */
    static Channel cloneChannel(Channel channel) {
        Channel c = new Channel();
        c.setId(channel.getId());
        c.setDescription(channel.getDescription());
        c.setImage(channel.getImage());
        c.setName(channel.getName());
        c.setPriority(channel.getPriority());
        c.setQuality(channel.getQuality());
        c.setStreams(new ArrayList<>(channel.getStreams()));
        c.setPremiumContent(channel.getPremiumContent());
        c.setStreamCount(channel.getStreamCount());
        return c;
    }

    public static ProgramsBuilder builder(List<Channel> channels) {
        return new ProgramsBuilder(channels);
    }

    /**
     * Changes the given list in place. Channels without streams are removed, the rest are replaced
     * by clones holding only matching streams, and low-priority channels are then moved to the
     * end.
     */
    static void filterStreamChannels(List<Channel> filtered, String type, String contentType, List<String> lowPriorityIds) {
        // Iterates over a copy because the loop removes from and sets into filtered.
        for (Channel channel : new ArrayList<>(filtered)) {
            if (channel.getStreams() == null || channel.getStreams().size() == 0) {
                Log.e(TAG, "Channel:" + channel.getId() + "does not contain any stream..It will be ignored");
                // Should not happen but anyway...
                filtered.remove(channel);
                continue;
            }

            Channel c = cloneChannel(channel);
            for (Stream stream : new ArrayList<Stream>(c.getStreams())) {
                if (!matches(stream, type, contentType)) {
                    c.getStreams().remove(stream);
                }
            }

            if (c.getStreams().size() == 0) {
                filtered.remove(channel);
            } else {
                // Setting at the same index keeps the original channel order.
                filtered.set(filtered.indexOf(channel), c);
            }

        }

        // Moves each low-priority channel to the end while keeping its relative order; for
        // example, A, B, C with B low gives A, C, B.
        if (lowPriorityIds != null) {
            for (Channel channel : new ArrayList<>(filtered)) {
                if (lowPriorityIds.contains(channel.getId())) {
                    filtered.remove(channel);
                    filtered.add(filtered.size(), channel);
                }
            }
        }
    }

    /**
     * When single entries are not allowed, removes every channel with exactly one stream from the
     * given list in place.
     */
    static void filterChannelsBySingleEntries(List<Channel> channels, boolean allowSingleEntries) {
        if (allowSingleEntries) {
            return;
        }

        for (Channel channel : new ArrayList<>(channels)) {
            if (channel.getStreams().size() == 1) {
                channels.remove(channel);
            }
        }
    }

    /**
     * Flattens matching streams in channel order, then in stream order within each channel,
     * without changing the channels.
     */
    private  static List<Stream> filterStreams(List<Channel> channels, String type, String contentType) {
        List<Stream> filtered = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.getStreams() == null || channel.getStreams().size() == 0) {
                Log.e(TAG, "Channel:" + channel.getId() + "does not contain any stream..It will be ignored");
                // Should not happen but anyway...
                continue;
            }

            for (Stream s : new ArrayList<>(channel.getStreams())) {
                if (matches(s, type, contentType)) {
                    filtered.add(s);
                }
            }
        }
        return filtered;
    }

    static List<Stream> filterAndSortStreams(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds, boolean considerPositionOnSort) {
        List<Stream> filtered = filterStreams(channels, type, contentType);
        sortStreams(filtered, lowPriorityIds, considerPositionOnSort);
        return  filtered;
    }

    /**
     * Interleaves streams by channel and removes them from the given list as it goes. For example,
     * A1, A2, B1, B2 becomes A1, B1, A2, B2. Null, empty or considerPosition false returns the
     * input as it is.
     */
    private static List<Stream> alternateStreamByChannel(List<Stream> streams, boolean considerPosition) {

        if (streams == null || streams.size() == 0 || !considerPosition) {
            return streams;
        }

        List<Stream> alternatedStreams = new ArrayList<>();
        Stream current = streams.remove(0);

        alternatedStreams.add(current);
        while (true) {
            int alternatedStreamsSize = alternatedStreams.size();
            // A stream is taken whenever its channel differs from the last taken one, and current
            // moves with each take, so one pass can take several streams.
            for (Stream s : new ArrayList<Stream>(streams)) {
                if (!s.getChannel().getId().equals(current.getChannel().getId())) {
                    alternatedStreams.add(s);
                    streams.remove(s);
                    current = s;
                }
            }

            // A pass that took nothing means every remaining stream shares current's channel.
            if (alternatedStreams.size() != alternatedStreamsSize) {
                // keep alternating while this pass still added streams
                continue;
            }

            // The remaining streams all come from the last taken channel and are appended in their
            // existing order.
            alternatedStreams.addAll(streams);
            break;
        }

        return alternatedStreams;
    }


    /**
     * Returns channels judged audio by their first stream and skips channels without streams.
     */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        List<Channel> audioChannels = new ArrayList<>();

        for (Channel channel : channels) {
            if (channel.getStreams() == null || channel.getStreams().size() == 0) {
                continue;
            }

            if (!isVideoChannel(channel)) {
                audioChannels.add(channel);
            }
        }

        return audioChannels;
    }

    static List<Channel> filterVideoChannels(List<Channel> channels) {
        List<Channel> videoChannels = new ArrayList<>();

        for (Channel channel : channels) {
            if (channel.getStreams() == null || channel.getStreams().size() == 0) {
                continue;
            }

            if (isVideoChannel(channel)) {
                videoChannels.add(channel);
            }
        }

        return videoChannels;
    }

    /**
     * Decided by the first stream alone, so it needs a non-empty stream list, which both callers
     * check.
     */
    private static boolean isVideoChannel(Channel channel) {
        return isVideoStream(channel.getStreams().get(0));
    }

    public static boolean isVideoStream(Stream stream) {
        return Util.isVideo(stream);
    }

    /**
     * A stream is low priority when either its own id or its channel's id is listed.
     */
    private static boolean isLowPriority(Stream stream, List<String> lowPriorityIds) {
        return lowPriorityIds != null && (lowPriorityIds.contains(stream.getId()) ||
                lowPriorityIds.contains(stream.getChannel().getId()));
    }

    /**
     * Live streams sort first. Two live streams compare equal, and two non-live streams go on to
     * position or time.
     */
    private static int samePriorityCompare(Stream a, Stream b, boolean considerPosition) {
        if (a.getLive()) {
            return b.getLive() ? 0 : -1;
        } else if (b.getLive()) {
            return 1;
        }

        return compareByPosition(a, b, considerPosition);
    }

    /**
     * Without considerPosition, this compares by time only. Streams from one channel compare by
     * their index in that channel. Streams from different channels compare by index, so each
     * channel's first stream comes before any second one, and equal indexes fall back to time.
     */
    private static int compareByPosition(Stream a, Stream b, boolean considerPosition) {
        if (!considerPosition) {
            return compareTime(a, b);
        }

        if (a.getChannel().getId().equals(b.getChannel().getId())) {
            // If they are from the same channel, return ordering of list.
            return  Util.getIndexOfStream(a.getChannel().getStreams(), a) -
                    Util.getIndexOfStream(b.getChannel().getStreams(), b);
        }

        int aPosition = Util.getIndexOfStream(a.getChannel().getStreams(), a);
        int bPosition = Util.getIndexOfStream(b.getChannel().getStreams(), b);

        // Different channels, if first position is the same, return
        // by time desc, else return by position
        return  aPosition == bPosition ? compareTime(a, b) : aPosition - bPosition;
    }


    /**
     * The comparator ranks normal priority before low priority. Within the same priority it
     * applies the live, position and time rules, and the sort is done in place.
     */
    private static void sortStreams(List<Stream> streams, final List<String> lowPriorityIds, final boolean considerPositionOnSort) {
        Collections.sort(streams, new Comparator<Stream>() {

            @Override
            public int compare(Stream v1, Stream v2) {
                boolean v1LowPriority = isLowPriority(v1, lowPriorityIds);
                boolean v2LowPriority = isLowPriority(v2, lowPriorityIds);

                if (v1LowPriority) {
                    return v2LowPriority ? samePriorityCompare(v1, v2, considerPositionOnSort) : 1;
                } else if (v2LowPriority) {
                    return -1;
                }

                return samePriorityCompare(v1, v2, considerPositionOnSort);
            }
        });
    }

    /**
     * Orders newer creation times first by negating the natural order. A stream without a time
     * goes after one with a time, and two without times compare equal.
     */
    private static int compareTime(Stream a, Stream b) {
        if (a.getCreationTime() != null) {
             return b.getCreationTime() != null ?
                     -a.getCreationTime().compareTo(b.getCreationTime()) : -1;
        } else if (b.getCreationTime() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Type and content type must both match. Live and recording test getLive, downloaded asks
     * RecordingsManager, and audio and video test Util.isVideo.
     */
    private static boolean matches(Stream s, String type, String contentType) {
        boolean matchType = type == null || ALL.equals(type) ||
                (TYPE_LIVE.equals(type) && s.getLive()) ||
                (TYPE_RECORDING.equals(type) && !s.getLive()) ||
                (ProgramsUtils.TYPE_DOWNLOADED.equals(type) &&
                        RecordingsManager.getInstance().isDownloaded(s));


        boolean matchContentType = contentType == null || ALL.equals(contentType) ||
                (CONTENT_TYPE_AUDIO.equals(contentType) && !isVideoStream(s)) ||
                (CONTENT_TYPE_VIDEO.equals(contentType) && isVideoStream(s));

        return matchContentType && matchType;
    }

    /**
     * Applies the allow list first, then the deny list, so a stream must pass both.
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> allowedStreams, List<String> notAllowedStreams) {
        return filterHidden(filterVisible(channels, allowedStreams), notAllowedStreams);
    }

    /**
     * A denied channel id drops the whole channel, and a denied stream id drops just that stream;
     * channels left empty are skipped.
     */
    private static List<Channel> filterHidden(List<Channel> channels, List<String> notAllowedStreams) {
        if (notAllowedStreams == null || notAllowedStreams.size() == 0) {
            return new ArrayList<>(channels);
        }

        List<Channel> allowed = new ArrayList<>();
        for (Channel channel : channels) {
            if (!notAllowedStreams.contains(channel.getId())) {
                Channel c = cloneChannel(channel);
                for (Iterator<Stream> it = c.getStreams().iterator(); it.hasNext();) {
                    Stream s = it.next();
                    if (notAllowedStreams.contains(s.getId())) {
                        it.remove();
                    }
                }

                if (c.getStreams().size() > 0) {
                    allowed.add(c);
                }
            }
        }

        return allowed;
    }

    private static List<Channel> filterVisible(List<Channel> channels, List<String> allowedStreams) {
        if (allowedStreams == null || allowedStreams.size() == 0) {
            return new ArrayList<>(channels);
        }

        List<Channel> allowed = new ArrayList<>();
        for (Channel channel : channels) {
            // A channel whose own id is allowed is kept whole. Otherwise only its listed streams
            // survive; for example, allowing s2 on a channel with s1 and s2 keeps that channel
            // with only s2.
            if (!allowedStreams.contains(channel.getId())) {
                Channel c = cloneChannel(channel);
                for (Iterator<Stream> it = c.getStreams().iterator(); it.hasNext();) {
                    Stream s = it.next();
                    if (!allowedStreams.contains(s.getId())) {
                        it.remove();
                    }
                }

                if (c.getStreams().size() > 0) {
                    allowed.add(c);
                }
            } else {
                allowed.add(cloneChannel(channel));
            }
        }

        return allowed;
    }

    /**
     * Set the options through the with methods, then call build. Unset options stay false or null,
     * and null type and content type match every stream.
     */
    public static final class ProgramsBuilder {

        private List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean sort;
        private boolean considerPositionOnSort;
        private boolean considerPosition;

        ProgramsBuilder(List<Channel> channels) {
            this.channels = channels;
        }

        ProgramsBuilder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        ProgramsBuilder withType(String type) {
            this.type = type;
            return this;
        }

        ProgramsBuilder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        ProgramsBuilder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        ProgramsBuilder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        ProgramsBuilder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }


        ProgramsBuilder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        /**
         * Returns Channel entries when showChannel is true and Stream entries otherwise, already
         * filtered and ordered.
         */
        public List<Object> build() {
            List<Object> entries = new ArrayList<>();
            if (showChannel) {
                List<Channel> filtered = new ArrayList<>(channels);

                if (sort) {
                    // The sorted flat list is regrouped: each channel appears once, at the place
                    // of its first sorted stream, holding its matching streams in sorted order.
                    List<Stream> filteredStreams = ProgramsUtils.filterAndSortStreams(filtered, type, contentType, lowPriorityIds, considerPositionOnSort);
                    List<String> ids = new ArrayList<>();
                    filtered.clear();
                    for (Stream stream : filteredStreams) {
                        if (!ids.contains(stream.getChannel().getId())) {
                            Channel c = cloneChannel(stream.getChannel());
                            c.getStreams().clear();
                            for (Stream s : filteredStreams) {
                                if (s.getChannel().getId().equals(c.getId())) {
                                    c.getStreams().add(s);
                                }
                            }
                            filtered.add(c);
                            ids.add(stream.getChannel().getId());
                        }
                    }
                } else {
                    filterStreamChannels(filtered, type, contentType, lowPriorityIds);
                }

                entries.addAll(filtered);
            } else {
                List<Stream> filteredStreams = filterStreams(channels, type, contentType);
                if (sort) {
                    ProgramsUtils.sortStreams(filteredStreams, lowPriorityIds, considerPositionOnSort);
                } else {
                    // Without sorting, streams keep channel order, interleaved by channel only
                    // when considerPosition is true.
                    filteredStreams = alternateStreamByChannel(filteredStreams, considerPosition);
                }

                entries.addAll(filteredStreams);
            }

            return entries;
        }
    }
}
