/*
 * RecyclerView adapter that renders a mixed list of Facebook, Twitter and RSS articles.
 * getItemViewType picks one of four row layouts from the article's class and, for Facebook posts,
 * whether a description is present. onCreateViewHolder inflates the matching holder, and each
 * holder's bind casts the article to its concrete class and fills its views. Every holder
 * remembers its bound article and posts it to NewsListBus when the row is tapped. Text colors
 * derive from the single textColor given at construction.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.managers.twitter.TwitterArticle;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.Collections;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder> {

    private static final String TAG = NewsListAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in step.
     */
    private static final int TYPE_FACEBOOK_LINK = 1;
    private static final int TYPE_FACEBOOK = 2;
    private static final int TYPE_TWITTER = 3;
    private static final int TYPE_RSS = 4;

    /**
     * Starts as an empty list so getItemCount and binding work before setArticles is first called.
     */
    private List<Article> articles = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private int textColor;

    public NewsListAdapter(LayoutInflater layoutInflater, int textColor) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row; NewsListFragment
     * passes a freshly built list each time.
     */
    public void setArticles(List<Article> articles) {

        this.articles = articles;
        notifyDataSetChanged();
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * viewType comes from getItemViewType, which only returns the four codes handled here.
     */
    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_FACEBOOK:
                return new FacebookViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_facebook, parent, false));
            case TYPE_FACEBOOK_LINK:
                return new FacebookWithLinkViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_facebook_link, parent, false));
            case TYPE_TWITTER:
                return new TwitterViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_twitter, parent, false));
            case TYPE_RSS:
                return new RssViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_rss, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {

        // Delegates to the holder that was created for this position's view type.
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Facebook posts with a non-null description use the link layout and other Facebook posts
        // the plain one. RSS articles get the RSS layout, and every other article gets the Twitter
        // layout.
        Article article = articles.get(position);

        //a facebook article with a description is shown with its link
        if (article instanceof FacebookArticle) {

            if (((FacebookArticle) article).getDescription() != null) {
                return TYPE_FACEBOOK_LINK;
            } else {
                return TYPE_FACEBOOK;
            }
        } else if (article instanceof RssArticle) {
            return TYPE_RSS;
        } else {
            return TYPE_TWITTER;
        }
    }

    /**
     * Inner rather than static so subclasses can read the adapter's textColor. The click listener
     * is attached once per holder but reads the article field at tap time, so after recycling it
     * posts whichever article was bound last; subclasses must call super.bind to keep it current.
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {

        private Article article;

        public NewsListViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsListBus.getInstance().post(article);
                }
            });
        }

        public void bind(Article article) {
            this.article = article;
        }
    }

    private class FacebookViewHolder extends NewsListViewHolder {

        private ImageView image;

        private TextView date;
        private TextView message;

        public FacebookViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            // Colors are set once per holder because textColor is fixed for the adapter; the date
            // uses a faded variant from Util.getColorWithOpacity.
            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            FacebookArticle facebookArticle = (FacebookArticle) article;

            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));

            // Visibility is set on both branches because a recycled holder keeps the state of the
            // article it showed before.
            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }

            // The image is loaded through GlideManager only when the post has one; otherwise the
            // view is collapsed so no old picture remains.
            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    private class FacebookWithLinkViewHolder extends NewsListViewHolder {

        private ImageView image;

        private TextView date;
        private TextView message;

        private TextView title;
        private TextView description;
        private TextView link;

        public FacebookWithLinkViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            link = (TextView) itemView.findViewById(R.id.link);

            // Title matches the message color, while description, link and date use
            // Util.getColorWithOpacity with 90, 70 and 80 respectively.
            message.setTextColor(textColor);
            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            link.setTextColor(Util.getColorWithOpacity(textColor, 70));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            // The cast holds because getItemViewType sends only FacebookArticle instances to this
            // layout.
            FacebookArticle facebookArticle = (FacebookArticle) article;

            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));

            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }

            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // The title is set unconditionally, unlike message and image.
            title.setText(facebookArticle.getTitle());

            // Html.fromHtml turns the description's markup into styled text; an empty description
            // skips the update.
            if (!TextUtils.isEmpty(facebookArticle.getDescription())) {
                description.setText(Html.fromHtml(facebookArticle.getDescription()));
            }
            link.setText(facebookArticle.getSmartLink());
        }
    }

    private class TwitterViewHolder extends NewsListViewHolder {

        private ImageView image;

        private TextView date;
        private TextView message;

        public TwitterViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);

            TwitterArticle twitterArticle = (TwitterArticle) article;

            date.setText(DateUtil.getTimeAgo(twitterArticle.getDate()));

            // Tweets use getText rather than getMessage; a null text collapses the message view.
            if (twitterArticle.getText() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(twitterArticle.getText());
            } else {
                message.setVisibility(View.GONE);
            }

            if (twitterArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                // Glide loads the tweet image asynchronously into the view.
                GlideManager.getGlide(image.getContext(), twitterArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    private class RssViewHolder extends NewsListViewHolder {

        private ImageView image;

        private TextView date;
        private TextView title;
        private TextView description;

        public RssViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            image = (ImageView) itemView.findViewById(R.id.image);

            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);

            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            RssArticle rssArticle = (RssArticle) article;

            date.setText(DateUtil.getTimeAgo(rssArticle.getDate()));

            // RSS rows show a title instead of a message; a null title collapses it so a recycled
            // row shows no stale heading.
            if (rssArticle.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(rssArticle.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            // The URL is read once and reused for the null check and the Glide load.
            String imageUrl = rssArticle.getImage();
            if (imageUrl != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), imageUrl).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // The description text may carry HTML, so it is rendered through Html.fromHtml.
            if (rssArticle.getDescriptionText() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(rssArticle.getDescriptionText()));
            } else {
                description.setVisibility(View.GONE);
            }
        }
    }
}
