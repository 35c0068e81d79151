/*
 * Static helpers for the player's UI layer: hex colour parsing and arithmetic, sizing and tinting
 * of views, classifying and matching Stream and Channel objects, URL escaping, showing dialogs,
 * generating view ids, MD5 hex digests and the text for channel stream counts. Most methods are
 * independent pure functions over their arguments. Shared state is limited to a static Context, a
 * PrettyTime formatter and an atomic id counter. convertDpToPixel reads the Context, so setContext
 * must run before that method is called.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ocpsoft.prettytime.PrettyTime;

public class Util {

    private static final String TAG = "Util";
    private static final int STREAMS_DISPLAY_COUNT_LIMIT = 100;

    /**
     * Cut-off for isColorDark: a weighted brightness on the 0–255 scale at or below this value
     * counts as dark.
     */
    private static final int BRIGHTNESS_THRESHOLD = 130;
    private static final PrettyTime prettyTime = new PrettyTime();

    private static final String DEFAULT_COLOR = "#ffffff";
    /**
     * Holds whatever Context was last passed to setContext; only convertDpToPixel reads it.
     */
    private static Context context;

    public static void setContext(Context context) {
        Util.context = context;
    }

    /**
     * Parse color string to real ARGB or RGB compatible value. Falls back to white when the
     * string cannot be parsed.
     */
    public static final Integer parseColor(String color) {

        // Null input yields null rather than the white fallback, so callers must check for null.
        if (color == null) {
            return null;
        }

        // Because a '#' is always prepended, only hex forms such as RRGGBB or AARRGGBB can parse.
        // For example "ff0000" becomes "#FF0000", while anything non-hex falls through to white.
        String colorString = color.toUpperCase();
        //Check if the string already starts with a '#' character
        if (!colorString.startsWith("#")) {
            colorString = "#" + colorString;
        }

        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            Log.e(TAG, "Could not parse color:" + colorString, e);
        }

        // Any colour string that cannot be parsed ends up as opaque white, so a non-null input
        // never returns null.
        return Color.parseColor(DEFAULT_COLOR);
    }

    /**
     * Check if is on average dark
     */

    public static boolean isColorDark(int defaultColor) {
        // Weights of 30/59/11 sum to 100, which keeps the integer result in 0–255. Pure red:
        // 255*30/100 = 76, which is at most 130, so it counts as dark. White gives 255, so it is
        // not dark.
        return (((Color.red(defaultColor) * 30 + Color.green(defaultColor) * 59 + Color.blue(defaultColor) * 11) / 100) <= BRIGHTNESS_THRESHOLD);
    }


    /**
     * Returns null both for null and for non-numeric text; a parse failure only prints a stack
     * trace.
     */
    public static Integer parseInteger(String s) {
        try {
            if (s == null)
                return null;
            return Integer.parseInt(s);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }


    public static void setBackground(View v, UIAttribute uiBackground) {
        if (uiBackground == null || v == null) {
            return;
        }

        // The attribute value is turned into a string and parsed as hex. An unparseable value
        // paints the view white rather than leaving it unchanged.
        Integer val = parseColor(uiBackground.getValue().toString());
        if (val != null) {
            Log.d(TAG, "setBackground " + val);
            v.setBackgroundColor(val);
        }

    }

    public static void setTextColor(TextView tv, UIAttribute uiTextColor) {
        if (uiTextColor == null || tv == null) {
            return;
        }
        Integer val = parseColor(uiTextColor.getValue().toString());
        if (val != null) {
            Log.d(TAG, "setTextColor " + val);
            tv.setTextColor(val);
        }
    }

    /**
     * Sum of how far each channel is from 255. Gives 0 for white and 765 for black; alpha is
     * ignored.
     */
    public static int getDifferenceFromWhite(int defaultColor) {
        return (255 * 3) - (Color.red(defaultColor) + Color.blue(defaultColor) + Color.green(defaultColor));
    }

    public static String formatDatePretty(Date date) {
        return prettyTime.format(date);
    }

    public static void setText(View v, int id, String text) {
        TextView tv = (TextView) v.findViewById(id);
        if (tv != null)
            tv.setText(text);
    }

    /**
     * opacity is a percentage. The multiplication runs before the division so that, for example,
     * 50 gives 255*50/100 = 127 instead of truncating to 0.
     */
    public static int getColorWithOpacity(int bgColor, int opacity) {
        return Color.argb(255 * opacity / 100, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
    }

    /**
     * Example: 0x336699 becomes 0xCC9966 with alpha forced to 255.
     */
    public static int getNegativeColor(int color) {
        //return negative color of given instead of complementary color
        //Ignore alpha from given color
        return Color.argb(255, 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    public static void setLayoutParamsHeightDp(View view, int heightDp) {
        // Only positive dp values are scaled by density, for example 48dp at density 2 gives 96px.
        // Zero and negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass through
        // unchanged.
        int heightPixels = heightDp > 0 ? (int) (heightDp * view.getContext().getResources().getDisplayMetrics().density) : heightDp;
        setLayoutParamsHeightPixel(view, heightPixels);
    }

    public static void setLayoutParamsHeightPixel(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without params gets new ones with MATCH_PARENT width and the requested height.
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        // The existing params object is changed in place, so the new height applies when the view
        // is next laid out.
        params.height = height;
    }

    public static void setLayoutParamsWidthPixel(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        params.width = width;
    }

    /**
     * Tints the background with backgroundColor and all foreground parts (text, compound
     * drawables, image, or the title and icon children) with textColor. The instanceof checks are
     * not exclusive, so one view can pass several of them.
     */
    public static void setPosterButtonColors(View view, int backgroundColor, int textColor) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(textColor);
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            for (Drawable drawable : compoundDrawables) {
                if (drawable != null) {
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Sets the same four drawables back on the view after they have been tinted.
            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // For composite buttons, the title and icon are found by their ids; a missing child is
        // simply skipped.
        if (view instanceof ViewGroup) {
            TextView title = view.findViewById(R.id.big_ctl_title);
            if (title != null) {
                title.setTextColor(textColor);
            }

            ImageView icon = view.findViewById(R.id.big_ctl_icon);
            if (icon != null) {
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * **********************************************
     * stream specific
     * *
     */
    public static boolean isVideo(Stream s) {
        // A null stream is never treated as video.
        if (s == null)
            return false;
        //logic for video type
        return s.getType() == Stream.TypeEnum.YOUTUBE
                || s.getType() == Stream.TypeEnum.MP4
                || s.getType() == Stream.TypeEnum.MPG
                || s.getType() == Stream.TypeEnum.DAILYMOTION;
    }

    public static boolean isYouTube(Stream s) {
        if (s == null)
            return false;
        return s.getType() == Stream.TypeEnum.YOUTUBE;
    }

    public static boolean isCTLStream(Stream s) {
        if (s == null)
            return false;
        return s.getType() == Stream.TypeEnum.CTL;
    }

    public static boolean isAudio(Stream s) {
        return s.getType() == Stream.TypeEnum.AAC || s.getType() == Stream.TypeEnum.MP3
                || s.getType() == Stream.TypeEnum.OPUS || s.getType() == Stream.TypeEnum.VORBIS;
    }

    public static boolean isPersonalRecording(Stream s) {
        // Personal recordings are recognised only by this prefix on the owning channel's id.
        return s.getChannel().getId().startsWith("personal_recordings_");
    }

    /**
     * call this whenever needs to verify this is the same stream, so that we won't have to write
     * verification piece every time
     */

    public static boolean isTheSameStream(Stream s1, Stream s2) {
        // Streams with server ids match by id. Two streams without ids match by URL. A stream
        // without an id never matches one that has an id, in either order, because equals(null) is
        // false.
        if (s1 == null || s2 == null) {
            //if there is no info about stream - this stream is not playable
            return false;
        } else if (s1.getId() == null) {
            if (s2.getId() == null) {
                //both streams are not from server - let's compare urls
                return s1.getUrl().equals(s2.getUrl());
            }
            //stream is not from server - this stream can not play this one
            return false;
        }
        return s1.getId().equals(s2.getId());
    }

    /**
     * While playback is STARTED the control acts as pause, so it is described as "pause"; every
     * other state is described as "play".
     */
    public static String getPlayImageContentDescription(EntryEvent.State state) {
        switch (state) {
            case STARTED:
                //TODO localize - content description is used for accessibility purposes
                return "pause";
            default:
                //TODO localize - content description is used for accessibility purposes
                return "play";
        }
    }

    /**
     * returns  -1 if not found
     **/

    public static int getIndexOfChannel(List<Channel> list, Channel ch) {
        // Matches by channel id, not identity, and returns the first matching index.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId().equals(ch.getId())) {
                return i;
            }
        return -1;
    }

    public static int getIndexOfStream(List<Stream> list, Stream stream) {
        // Uses isTheSameStream, so null entries or a null target never match and give -1.
        for (int i = 0; i < list.size(); i++)
            if (isTheSameStream(list.get(i), stream)) {
                return i;
            }
        return -1;
    }

    /**
     * Treats a URL as already encoded when decoding changes it. For example "a%20b" decodes to "a
     * b", so it counts as encoded. A '+' also decodes to a space, so it triggers the same result.
     */
    private static boolean isEncoded(String url) throws Exception {
        String decodedURL = URLDecoder.decode(url, "UTF-8");
        return !decodedURL.equals(url);
    }

    public static String getEncodedUrl(String url) {
        try {
            if (isEncoded(url)) return url;

            URL httpUrl = new URL(url);
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, for example a space in the path becomes %20. Any failure returns the
            // input unchanged.
            URI uri = new URI(httpUrl.getProtocol(), httpUrl.getUserInfo(), httpUrl.getHost(), httpUrl.getPort(), httpUrl.getPath(), httpUrl.getQuery(), httpUrl.getRef());
            httpUrl = uri.toURL();
            return httpUrl.toString();
        } catch (Exception e) {

            return url;
        }
    }

    public static void showDialog(FragmentManager manager, DialogFragment fragment,
                                  String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(fragment, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved; any exception is printed, not thrown.
            transaction.commitAllowingStateLoss();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isPlayable(Stream s) {
        // A null stream counts as playable; only HTML and CTL types are excluded.
        return s == null || !(s.getType() == Stream.TypeEnum.HTML || s.getType() == Stream.TypeEnum.CTL);
    }

    public static String findWorkingUrlForPls(String streamUrl) {
        try {
            // Any Throwable from parsing, including Errors, is logged and turned into a null
            // result.
            PlsParser parser = new PlsParser(streamUrl);
            return parser.getFirstValidUrl();
        } catch (Throwable t) {
            Log.e(TAG, "Error occurred when findingUrl:", t);
            return null;
        }
    }

    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi/160 is the scale factor; for example 10dp at 320 dpi gives 20px, and
        // fractions are truncated.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    public static void ellipsizeTextView(TextView textView, boolean useMaxHeight) {
        final TextView mTextView = textView;

        // If the view already has a size, the limit is applied at once. The listener then
        // reapplies it after every layout pass and is never removed.
        if (mTextView.getHeight() > 0) {
            ellipsizeTextViewOnce(mTextView, useMaxHeight);
        }

        mTextView.getViewTreeObserver().addOnGlobalLayoutListener(() -> ellipsizeTextViewOnce(mTextView, useMaxHeight));
    }

    private static void ellipsizeTextViewOnce(TextView mTextView, boolean useMaxHeight) {
        // The max height is used only when requested and positive; otherwise the current measured
        // height is used.
        final int height = (useMaxHeight && mTextView.getMaxHeight() > 0) ? mTextView.getMaxHeight() : mTextView.getHeight();
        // Whole lines that fit, for example 100px / 40px line height gives 2. A height smaller
        // than one line gives 0 and hides the view.
        final int lineCount = height / mTextView.getLineHeight();
        if (lineCount < 1) {
            //there is no space available so we can hide this TextView
            if (mTextView.getVisibility() != View.INVISIBLE) {
                mTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mTextView.getVisibility() != View.VISIBLE) {
                mTextView.setVisibility(View.VISIBLE);
            }
            // Each setter is guarded so it only runs on change. This matters because the method
            // runs from a global layout listener, and unconditional setters would request layout
            // on every pass.
            if (mTextView.getMaxLines() != lineCount) {
                mTextView.setMaxLines(lineCount);
            }
        }
    }

    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        // On versions before Lollipop this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Starts at 1 so that the first generated id is non-zero.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


    /**
     * Lock-free compare-and-set loop: it retries until no other thread has changed the counter,
     * then returns the old value. When the counter reaches 0x00FFFFFF, that value is returned and
     * the counter restarts at 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. Returns an empty string only if MD5 is unavailable.
     */
    public static String md5(String st) {
        MessageDigest messageDigest = null;
        byte[] digest = new byte[0];
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(st.getBytes());
            digest = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest) {
                // Masking with 0xFF turns negative bytes positive, so -1 becomes "ff". The loop
                // pads single digits, so 0x0a becomes "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getStreamsCountText(Channel channel) {
        return getStreamsCountText(channel, channelHasLiveStream(channel));
    }

    /**
     * Method return text with format for music or videos channel
     */
    public static String getStreamsCountText(Channel channel, boolean hasLiveStream) {
        String displayCount = getStreamsDisplayCount(channel);

        // Only the first stream decides between audio and video wording. The "%@" placeholder in
        // the localized string is replaced with the display count.
        if (!channel.getStreams().isEmpty() && isAudio(channel.getStreams().get(0))) {
            return hasLiveStream ?
                    StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", displayCount + "") :
                    StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", displayCount + "");
        } else {
            return hasLiveStream ?
                    StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", displayCount + "") :
                    StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", displayCount + "");
        }
    }

    private static String getStreamsDisplayCount(Channel channel) {
        int count = 0;

        // A server-supplied stream count takes precedence over the size of the loaded stream list.
        if (channel.getStreamCount() != null) {
            count = channel.getStreamCount();
        } else {
            count = channel.getStreams().size();
        }

        // Counts above the limit are capped, for example 150 is shown as "100+".
        if (count > STREAMS_DISPLAY_COUNT_LIMIT) {
          return STREAMS_DISPLAY_COUNT_LIMIT + "+";
        }

        return  count + "";
    }

    /**
     * True if any stream is live; the loop checks every stream without stopping early.
     */
    public static boolean channelHasLiveStream(Channel channel) {
        boolean channelIsLive = false;
        for (Stream s : channel.getStreams()) {
            if (s.getLive()) {
                channelIsLive = true;
            }
        }

        return channelIsLive;
    }

    public static boolean isLiveAndSeekable(Stream s){
        return s != null && s.getLive() && s.getIsSeekable();
    }

    public static boolean isLiveAndNotSeekable(Stream s){
        return s != null && s.getLive() && !s.getIsSeekable();
    }

    /**
     * Formats with Date.toString, using the default time zone and English layout.
     */
    public static String getDate(long time){
        Date date = new Date();
        date.setTime(time);
        return date.toString();
    }

    /**
     * amount is the weight of color1 and 1-amount the weight of color2, per ARGB channel. Mixing
     * black 0xFF000000 and white 0xFFFFFFFF at 0.5 gives 255*0.5 = 127.5, truncated to 127, so the
     * result is 0xFF7F7F7F.
     */
    public static int mixTwoColors( int color1, int color2, float amount ) {
        final byte ALPHA_CHANNEL = 24;
        final byte RED_CHANNEL = 16;
        final byte GREEN_CHANNEL = 8;
        final byte BLUE_CHANNEL = 0;

        final float inverseAmount = 1.0f - amount;

        // The & 0xff after the shift removes sign extension from the arithmetic shift. The final &
        // 0xff keeps each channel to one byte.
        int a = ((int)(((float)(color1 >> ALPHA_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> ALPHA_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int r = ((int)(((float)(color1 >> RED_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> RED_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int g = ((int)(((float)(color1 >> GREEN_CHANNEL & 0xff )*amount) +
                ((float)(color2 >> GREEN_CHANNEL & 0xff )*inverseAmount))) & 0xff;
        int b = ((int)(((float)(color1 & 0xff )*amount) +
                ((float)(color2 & 0xff )*inverseAmount))) & 0xff;

        return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }
}
