/*
 * Supplies the smart news data behind a news preview built on NewsBasePreview. registerNewsSource
 * subscribes to SmartNewsManager for the station id in the station_id UI attribute and hands each
 * batch to addArticles. The base class passes articles as plain Objects, so each accessor returns
 * null or does nothing for anything that is not a NewsArticle. Opening an article that has a link
 * shows a SmartNewsView, and clicking the header opens a smart_news_list view.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBasePreview;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

public class SmartNewsPreview extends NewsBasePreview {
    /**
     * Type name returned by getTYPENAME, identifying this kind of UI object.
     */
    public static final String TYPENAME = "smart_news_preview";

    public SmartNewsPreview(AppCompatActivity activity, UIComponent component, FragmentManager fragmentManager, UIObject father, UIObject me) {
        super(activity, component, fragmentManager, father, me);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void registerNewsSource() {
        String stationId = getUIAttribute("station_id").getStringValue();
        log("registerArticleSubscribers for " + stationId);
        // The subscription is kept in the inherited subscription field, and each list delivered
        // for this station is passed straight to addArticles in the base class.
        subscription = SmartNewsManager.getInstance().subscribeToNews(stationId, new Action1<List<NewsArticle>>() {
            @Override
            public void call(List<NewsArticle> newsArticles) {
                addArticles(newsArticles);
            }
        });
    }

    @Override
    public String getArticleId(Object article) {
        return NewsArticle.class.isInstance(article) ? NewsArticle.class.cast(article).getId() : null;
    }

    @Override
    public ArticleBackground getArticleBackground(Object article) {
        // Objects of other types get null rather than a background.
        if (!NewsArticle.class.isInstance(article))
            return null;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        // Articles with an image keep NONE, and only image-less articles get a background based on
        // their source. Because default shares the rss case, any other source type, such as
        // "blog", also gets RSS.
        ArticleBackground background = ArticleBackground.NONE;
        if (newsArticle.getImage() == null) {
            switch (newsArticle.getSourceType()) {
                case "rss":
                default:
                    background = ArticleBackground.RSS;
                    break;
                case "facebook":
                    background = ArticleBackground.FACEBOOK;
                    break;
                case "twitter":
                    background = ArticleBackground.TWITTER;
                    break;
            }
        }

        return background;
    }

    @Override
    public void openArticle(Object article) {
        if (!NewsArticle.class.isInstance(article))
            return;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        // Articles without a link are ignored, so clicking them opens nothing.
        if (newsArticle.getLink() != null) {
            UIObject newsView = SmartNewsView.createUIObject(this, newsArticle, null);
            openView(newsView);
        }
    }

    @Override
    public String getArticleImage(Object article) {
        if (!NewsArticle.class.isInstance(article))
            return null;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        return newsArticle.getImage();
    }

    @Override
    public String getArticleTitle(Object article) {
        if (!NewsArticle.class.isInstance(article))
            return null;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        return newsArticle.getTitle();
    }

    @Override
    public String getArticleText(Object article) {
        if (!NewsArticle.class.isInstance(article))
            return null;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        return newsArticle.getDescription();
    }

    // sets the Date under the Smart News Headlines - in Preview(sub)Layout - with the source icon and the time ago of the news
    @Override
    protected void setupDateView(TextView dateView, Object article) {
        if (!NewsArticle.class.isInstance(article))
            return;

        NewsArticle newsArticle = NewsArticle.class.cast(article);
        // facebook and rss get their own icons; every other source type, not only twitter, gets
        // the twitter icon.
        if (newsArticle.getSourceType().equals("facebook")) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(com.fenvitor.player.library.R.drawable.facebook_icon, 0, 0, 0);
        } else if (newsArticle.getSourceType().equals("rss")) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(com.fenvitor.player.library.R.drawable.rss_icon, 0, 0, 0);
        } else {
            dateView.setCompoundDrawablesWithIntrinsicBounds(com.fenvitor.player.library.R.drawable.twitter_icon, 0, 0, 0);
        }
        // The text is the relative age of the article from DateUtil.getTimeAgo.
        dateView.setText(DateUtil.getTimeAgo(newsArticle.getDate()));
    }

    @Override
    public String getTitle() {
        // The title UI attribute wins; otherwise the default news title string from StringsManager
        // is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(com.fenvitor.player.library.R.string.an_news_title));
    }

    @Override
    protected void onHeaderClicked() {
        // Header clicks open a new smart_news_list UI object created with this preview.
        UIObject newsListObject = new UIObject("smart_news_list", this);
        openView(newsListObject);
    }
}
