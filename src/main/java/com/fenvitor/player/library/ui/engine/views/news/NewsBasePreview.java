/*
 * Abstract base for a grid of news cards. It reads the count, image aspect ratio and smart_colors
 * attributes, and prepareView lays the cards out as full-width landscape rows mixed with two-card
 * portrait rows. Cards are filled in order from a sorted set of opaque article objects, and
 * subclasses turn each object into an id, title, text, image, background type and date.
 * addArticles merges new articles into the set and redraws. Each card stores the id it shows in a
 * view tag. The tag lets a redraw skip unchanged cards, and it lets the asynchronous Glide and
 * Palette callbacks drop results meant for a card that has since changed article. clean releases
 * the reader, the subscription and the card listeners.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscription;

public abstract class NewsBasePreview extends Preview {

    /**
     * The default of 5 gives a portrait pair, then a landscape card, then another portrait pair.
     */
    protected static final int DEFAULT_COUNT = 5;
    protected static final String PORTRAIT = "portrait";
    protected float imageRatio;
    /**
     * A TreeSet, so articles must be mutually comparable. Entries that compare equal collapse into
     * one, and the set's order decides which card gets which article.
     */
    protected Set<Object> articles = new TreeSet<>();
    /**
     * Must have the form "W/H" with integers on both sides; the constructor splits it at the first
     * slash.
     */
    protected String aspectRatio = "4/3";
    protected boolean smartColors = false;
    protected int articleCount;
    protected int imageAspectRatioWidth;
    protected int imageAspectRatioHeight;
    protected SourceReader sourceReader;
    protected int imageWidthPercent;
    protected Subscription subscription;
    protected List<View> articleViews;
    protected LinearLayout contentLayout;
    protected SourceReader.SourceReaderListener sourceReaderListener;

    public NewsBasePreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject,
                           UIObject privateComponent) {
        super(activity, parent, fragmentManager, uiObject, privateComponent);
        articleCount = getUIAttributeIntValue("count", DEFAULT_COUNT);
        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);
        smartColors = getUIAttributeBooleanValue("smart_colors", smartColors);

        // Example: "16/9" gives width 16, height 9 and imageRatio of about 1.78, so a card 320 px
        // wide gets an image 180 px high. Without a slash, indexOf returns -1 and substring
        // throws.
        imageAspectRatioWidth = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1, aspectRatio.length()));
        log("aspectratio:", aspectRatio, imageAspectRatioWidth, imageAspectRatioHeight);
        imageRatio = ((float) imageAspectRatioWidth / imageAspectRatioHeight);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_news_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.an_news_preview_content;
    }

    @Override
    protected synchronized void prepareView(View view) {

        // Rebuilt on each prepare; showArticles does nothing until this list holds exactly
        // articleCount cards.
        articleViews = new ArrayList<>();
        registerNewsSource();

        LayoutInflater inflater;
        View childView;
        contentLayout = view.findViewById(getContentViewId());

        boolean isLandscapeMode = true;
        // Example: a count of 5 is odd, so it starts portrait and lays out P(2), L(1), P(2). A
        // count of 4 gives L(1), P(2), then L(1) for the last card. A count of 3 gives P(2), L(1),
        // and a count of 2 gives a single portrait row.
        if( articleCount == 2 ||// two articles fit in a single portrait row
                (articleCount % 2 != 0 )){ // if not pair then start with portrait
            isLandscapeMode = false;
        }

        for (int i = 0; i < articleCount; ) {
            // A single remaining article always gets a landscape card, so a portrait row is never
            // half empty.
            if (isLandscapeMode || articleCount - i == 1) {
                inflater = getLayoutInflater();
                childView = inflater.inflate(R.layout.an_news_preview_landscape, null);
                loadIndicatorForCardView(childView);
                contentLayout.addView(childView);
                articleViews.add(childView);
                // Rows alternate, so a landscape row is always followed by a portrait pair while
                // at least two articles remain.
                isLandscapeMode = false;
                i++;
            } else {
                inflater = getLayoutInflater();
                childView = inflater.inflate(R.layout.an_news_preview_portrait, null);
                contentLayout.addView(childView);
                View view1 = childView.findViewById(R.id.article1);
                loadIndicatorForCardView(view1);
                View view2 = childView.findViewById(R.id.article2);
                loadIndicatorForCardView(view2);
                articleViews.add(view1);
                articleViews.add(view2);
                isLandscapeMode = true;
                i += 2;
            }
            // A spacer goes after every row, including the last; the removal that follows takes
            // that final one off again.
            insertVerticalMargin(contentLayout);
        }

        // remove the last inserted margin
        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);

        // Draws any articles that arrived before the cards existed.
        showArticles();
    }

    private void insertVerticalMargin(LinearLayout parentLayout) {
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources()
                .getDimensionPixelSize(R.dimen.an_news_preview_margin)));
        parentLayout.addView(view);
    }


    /**
     * Takes a raw List; its elements must be comparable with those already in the set. Duplicates
     * are absorbed by the set.
     */
    protected synchronized void addArticles(List articleList) {
        Log.d(TAG, "addArticles " + articleList.size());
        articles.addAll(articleList);
        showArticles();
    }


    protected synchronized void showArticles() {
        // Articles that arrive before prepareView has built all articleCount cards simply wait in
        // the set until this guard passes.
        if (articles.size() > 0 && articleViews.size() == articleCount) {

            Log.d(TAG, "showArticles:" + articles.size());

            int i = 0;
            Iterator iterator = articles.iterator();

            // The first articleCount articles in set order go to cards in creation order. With
            // fewer articles, the trailing cards keep their loading indicator.
            while (i < articleCount) {
                if (iterator.hasNext()) {
                    final Object art = iterator.next();
                    View view = articleViews.get(i);
                    showArticleInView(art, view);
                }
                i++;
            }
        }
    }


    protected void showArticleInView(final Object art, View view) {

        // The date is refreshed on every call, but the rest of the card is redrawn only when the
        // stored id differs from the new one.
        String newId = getArticleId(art);
        String oldId = (String) view.getTag(R.id.article_id);

        TextView dateView = (TextView) view.findViewById(R.id.date);
        setupDateView(dateView, art);

        if (oldId == null || !oldId.equals(newId)) {
            // hide the loading indicator and show the content
            view.findViewById(R.id.spin_kit).setVisibility(View.GONE);
            view.findViewById(R.id.article_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.background_image).setVisibility(View.VISIBLE);
            view.setTag(R.id.article_id, newId);

            setupBackgroundImage(getArticleBackground(art), view);

            // The card's plain tag, separate from the article_id tag, picks the renderer: exactly
            // "portrait" selects the paired layout. The tag must be non-null, or toString throws.
            if (PORTRAIT.equals(view.getTag().toString())) {
                showArticleInPortraitView(art, view);
            } else {
                showArticleInLandscapeView(art, view);
            }

            // The listener captures this card's article, so it is replaced each time the card
            // shows a new id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openArticle(art);
                }

            });
        } else {
            // already loaded, do nothing
        }
    }


    protected void setupBackgroundImage(ArticleBackground background, View view) {

        ImageView backgroundImage = (ImageView) view.findViewById(R.id.background_image);

        // NONE clears the watermark; a null background would throw at the switch.
        switch (background) {
            case FACEBOOK:
                backgroundImage.setImageResource(R.drawable.p_u_facebook_icon);
                break;

            case RSS:
                backgroundImage.setImageResource(R.drawable.p_u_rss_icon);
                break;

            case TWITTER:
                backgroundImage.setImageResource(R.drawable.p_u_twitter_icon);
                break;

            case NONE:
                backgroundImage.setImageBitmap(null);
                break;
        }
    }


    protected void showArticleInPortraitView(final Object art, View view) {
        String image = getArticleImage(art);
        String description = getArticleText(art);
        String title = getArticleTitle(art);

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Uses the width from the current layout; before the first layout pass this is 0, giving
        // height 0. Example: width 300 with "4/3" gives 225.
        float width = imageView.getWidth();
        int height = (int) (width / imageRatio);
        imageView.getLayoutParams().height = height;
        imageView.setImageBitmap(null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        final TextView textView = (TextView) view.findViewById(R.id.text);
        View textsView = view.findViewById(R.id.texts);

        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(description == null ? View.GONE : View.VISIBLE);

            // portrait && has image -> show image with all the rest on top
            if (title == null && description == null) {
                imageView.getLayoutParams().height = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.an_news_preview_portrait_image_height_full);
            } else {
                imageView.getLayoutParams().height = (int) (width / imageRatio);
                titleView.setMaxLines(4);
                textView.setMaxLines(2);
            }

            // These are placeholder colors until the palette callback in loadImage sets the
            // derived background.
            textsView.setBackgroundColor(getColor(R.color.an_news_preview_background_load));
            titleView.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textView.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateView.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateView.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            loadImage(imageView, image, getArticleId(art), view, textsView, dateView, false);
        } else {
            imageView.setVisibility(View.GONE);
            if (description == null) {
                // portrait && no image -> fill all text
                textView.setVisibility(View.GONE);
                titleView.setMaxLines(10);
            } else {
                textView.setVisibility(View.VISIBLE);
                titleView.setMaxLines(4);
            }
            Log.d(TAG, "removeBackground");
            textsView.setBackground(null);
            dateView.setBackground(null);
            titleView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            dateView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }

        titleView.setText(title);
        if (!TextUtils.isEmpty(description)) {
            textView.setText(Html.fromHtml(description));
        }
        // Fits the description to whatever height the layout grants. Example: height 120, top
        // padding 8 and line height 28 give (120 - 8) / 28 = 4 lines.
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int maxLines = (textView.getHeight() - textView.getPaddingTop()) / textView.getLineHeight();
                textView.setMaxLines(maxLines);
            }
        });
    }

    protected void showArticleInLandscapeView(final Object art, View view) {

        String image = getArticleImage(art);
        String description = getArticleText(art);
        String title = getArticleTitle(art);

        // Landscape cards size the whole card, not just the image, from the card width. Example:
        // 360 px wide at "4/3" gives 270 px.
        int height = (int) (view.getWidth() / imageRatio);
        view.getLayoutParams().height = height;
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageBitmap(null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        View textsView = view.findViewById(R.id.texts);

        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            // landscape && has image -> show image with title itself only
            textView.setVisibility(View.GONE);
            if (title != null || description != null) {
                titleView.setMaxLines(3);
            }
            titleView.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textsView.setBackgroundColor(getColor(R.color.an_news_preview_background_load));
            dateView.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateView.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            loadImage(imageView, image, getArticleId(art), view, textsView, dateView, true);
        } else {
            imageView.setVisibility(View.GONE);
            if (description == null) {
                //landscape && no image -> fill all text
                titleView.setMaxLines(7);
                textView.setVisibility(View.GONE);
            } else {
                titleView.setMaxLines(3);
                textView.setVisibility(View.VISIBLE);
            }
            textsView.setBackground(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textsView.getLayoutParams();
            // With no image, the text block is pinned to the top of the card.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            dateView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }
        titleView.setText(title);
        if (!TextUtils.isEmpty(description)) {
            textView.setText(Html.fromHtml(description));
        }
        setupDateView(dateView, art);
    }


    private void loadImage(final ImageView imageView, final String image, final String id, final View view,
                           final View texts, final TextView date, final boolean asOverlay) {
        Log.d(TAG, "loadImage " + image);
        // Two requests are made: the first draws the image, and the second fetches a 256x256
        // bitmap used only for palette extraction.
        GlideManager.getGlide(getContext(), image).into(imageView);

        GlideManager.getGlideAsBitmap(getContext(), image).into(new SimpleTarget<Bitmap>(256, 256) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // The card may have switched article while the bitmap loaded, so results for an
                // old id are dropped.
                if (view.getTag(R.id.article_id) == null || !view.getTag(R.id.article_id).toString().equals(id)) {
                    return;
                }

                Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette p) {

                        // Checked again because palette generation is also asynchronous.
                        if (!view.getTag(R.id.article_id).toString().equals(id)) {
                            return;
                        }

                        if (p == null) {
                            return;
                        }

                        List<Palette.Swatch> swatches = p.getSwatches();
                        int minimumWhiteDifference = Integer.MAX_VALUE;
                        Palette.Swatch textSwatch = null;

                        // Picks the swatch whose title text color is closest to white. The muted,
                        // dark muted and dark vibrant swatches below override this choice, so it
                        // is used only when none of them exists.
                        for (Palette.Swatch swatch : swatches) {
                            int difference = Util.getDifferenceFromWhite(swatch.getTitleTextColor());
                            if (minimumWhiteDifference > difference) {
                                minimumWhiteDifference = difference;
                                textSwatch = swatch;
                            }
                        }

                        if (p.getMutedSwatch() != null) {
                            textSwatch = p.getMutedSwatch();
                        } else if (p.getDarkMutedSwatch() != null) {
                            textSwatch = p.getDarkMutedSwatch();
                        } else if (p.getDarkVibrantSwatch() != null) {
                            textSwatch = p.getDarkVibrantSwatch();
                        }

                        if (textSwatch == null) {
                            // Cyan with a population of 100 is the last fallback when the palette
                            // yields no swatch.
                            textSwatch = new Palette.Swatch(Color.CYAN, 100);
                        }

                        int bgColor = textSwatch.getRgb();

                        // With smart_colors off, the palette result is discarded in favor of the
                        // fixed resource color.
                        if (!smartColors) { // if smart colors disabled recover default
                            bgColor = getColor(R.color.an_news_preview_text_background_transparent);
                        }

                        if (asOverlay) {
                            // Landscape cards overlay text on the image, so alpha is forced to 180
                            // of 255 (about 70% opaque) while the RGB is kept.
                            bgColor = Color.argb(180, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
                        }

                        if (texts != null) {
                            texts.setBackgroundColor(bgColor);
                        }

                        if (date != null) {
                            date.setBackgroundColor(bgColor);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure the card falls back to the same text-only styling used when there is
                // no image.
                super.onLoadFailed(errorDrawable);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                TextView textView = (TextView) view.findViewById(R.id.text);
                TextView dateView = (TextView) view.findViewById(R.id.date);
                View textsView = view.findViewById(R.id.texts);

                imageView.setVisibility(View.GONE);
                Log.d(TAG, "removeBackground");
                titleView.setMaxLines(3);
                textView.setMaxLines(5);
                textsView.setBackground(null);
                dateView.setBackground(null);
                titleView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                textView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                dateView.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            }
        });
    }


    @Override
    public synchronized void clean() {
        // Card listeners are cleared as well, because the anonymous click listeners hold a
        // reference to this instance.
        super.clean();
        sourceReaderListener = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }
        if (articleViews != null) {
            for (View view : articleViews) {
                view.setOnTouchListener(null);
                view.setOnClickListener(null);
            }
            articleViews.clear();
            articleViews = null;
        }

    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void setExtraBackGroundColors(View view) {
    }

    /**
     * Re-reads the attribute on every call, with the localized default title as the fallback.
     */
    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    /**
     * Configures the loading indicator for each article view in the grid
     *
     * @param view model view
     */
    private void loadIndicatorForCardView(View view) {
        // Each card gets its own CubeGrid drawable, colored from "loading_indicator_color" or,
        // when that is absent, from the default resource color.
        SpinKitView spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit);
        UIAttribute buttonTextColor = getUIAttribute("loading_indicator_color");
        Drawable circle = new CubeGrid();
        spinKitView.setIndeterminateDrawable(circle);
        if (buttonTextColor != null) {
            spinKitView.getIndeterminateDrawable().setColor(buttonTextColor.getColorValue());
        } else {
            spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    // -------------------------------------------------------------------------------------------- ABSTRACT NEWS API --

    public abstract ArticleBackground getArticleBackground(Object object);

    public abstract void openArticle(Object object);

    public abstract void registerNewsSource();

    public abstract String getArticleId(Object object);

    public abstract String getArticleImage(Object object);

    public abstract String getArticleText(Object object);

    public abstract String getArticleTitle(Object object);

    /**
     * Runs on every showArticleInView call, even when the card's article id is unchanged.
     */
    protected abstract void setupDateView(TextView dateView, Object art);

    /**
     * Selects the watermark icon drawn behind a card's content; NONE leaves it empty.
     */
    public enum ArticleBackground {
        FACEBOOK,
        TWITTER,
        RSS,
        NONE
    }
}
