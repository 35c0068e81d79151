/*
 * Shows news articles in a RecyclerView, one row layout per article. The constructor parses a
 * "width/height" aspect ratio and works out one image box size from the screen width, which every
 * row holder receives. On bind, each row fills in the title, image, relative date, plain-text
 * description and source icon. A layout listener on the title then trims how many description
 * lines fit. Clicking a row posts the bound article with the adapter's category on the
 * SmartNewsListBus singleton, and setArticles swaps in a new list and redraws every row.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.Collections;
import java.util.List;

public class SmartNewsListAdapter extends RecyclerView.Adapter<SmartNewsListAdapter.NewsListViewHolder> {

    private static final int TYPE_NEWS = 1;
    private static final String TAG = "SmartNewsListAdapter";

    /**
     * Starts as an empty list so getItemCount returns 0 until setArticles is called.
     */
    private List<NewsArticle> articles = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private int textColor;
    private NewsCategory category;
    /**
     * Image box in pixels, fixed in the constructor and passed to each holder created.
     */
    private int imageWidth;
    private int imageHeight;
    private int ratioWidth;
    private int ratioHeight;
    private String aspectRatio;

    /**
     * aspectRatio must hold two integers around a '/'; without a '/' the substring call throws,
     * and non-numeric parts make parseInt throw NumberFormatException.
     */
    public SmartNewsListAdapter(LayoutInflater layoutInflater, int textColor, NewsCategory category, String aspectRatio) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.category = category;
        this.aspectRatio = aspectRatio;

        // Full screen width in pixels, not the width of the list's parent view.
        int parentWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // For "16/9" the text before the slash gives ratioWidth 16 and the text after it gives
        // ratioHeight 9.
        ratioWidth = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));
        ratioHeight = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1, aspectRatio.length()));

        // Worked example on a 1080 px wide screen: "16/9" gives a ratio of about 1.78, so width
        // 1080 × 0.4 = 432 and height 432 / 1.78 = 243; "4/3" gives 1.33, so width 378 and height
        // 283. A ratioHeight of 0 makes the ratio infinite, which takes the wide branch with
        // height 0.
        float ratio = (float) ratioWidth / (float) ratioHeight;
        // image sizes for different ratios
        // square ratio = 1
        if (ratio == 1) {
            // Square images use one dimension resource for both sides, independent of screen
            // width.
            imageHeight = imageWidth = (int) layoutInflater.getContext().getResources().getDimension(R.dimen.an_smart_news_image_width);
        } else if (ratio > 1.5) {
            imageWidth = (int) (parentWidth * 0.4f);
            imageHeight = (int) ((float) imageWidth / ratio);
        } else {
            imageWidth = (int) (parentWidth * 0.35f);
            imageHeight = (int) ((float) imageWidth / ratio);
        }
    }

    public void setArticles(List<NewsArticle> articles) {
        // The caller's list is kept by reference, not copied, and the whole list is redrawn.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NEWS:

                // attachToRoot is false because RecyclerView attaches the row itself.
                return new NewsViewHolder(layoutInflater.inflate(R.layout.an_smart_news_list_entry, parent, false), imageWidth, imageHeight);
        }

        // Reached only for a view type other than TYPE_NEWS, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NEWS;
    }

    /**
     * Holds the article last bound, so the click listener, registered once per holder, posts
     * whichever article the recycled row currently shows.
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {
        protected NewsArticle article;

        public NewsListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subscribers to SmartNewsListBus receive the article together with the
                    // category this adapter was built for.
                    SmartNewsListBus.getInstance().post(new SmartNewsEntry(article, category));
                }
            });
        }

        public void bind(NewsArticle article) {
            this.article = article;
        }

    }

    private class NewsViewHolder extends NewsListViewHolder {

        private TextView date;
        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageView sourceIcon;
        private int imageWidth;
        private int imageHeight;
        private float imageRatio;

        public NewsViewHolder(View itemView, final int imageWidth, final int imageHeight) {
            super(itemView);

            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            // Recomputed from the integer box size, so it can differ slightly from the parsed
            // ratio; only its comparison against 1.5 is used.
            imageRatio = (float) imageWidth / (float) imageHeight;
            date = (TextView) itemView.findViewById(R.id.date);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            sourceIcon = (ImageView) itemView.findViewById(R.id.source_icon);
            title.setTextColor(textColor);
            // The description and date use colors from Util.getColorWithOpacity with 90 and 80,
            // while the title uses the plain text color.
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));

            // Runs after each layout of the title, when its line count is known, and resizes the
            // description to match.
            title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Log.d(TAG, "onLayoutChange " + title.getLineCount() + " " + (bottom - top) + " " + title.getText() + " - " + article.getTitle());
                    // A title that wraps to 3 lines leaves room for 2 description lines, and any
                    // other count gets 3; wide images (ratio above 1.5) cap it at 2. Example: a
                    // 2-line title next to a "4/3" image gives 3 lines.
                    int lines = title.getLineCount() == 3 ? 2 : 3;

                    lines = (imageRatio > 1.5) ? 2 : lines;

                    description.setMaxLines(lines);
                    if (article.getDescription() != null) {
                        description.setVisibility(View.VISIBLE);
                        description.setText(Html.fromHtml(article.getDescription()).toString());
                    } else {
                        description.setVisibility(View.GONE);
                    }

                    // A fixed height of lines times line height keeps rows even when the
                    // description is shorter.
                    description.setHeight(lines * description.getLineHeight());
                    description.requestLayout();

                }
            });

        }

        @Override
        public void bind(NewsArticle article) {
            super.bind(article);

            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;

            date.setText(DateUtil.getTimeAgo(article.getDate()));

            String articleTitle = article.getTitle();
            if (articleTitle != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(article.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            String articleImage = article.getImage();
            if (articleImage != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), articleImage).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // Provisional line count set before the title has laid out; the title's layout
            // listener may later lower it to 2.
            int lineCount = (imageRatio > 1.5) ? 2 : 3;

            description.setMaxLines(lineCount);
            description.setHeight(lineCount * description.getLineHeight());
            description.requestLayout();

            if (article.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                // Html.fromHtml parses the markup and toString keeps only the plain text.
                description.setText(Html.fromHtml(article.getDescription()).toString());
            } else {
                description.setVisibility(View.GONE);
            }

            // Only the three listed source types change the icon; any other value leaves the icon
            // as it was.
            switch (article.getSourceType()) {
                case "rss":
                    sourceIcon.setImageResource(R.drawable.rss_icon_small);
                    break;
                case "facebook":
                    sourceIcon.setImageResource(R.drawable.facebook_icon_small);
                    break;
                case "twitter":
                    sourceIcon.setImageResource(R.drawable.twitter_icon_small);
                    break;
            }
        }
    }
}
