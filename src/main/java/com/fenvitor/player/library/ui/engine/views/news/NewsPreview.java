package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Shows a news preview component. RSS, facebook, twitter.
 *
 * <p>
 * Usage:
 * <ul>
 * <li>type = news_preview</li>
 * <li>sources: (attribute) an array of identifiers {facebook, twitter, rss}
 * </li>
 * <li>station_id: (attribute) the station id</li>
 * </ul>
 */
public class NewsPreview extends NewsBasePreview {
    public static final String TYPENAME = "news_preview";

    /**
     * One subscription per source. clean() unsubscribes them all, then sets this to null.
     */
    private List<Subscription> subscriptions = new ArrayList<>(); //we have a subscription on each source.
    
    public NewsPreview(AppCompatActivity activity, UIComponent parentComponent,
                        FragmentManager fragmentManager,
                        UIObject myBlock, UIObject myBlockParent) {
        super(activity, parentComponent, fragmentManager, myBlock, myBlockParent);
    }

    /**
     * Subscribe to NewsManager after we initialised the source reader and we have the sources list.
     */
    @Override
    public void registerNewsSource() {
        // Runs once the SourceReader has resolved the source list. Each source then gets its own
        // NewsManager subscription.
        sourceReaderListener = sourceList -> {
            registerArticleSubscribers(sourceList);
        };
        // The station id and the "sources" attribute both come from the layout block.
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    /**
     * For each subscription:
     * 1. Register the subscription with the NewsManager
     * 2. in any new item incoming via onNext(), Update the source component list
     */
    private void registerArticleSubscribers(ArrayList<Source> sourceList) {
        log("registerArticleSubscribers for: " + sourceList);
        for (final Source source : sourceList) {
            // Each subscriber captures its own source, so a delivery replaces only that source's
            // articles.
            Action1<List<Article>> articleSubscriber = newsArticles -> {
                updateArticlesBySource(source, newsArticles);
            };

            // The handle is stored so clean() can cancel the subscription later.
            Subscription s = NewsManager.getInstance().subscribe(source, articleSubscriber);

            //ALWAYS keep a ref to our subscriptions so they are cancelable
            subscriptions.add(s);
        }
    }

    /**
     * Update the general article list with the received article list.
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> newArticles) {
        Log.d(TAG, "updateArticlesBySource->source: " + source + " new articles size:" + newArticles.size());

        // Starts from the new batch, then keeps existing articles that belong to other sources.
        // For example, with existing [rss "a" x2, facebook "b" x1] and a new batch of 3 for rss
        // "a", the result is 4 articles before sorting.
        List<Article> merged = new ArrayList<Article>(newArticles);

        for (Object o : articles) {
            if (!Article.class.isInstance(o))
                continue;

            Article existingArticle = Article.class.cast(o);
            // Existing articles with a null source or null source type never reach merged, so the
            // merge drops them.
            if (existingArticle.getSource() != null && existingArticle.getSource().getType() != null) {
                // Two sources are the same only when the types are equal and the ids match
                // ignoring case.
                if (source.getType() != existingArticle.getSource().getType()
                        || !source.getId().equalsIgnoreCase(existingArticle.getSource().getId())) {
                    merged.add(existingArticle);
                }
            }
        }

        // sort the merged list
        Collections.sort(merged);

        // update articles -> affects adapter
        articles.clear();
        // The list is cleared and refilled in place because the adapter reads it. The method is
        // synchronized so deliveries from different sources cannot interleave here.
        articles.addAll(merged);

        // refresh app articles based on new list of articles
        showArticles();
    }

    // ########################## ME -> Abstract Class #############################
    @Override
    /**
     * Gets article id: we assume Article type
     */
    public String getArticleId(Object rssArticle) {
        // Anything that is not an Article has no id.
        if (!Article.class.isInstance(rssArticle))
            return null;

        return Article.class.cast(rssArticle).getId();
    }

    @Override
    /**
     * Gets an article background: we assume Article type
     */
    public ArticleBackground getArticleBackground(Object rssArticle) {
        if (!Article.class.isInstance(rssArticle))
            return null;

        Article article = Article.class.cast(rssArticle);
        ArticleBackground background = ArticleBackground.NONE;

        // Articles with an image get NONE. Without an image, any type other than FACEBOOK or
        // TWITTER falls back to the RSS background.
        if (article.getArticleImage() == null) {
            switch (article.getSource().getType()) {
                case FACEBOOK:
                    background = ArticleBackground.FACEBOOK;
                    break;

                case TWITTER:
                    background = ArticleBackground.TWITTER;
                    break;

                default:
                    background = ArticleBackground.RSS;
            }
        }

        return background;
    }

    @Override
    public void openArticle(Object rssArticle) {
        if (!Article.class.isInstance(rssArticle))
            return;

        Article article = Article.class.cast(rssArticle);

        // Without a website, opening the article does nothing.
        if (article.getWebsite() != null) {
            // The URL passes through AnalyticsManager.appendToUrl before the web view opens it.
            openView(WebView.createUIObject(NewsPreview.this, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
        }
    }

    @Override
    public String getArticleImage(Object rssArticle) {
        if (!Article.class.isInstance(rssArticle))
            return null;

        return Article.class.cast(rssArticle).getArticleImage();
    }

    @Override
    public String getArticleTitle(Object rssArticle) {
        if (!Article.class.isInstance(rssArticle))
            return null;

        return Article.class.cast(rssArticle).getArticleTitle();
    }

    @Override
    public String getArticleText(Object rssArticle) {
        if (!Article.class.isInstance(rssArticle))
            return null;

        return Article.class.cast(rssArticle).getArticleText();
    }

    @Override
    public synchronized void clean() {
        super.clean();

        // Because the list is nulled below, a second clean() is a no-op.
        if (subscriptions != null) {
            for (Subscription s : subscriptions)
                s.unsubscribe();
            subscriptions.clear();
            subscriptions = null;
        }
    }

    @Override
    protected void setupDateView(TextView vDate, Object rssArticle) {
        if (!Article.class.isInstance(rssArticle)) {
            return;
        }

        Article article = Article.class.cast(rssArticle);

        // Populate the data into the template view using the data object
        if (article instanceof FacebookArticle) {
            vDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
        } else if (article instanceof RssArticle) {
            vDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
        } else {
            // Any Article that is neither a FacebookArticle nor an RssArticle gets the twitter
            // icon.
            vDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
        }

        vDate.setText(DateUtil.getTimeAgo(article.getDate()));
    }

    @Override
    protected void onHeaderClicked() {
        // Clicking the header opens the full "news_list" component with this preview as parent.
        openView(new UIObject("news_list", NewsPreview.this));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
