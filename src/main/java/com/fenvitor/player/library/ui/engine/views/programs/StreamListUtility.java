/*
 * Static helpers for the stream rows. One checks whether a stream may be downloaded, looking up
 * its station for a downloads-disabled flag. The others load images through GlideManager with a
 * placeholder, center crop and a corner-radius option. Stream images fall back to the channel
 * image when empty, and stream placeholders pick a video or an audio drawable.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class StreamListUtility {
    private final static String TAG = "StreamListUtility";


    static boolean streamCanBeDownloaded(Stream stream) {
        // A stream qualifies only if it is not live, is not a YouTube stream, and its station has
        // not disabled downloads.
        return !stream.getLive() && stream.getType() != Stream.TypeEnum.YOUTUBE && !isDownloadRestrictedForStream(stream);
    }

    static boolean isDownloadRestrictedForStream(Stream stream) {
        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
        // A channel with no known station is treated as unrestricted.
        if (station != null) {
            return BooleanUtil.getBooleanValue(station.getDownloadsDisabled());

        } else {
            return false;
        }
    }

    static void setImageLogicWithDefaults(ImageView image, Stream stream, int cornerRadius) {
        image.setVisibility(View.VISIBLE);
        int resourcePlaceholder = resourcePlaceHolder(stream);
        String resourceImage = resourceImage(stream);
        setRoundImage(image, resourceImage, resourcePlaceholder, cornerRadius);
    }

    static void setImageLogicWithDefaults(ImageView image, Channel channel) {
        // Channel images default to a corner radius of 0.
        setImageLogicWithDefaults(image, channel, 0);
    }

    static void setImageLogicWithDefaults(ImageView image, Channel channel, int cornerRadius) {
        image.setVisibility(View.VISIBLE);
        // Channels always use the generic channel placeholder, whatever the stream type.
        int resourcePlaceholder = R.drawable.an_channel_default;

        setRoundImage(image, channel.getImage(), resourcePlaceholder, cornerRadius);
    }

    private static void setRoundImage(ImageView image, String resource, int placeholder, int cornerRadius) {
        RequestOptions requestOptions = new RequestOptions();
        // The transformation is built from the given radius with a margin of 0.
        requestOptions.bitmapTransform(new RoundedCornersTransformation(cornerRadius, 0));

        GlideManager.getGlide(image.getContext(), resource)
                .placeholder(placeholder)
                .centerCrop()
                .apply(requestOptions)
                .into(image);
    }

    static int resourcePlaceHolder(Stream stream) {
        // Video streams get the video placeholder and every other stream gets the audio one.
        return Util.isVideo(stream) ? R.drawable.an_video_default : R.drawable.an_audio_default;
    }

    private static String resourceImage(Stream stream) {
        String image = stream.getImage();
        // Same fallback as the row holder: a null or empty stream image uses the channel image.
        if(TextUtils.isEmpty(image)) image =  stream.getChannel().getImage();
        return image;
    }
}
