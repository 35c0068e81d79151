/*
 * Builds a card that previews one item: a stream, a channel, a press post, a news article or a
 * smart news article. An image sits beside, above, below or behind a text zone holding a title, a
 * description and a dateline. The constructor reads the layout settings and any default content
 * from UI attributes. generateView works out the image and text-zone sizes from the component's
 * width and height, inflates the card and attaches a click handler that acts according to the
 * content type. Each public setContent overload fills the content fields through chained with*
 * setters and then calls the private setContent, which pushes them into the views. That private
 * method does nothing until generateView has created the views. Type none shows placeholder load
 * drawables that are registered with LoadDrawableManager.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Padding;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.LoadDrawableManager;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ArticlePreview extends UIComponent {
    public static final String TYPENAME = "article_preview";

    private Position position;
    private String id;
    private Type type;
    private String link;
    private String website;
    /**
     * Parsed from an "image_aspect_ratio" string in W/H form; these are only the two integers, not
     * a fraction.
     */
    private int imageAspectRatioWidth;
    private int imageAspectRatioHeight;
    private Size textZoneHeight;
    private Padding textZonePadding;
    private boolean hideAuthor;
    private boolean hideDate;
    private boolean hideDescription;
    private boolean hideDuration;
    private int titleSize;
    private int descriptionSize;
    private int dateSize;
    private int imageWidthPercent;
    private int maxTitleLines;
    /**
     * Set in generateView from the text-zone height and applied again in setContent whenever
     * maxTitleLines is 0.
     */
    private int maxTitleHeight = 0;
    private boolean showPlay = false;
    private String titleText;
    private String descriptionText;
    private String dateText;
    private String authorText;
    private String duration;
    private String imageUrl;
    private int titleColor;
    private int descriptionColor;
    private int dateColor;
    private String channelTarget;
    private int cornerRadius;
    private int imageCornerRadius;
    /**
     * Only applied to the card when non-null.
     */
    private Integer cardColorBackground;

    private android.widget.ImageView image;
    private CardView imageCard;
    private LinearLayout text;
    private android.widget.TextView title;
    private android.widget.TextView description;
    private android.widget.TextView date;
    private View playIcon;
    private SpinKitView loadIndicator;
    private View.OnClickListener onClickListener;
    private View overlay;
    private NewsArticle newsArticle;

    public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject parentUIObject, UIObject thisUIObject) {
        super(context, parent, fragmentManager, parentUIObject, thisUIObject);

        // The attribute is uppercased, so its case does not matter. Position.valueOf throws
        // IllegalArgumentException for an unknown name, and the default is RIGHT.
        position = Position.valueOf(getUIAttributeStringValue("image_position", Position.RIGHT.name()).toUpperCase(Locale.ROOT));
        imageWidthPercent = 100;
        String imageAspectRatioRationalDefault = "16/9";
        String textZoneHeightDefault = "80%";

        maxTitleLines = getUIAttributeIntValue("max_title_lines", 0);

        // Side positions default to a 4/3 image at 33% of the width with a full-height text zone.
        // TOP and BOTTOM keep 16/9, 100% width and 80%.
        if (position == Position.LEFT || position == Position.RIGHT) {
            imageAspectRatioRationalDefault = "4/3";
            imageWidthPercent = 33;
            textZoneHeightDefault = "100%";
        }

        hideDescription = false;

        titleColor = Color.BLACK;
        descriptionColor = Util.parseColor("#575757");
        // BEHIND keeps the 16/9 ratio and 100% width set above. It narrows the text zone to 50%,
        // hides the description by default and switches to light text colors.
        if (position == Position.BEHIND) {
            textZoneHeightDefault = "50%";
            hideDescription = true;

            titleColor = Color.WHITE;
            descriptionColor = Util.parseColor("#CDCDCD");
        }

        String imageAspectRatio = getUIAttributeStringValue("image_aspect_ratio", imageAspectRatioRationalDefault);
        // Splits at the first '/', so "16/9" gives 16 and 9. A value without '/' makes indexOf
        // return -1, and substring(0, -1) then throws.
        imageAspectRatioWidth = Integer.parseInt(imageAspectRatio.substring(0, imageAspectRatio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(imageAspectRatio.substring(imageAspectRatio.indexOf('/') + 1, imageAspectRatio.length()));

        log("aspectratio:", imageAspectRatio, imageAspectRatioWidth, imageAspectRatioHeight);

        imageWidthPercent = getUIAttributeIntValue("image_width", imageWidthPercent);
        textZoneHeight = new Size(getUIAttributeStringValue("text_zone_height", textZoneHeightDefault));
        hideDate = getUIAttributeBooleanValue("hide_date", false);
        hideAuthor = getUIAttributeBooleanValue("hide_author", false);
        // The position-dependent defaults must be computed before this point, because each
        // attribute read here falls back to them.
        hideDescription = getUIAttributeBooleanValue("hide_description", hideDescription);
        hideDuration = getUIAttributeBooleanValue("hide_duration", false);
        titleColor = getColorUIAttribute("title_text_color", titleColor);
        descriptionColor = getColorUIAttribute("description_text_color", descriptionColor);
        dateColor = getColorUIAttribute("date_text_color", Util.parseColor("#9B9B9B"));
        titleSize = getUIAttributeIntValue("title_text_size", 14);
        descriptionSize = getUIAttributeIntValue("description_text_size", 14);
        dateSize = getUIAttributeIntValue("date_text_size", 12);
        textZonePadding = new Padding(this, "text_zone_padding", 0);

        // Enum names are lowercase and valueOf is case-sensitive. Any unknown or wrongly cased
        // value falls back to none instead of throwing.
        try {
            type = Type.valueOf(getUIAttributeStringValue("type", Type.none.name()));
        } catch (Exception e) {
            type = Type.none;
        }

        id = getUIAttributeStringValue("id", null);
        titleText = getUIAttributeStringValue("title", null);
        descriptionText = getUIAttributeStringValue("description", null);
        dateText = getUIAttributeStringValue("date", null);
        authorText = getUIAttributeStringValue("author", null);
        imageUrl = getUIAttributeStringValue("image", null);
        duration = getUIAttributeStringValue("duration", null);

        // On click, "program_channel" opens ProgramChannelView, and any other value opens
        // ProgramStreamsView.
        channelTarget = getUIAttributeStringValue("channel_target", "program_channel");

        cornerRadius = getUIAttributeIntValue("corner_radius", 0);
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", 0);
        cardColorBackground = getUIAttributeColorValue("background");
    }

    /**
     * Left empty on purpose here; the component padding is applied to article_container inside
     * generateView instead.
     */
    @Override
    protected void setPadding() {
    }

    @Override
    protected View generateView() {
        int imageWidth;
        int imageHeight;
        int width = getWidth();
        int height = getHeight();
        // Example: width 300 with the RIGHT defaults gives 33% → 99 px, then 3 * 99 / 4 = 74 px
        // high, using integer division.
        imageWidth = imageWidthPercent * width / 100;
        imageHeight = imageAspectRatioHeight * imageWidth / imageAspectRatioWidth;

        // With a fixed height, the side and behind layouts make the image as tall as the view and
        // derive its width from the ratio, so the width percentage is ignored. Example: height 90
        // at 4/3 gives width 120.
        if ((position == Position.BEHIND || position == Position.LEFT || position == Position.RIGHT) && (height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
            imageHeight = height;
            imageWidth = imageAspectRatioWidth * height / imageAspectRatioHeight;
        }
        // BEHIND always stretches the image across the full width, whatever the ratio gave.
        if (position == Position.BEHIND) {
            imageWidth = width;
        }

        log("generateView", width, height, imageWidth, imageHeight);

        int vh;
        int th;
        // When the height wraps, the text-zone height comes from textZoneHeight relative to the
        // image height. The total content height vh is then image plus text for stacked layouts,
        // and otherwise the image height, or the text height when there is no image height.
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            log("textZoneHeight", textZoneHeight.toString());
            int textZoneBase = imageHeight == 0 ? getHeight() : imageHeight;
            height = textZoneHeight.calculateReportedToParent(textZoneBase);

            th = height;

            if (position == Position.TOP || position == Position.BOTTOM) {
                vh = imageHeight + height;
            } else {
                if (imageHeight == 0) vh = th;
                else vh = imageHeight;
            }

            Log.d(TAG, "vh=" + vh);
            // The stored height includes the vertical padding on top of the content height.
            setHeight(vh + getPaddingTop() + getPaddingBottom());
        } else {
            // With a fixed height, the text zone gets the whole height, minus the image for TOP
            // and BOTTOM. Example: height 200 and image 120 give th 80.
            th = height;
            if (position == Position.TOP || position == Position.BOTTOM) {
                th -= imageHeight;
            }
        }

        Log.d(TAG, "th=" + th);

        // The root must be a CardView, and image_card and text must sit in a RelativeLayout,
        // because their LayoutParams are cast below.
        CardView base = (CardView) getLayoutInflater().inflate(R.layout.an_article_preview, null);
        image = (android.widget.ImageView) base.findViewById(R.id.image);
        imageCard = (CardView) base.findViewById(R.id.image_card);

        // set corner radius
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            base.setRadius(cornerRadius);
            imageCard.setRadius(imageCornerRadius);
        }

        RelativeLayout.LayoutParams imageCardLayout = (RelativeLayout.LayoutParams) imageCard.getLayoutParams();

        text = (LinearLayout) base.findViewById(R.id.text);
        RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams) text.getLayoutParams();

        title = (android.widget.TextView) base.findViewById(R.id.title);
        description = (android.widget.TextView) base.findViewById(R.id.description);
        date = (android.widget.TextView) base.findViewById(R.id.date);
        overlay = base.findViewById(R.id.overlay);

        // The image size is forced to the computed values rather than taken from the layout XML.
        image.getLayoutParams().width = imageWidth;
        image.getLayoutParams().height = imageHeight;

        base.findViewById(R.id.article_container).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

        // setup position
        switch (position) {
            // For LEFT only the text is positioned; the image card keeps its layout rules from the
            // inflated XML.
            case LEFT:
                textLayout.addRule(RelativeLayout.RIGHT_OF, imageCard.getId());
                break;
            case RIGHT:
                imageCardLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayout.addRule(RelativeLayout.LEFT_OF, imageCard.getId());
                break;
            case TOP:
                textLayout.addRule(RelativeLayout.BELOW, imageCard.getId());
                textLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BOTTOM:
                imageCardLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textLayout.addRule(RelativeLayout.ABOVE, imageCard.getId());
                textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            // The text overlays the image and is bottom-aligned to it, and the overlay view is
            // made visible.
            case BEHIND:
                textLayout.addRule(RelativeLayout.ALIGN_BOTTOM, imageCard.getId());
                text.setGravity(Gravity.BOTTOM);
                overlay.setVisibility(View.VISIBLE);
                break;
        }

        // TOP and BOTTOM leave the text height to the parent-alignment rules added above; the
        // other positions pin it to th.
        if (position != Position.TOP && position != Position.BOTTOM) {
            textLayout.height = th;
        }

        // Space for one dateline row is reserved unless both author and date are hidden. The text
        // padding is then subtracted. Example: th 120, line height 16 and padding 8 + 8 give 88.
        if (hideDate && hideAuthor) {
            maxTitleHeight = th;
        } else {
            maxTitleHeight = th - date.getLineHeight();
        }

        maxTitleHeight -= (text.getPaddingTop() + text.getPaddingBottom());
        title.setMaxHeight(maxTitleHeight);
        log("titleMaxHeight=", maxTitleHeight);

        // Sizes are in dip, so they scale with screen density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        title.setTextColor(titleColor);
        if (position == Position.BEHIND) title.setGravity(Gravity.BOTTOM);

        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionSize);
        description.setTextColor(descriptionColor);

        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
        date.setTextColor(dateColor);

        playIcon = base.findViewById(R.id.play_image);

        // The spinner is created hidden and tinted with the title color.
        loadIndicator = (SpinKitView) base.findViewById(R.id.spin_kit);
        CubeGrid drawable = new CubeGrid();
        loadIndicator.setIndeterminateDrawable((Drawable) drawable);
        loadIndicator.getIndeterminateDrawable().setColor(titleColor);
        loadIndicator.setVisibility(View.GONE);

        // Applies the content given as attributes. This must come after the views are looked up,
        // because setContent returns early while title is null. Type stream turns on the play
        // icon.
        withTitleText(titleText)
                .withDescriptionText(descriptionText)
                .withAuthorText(authorText)
                .withImageUrl(imageUrl)
                .withDuration(duration)
                .withShowPlay((type == Type.stream))
                .withDateText(dateText)
                .setContent();

        // Does nothing for type none or a null id. Stream plays the stream looked up by id, press
        // opens the article view and channel follows channelTarget. News_article opens a web view
        // on the website URL passed through AnalyticsManager. Smart_news_article needs both link
        // and newsArticle, which only setContent(NewsArticle) sets.
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == Type.none || id == null) return;

                if (type == Type.stream) {
                    Stream stream = ChannelsManager.getInstance().getStream(id);
                    PlayerManager.getInstance().triggerPlay(stream);
                } else if (type == Type.press) {
                    UIObject uiObject = PressArticleView.createUIObject(ArticlePreview.this, id);
                    openView(uiObject);
                } else if (type == Type.channel) {
                    if ("program_channel".equals(channelTarget)) {
                        UIObject uiObject = ProgramChannelView.createUIObject(ArticlePreview.this, id);
                        openView(uiObject);
                    } else {
                        UIObject uiObject = ProgramStreamsView.createUIObjectForChannel(ArticlePreview.this, id);
                        openView(uiObject);
                    }

                } else if (type == Type.news_article) {
                    if (website != null) {

                        UIObject uiObject = WebView.createUIObject(ArticlePreview.this, AnalyticsManager.getInstance().appendToUrl(website));
                        openView(uiObject);
                    }
                } else if (type == Type.smart_news_article) {
                    if (link != null && newsArticle != null) {
                        UIObject smartNewsViewObject = SmartNewsView.createUIObject(ArticlePreview.this, newsArticle, null);
                        openView(smartNewsViewObject);
                    }
                }
            }
        });


        // Without a "background" attribute, the inflated card keeps its own background.
        if (cardColorBackground != null) {
            base.setCardBackgroundColor(cardColorBackground);
        }

        return base;
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /**
     * The image falls back to the channel image, and the author slot shows the channel name when
     * there is a channel.
     */
    public void setContent(Stream stream) {
        withId(stream.getId())
                .withType(Type.stream)
                .withDescriptionText(stream.getDescription())
                .withDateText(DateUtil.getLocalizedShortDate(stream.getCreationTime()))
                .withShowPlay(true)
                .withDuration(TimeUtil.formatTimeSimplified(stream.getDuration()))
                .withImageUrl(streamImage(stream))
                .withAuthorText(stream.getChannel() != null ? stream.getChannel().getName() : null)
                .withTitleText(stream.getName())
                .setContent();
    }

    public void setContent(NewsPost article) {
        // A missing author becomes an empty string, which the dateline skips.
        String author = article.getAuthor() == null ? "" : article.getAuthor().getName();
        withId(article.getId())
                .withType(Type.press)
                .withAuthorText(author)
                .withImageUrl(article.getImage())
                .withTitleText(article.getTitle())
                .withDescriptionText(article.getDescription())
                .withShowPlay(false)
                .withDateText(DateUtil.getLocalizedShortDate(article.getPublishDate()))
                .setContent();
    }

    public void setContent(Channel channel) {
        // A channel with exactly one stream is shown as that stream, so a click plays it. Zero
        // streams or several streams take this branch and show the channel, with the count text in
        // the duration slot.
        if (channel.getStreams().size() != 1) {
            String text = Util.getStreamsCountText(channel);

            //stream sort cache
            List<Stream> streams = new ArrayList<>();
            // Live streams and streams without a creation time are left out, so the sort below
            // never compares null.
            for (Stream stream : channel.getStreams()) {
                if (!stream.getLive() && stream.getCreationTime() != null)
                    streams.add(stream);
            }

            //most recent first
            Collections.sort(streams, (s1, s2) -> -s1.getCreationTime().compareTo(s2.getCreationTime()));

            withId(channel.getId())
                    .withType(Type.channel)
                    .withTitleText(channel.getName())
                    .withDescriptionText(channel.getDescription())
                    .withImageUrl(channel.getImage())
                    .withDuration(text)
                    .withShowPlay(false);

            // With no dated, non-live stream, withDateText is not called and dateText keeps the
            // value it had before.
            if (streams.size() > 0)
                withDateText(DateUtil.getPrettyDate(streams.get(0).getCreationTime()));
            setContent();
        } else {
            setContent(channel.getStreams().get(0));
        }
    }

    public void setContent(Article article) {
        withId(article.getId())
                .withType(Type.news_article)
                .withWebsite(article.getWebsite())
                .withTitleText(article.getArticleTitle())
                .withDescriptionText(article.getArticleText())
                .withImageUrl(article.getArticleImage())
                .withShowPlay(false)
                .withDateText(DateUtil.getTimeAgo(article.getDate()))
                .setContent();
    }

    /**
     * The link and the article object are stored because the smart news click path requires both.
     */
    public void setContent(NewsArticle article) {
        type = Type.smart_news_article;
        id = article.getId();
        withId(article.getId())
                .withType(Type.smart_news_article)
                .withTitleText(article.getTitle())
                .withDescriptionText(article.getDescription())
                .withDateText(DateUtil.getTimeAgo(article.getDate()))
                .withImageUrl(article.getImage())
                .withShowPlay(false)
                .withLink(article.getLink())
                .withNewsArticle(article)
                .setContent();
    }

    /**
     * Returns early until generateView has assigned the views; the fields are kept, and
     * generateView applies them later.
     */
    private void setContent() {
        if (title == null) return;

        title.setText(titleText);

        // A maxTitleLines of 0 means the title is capped by the pixel height from generateView and
        // ellipsized; otherwise it is capped by line count.
        if (maxTitleLines == 0) {
            title.setMaxHeight(maxTitleHeight);
            Util.ellipsizeTextView(title, true);
        } else {
            title.setMaxLines(maxTitleLines);
        }

        description.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the description's space. For BEHIND, the title instead gets height 0
        // with weight 1 to take over that space, and the description becomes GONE.
        if (hideDescription || StringUtil.isStringEmpty(descriptionText)) {
            description.setVisibility(View.INVISIBLE);
            if (position == Position.BEHIND) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = 1.0f;
                description.setVisibility(View.GONE);
            }
        } else {
            // The description text is parsed as HTML before it is shown.
            description.setText(Html.fromHtml(descriptionText));
            Util.ellipsizeTextView(description, false);
        }

        date.setVisibility(View.VISIBLE);

        // Joins author, date and duration with " - ", skipping any that are hidden or empty.
        // Example: author "A", an empty date and duration "3:00" give "A - 3:00". If nothing is
        // left, the date view is removed.
        String dateline = "";
        if (!hideAuthor && !StringUtil.isStringEmpty(authorText)) dateline = authorText;
        if (!hideDate && !StringUtil.isStringEmpty(dateText)) {
            if (dateline.length() > 0) dateline += " - ";
            dateline += dateText;
        }
        if (!hideDuration && !StringUtil.isStringEmpty(duration)) {
            if (dateline.length() > 0) dateline += " - ";
            dateline += duration;
        }
        if (dateline.length() > 0) {
            date.setText(dateline);
        } else {
            date.setVisibility(View.GONE);
        }

        // Restores the full text padding, since an earlier call without an image may have zeroed
        // one side.
        if (!StringUtil.isStringEmpty(imageUrl)) { // show image
            text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

            image.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), imageUrl).into(image);
        } else { // hide image
            // Without an image, every position except BEHIND hides the image and zeroes the text
            // padding on the side that faced it. BEHIND keeps the image view visible.
            if (position != Position.BEHIND) {
                image.setVisibility(View.GONE);

                if (position == Position.LEFT) {
                    text.setPadding(0, textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
                } else if (position == Position.RIGHT) {
                    text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), 0, textZonePadding.getPaddingBottom());
                } else if (position == Position.TOP) {
                    text.setPadding(textZonePadding.getPaddingLeft(), 0, textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
                } else if (position == Position.BOTTOM) {
                    text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), 0);
                }
            }
        }

        if (showPlay) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        // Clears any placeholder left by a previous call before deciding whether to add new ones.
        removeLoadDrawable(title);
        removeLoadDrawable(image);

        // Type none shows placeholders. The title is blanked and weighted 1000 to fill the text
        // zone, and the image is shown with a loading background; both drawables are registered
        // with LoadDrawableManager.
        if (type == Type.none) {
            //title
            TextLoadDrawable loadDrawable = new TextLoadDrawable(getContext());
            title.setBackground(loadDrawable);
            title.setText(null);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 1000f;
            LoadDrawableManager.getInstance().addDrawable(loadDrawable);

            //image
            ImageLoadDrawable imageLoadDrawable = new ImageLoadDrawable(getContext());
            image.setVisibility(View.VISIBLE);
            image.setBackground(imageLoadDrawable);
            LoadDrawableManager.getInstance().addDrawable(imageLoadDrawable);
        } else if (position == Position.BEHIND) {
            ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 1f;
        } else {
            ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 0f;
        }
    }

    /**
     * Treats any non-null background as a LoadDrawable, unregisters it from LoadDrawableManager
     * and then clears it.
     */
    private void removeLoadDrawable(View view) {
        if (view.getBackground() != null) {
            LoadDrawableManager.LoadDrawable drawable = (LoadDrawableManager.LoadDrawable) view.getBackground();
            LoadDrawableManager.getInstance().removeDrawable(drawable);
            view.setBackground(null);
        }
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Each with* setter only stores a field and returns this for chaining; the views change only
     * when setContent() runs.
     */
    private ArticlePreview withId(String id) {
        this.id = id;
        return this;
    }

    private ArticlePreview withType(Type type) {
        this.type = type;
        return this;
    }

    private ArticlePreview withTitleText(String title) {
        this.titleText = title;
        return this;
    }

    private ArticlePreview withDescriptionText(String description) {
        this.descriptionText = description;
        return this;
    }

    private ArticlePreview withAuthorText(String author) {
        this.authorText = author;
        return this;
    }

    private ArticlePreview withDateText(String date) {
        this.dateText = date;
        return this;
    }

    private ArticlePreview withImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    private ArticlePreview withShowPlay(boolean b) {
        showPlay = b;
        return this;
    }

    private ArticlePreview withWebsite(String website) {
        this.website = website;
        return this;
    }

    private ArticlePreview withLink(String link) {
        this.link = link;
        return this;
    }

    private ArticlePreview withNewsArticle(NewsArticle newsArticle) {
        this.newsArticle = newsArticle;
        return this;
    }

    private ArticlePreview withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Uses the stream's own image first, then the channel image; if both are empty it returns
     * null, and setContent then hides the image.
     */
    private String streamImage(Stream stream) {
        String imageUrl = null;

        String channelImage = (stream.getChannel() != null && !TextUtils.isEmpty(stream.getChannel().getImage())) ? stream.getChannel().getImage() : null;

        if (!TextUtils.isEmpty(stream.getImage())) {
            imageUrl = stream.getImage(); //first get the stream image
        } else if (channelImage != null) {
            imageUrl = channelImage; // get the channel image
        }

        return imageUrl;
    }

    /**
     * The lowercase names must match the "type" attribute exactly.
     */
    private enum Type {
        press, stream, none, channel, smart_news_article, news_article
    }

    /**
     * Matched against the uppercased "image_position" attribute.
     */
    private enum Position {
        TOP, BOTTOM, LEFT, RIGHT, BEHIND
    }
}
