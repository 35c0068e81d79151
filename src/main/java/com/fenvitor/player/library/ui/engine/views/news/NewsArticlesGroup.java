/*
 * Keeps a merged, sorted list of news articles from several sources and hands them out one at a
 * time to preview components. registerNewsSource builds a SourceReader whose listener subscribes
 * to each reported source through NewsManager. Each emission replaces that source's articles,
 * re-sorts the whole list, then on the view's thread resets articleIndex and repopulates the
 * children. clean unsubscribes every subscription and empties the list.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "news_articles_group";

    private List<Article> articles = new ArrayList<>();


    /**
     * Holds one subscription per source; clean() unsubscribes them all and then sets this field to
     * null.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                             UIObject uiObject, UIObject privateComponent) {
        super(activity, parent, fragmentManager, uiObject, privateComponent);
    }

    @Override
    public void registerNewsSource() {
        // The listener is stored before the SourceReader is built because it is passed to its
        // constructor.
        sourceReaderListener = this::registerArticleSubscribers;
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    @Override
    public synchronized void clean() {
        super.clean();
        if (subscriptions != null) {
            for (Subscription sub : subscriptions) {
                sub.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }
        articles.clear();
    }

    // ------------------------------------------------------------------------------------------------ NEWS API ------

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject("news_list", this));
    }

    @Override
    // loads the next article into the preview component
    protected void loadArticle(UIComponent uiComponent) {
        // Once every article has been handed out, further previews are left unchanged; with 3
        // articles and 5 previews, the last two get no content.
        if (articleIndex < articles.size()) {
            ((ArticlePreview) uiComponent).setContent(articles.get(articleIndex));
            articleIndex++;
        }

    }

    private void registerArticleSubscribers(ArrayList<Source> sourceList) {
        log("registerArticleSubscribers for " + sourceList);
        for (Source source : sourceList) {
            // The lambda captures source so each emission knows which source's older articles to
            // replace.
            Subscription sourceSub = NewsManager.getInstance().subscribe(source, articleList -> updateArticlesBySource(source, articleList));
            subscriptions.add(sourceSub);
        }
    }

    private synchronized void updateArticlesBySource(Source source, List<Article> articleList) {

        Log.d(TAG, "updateArticlesBySource->source: " + source + " new articles size:" + articleList.size());

        // remove old articles from this source
        List<Article> cachedList = new ArrayList(articles);
        // Iterates over a copy because removing from articles while iterating it would throw
        // ConcurrentModificationException.
        for (Article article : cachedList) {
            // Articles with no source or source type are never removed; a match needs the same
            // type reference and an id equal ignoring case.
            if (article.getSource() != null && article.getSource().getType() != null)
                if (source.getType() == article.getSource().getType() && source.getId().equalsIgnoreCase(article.getSource().getId())) {
                    articles.remove(article);
                }
        }

        // add the newer ones
        articles.addAll(articleList);

        // sort articles
        Collections.sort(articles);

        // postpone on UI thread
        if (view != null && articles != null) {
            view.post(() -> {
                // Restarting at zero makes the repopulated children take articles from the start
                // of the newly sorted list.
                articleIndex = 0;
                populateChildren(childComponent);
            });
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
