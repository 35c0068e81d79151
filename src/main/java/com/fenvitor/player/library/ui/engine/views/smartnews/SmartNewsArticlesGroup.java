/*
 * Shows previews of one station's smart news articles inside a group item. registerNewsSource
 * subscribes through SmartNewsManager for the station_id attribute. Each non-null list delivered
 * while the view exists replaces the stored articles, then resets the index and repopulates
 * children through a post on the view. loadArticle hands the stored articles out in order, one per
 * child. Clicking the header opens the full list view.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBaseArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

/**
 * Articles preview inside a 'group' item
 */

public class SmartNewsArticlesGroup extends NewsBaseArticlesGroup {

    public static final String TYPENAME = "smart_news_articles_group";

    /**
     * Latest list from the subscription; null until the first delivery is accepted.
     */
    private List<NewsArticle> articles;

    public SmartNewsArticlesGroup(AppCompatActivity parentActivity, UIComponent parent, FragmentManager fm,
                                  UIObject params, UIObject privateParams) {
        super(parentActivity, parent, fm, params, privateParams);
    }

    @Override public void registerNewsSource() {
        String stationId = getUIAttribute("station_id").getStringValue();
        log("registerArticleSubscribers for "+stationId);

        subscription = SmartNewsManager.getInstance().subscribeToNews(stationId, new Action1<List<NewsArticle>>() {
            @Override public void call(List<NewsArticle> newsArticles) {
                // Deliveries with no view yet, or a null list, are dropped.
                if (view != null && newsArticles != null) {
                    articles = newsArticles;
                    view.post(new Runnable() {
                        @Override public void run() {
                            articleIndex = 0;
                            populateChildren(childComponent);
                        }
                    });
                }
            }
        });
    }

    @Override protected void loadArticle(UIComponent childComponent) {
        // Children past the list's end keep their old content; with 3 articles and 5 children, the
        // last 2 are not set.
        if (articleIndex < articles.size()) {
            ArticlePreview articlePreview = (ArticlePreview) childComponent;
            articlePreview.setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    @Override protected void onHeaderClicked() {
        // Open the full list component
        openView(new UIObject(SmartNewsList.TYPENAME, this));
    }

    @Override public String getTYPENAME() {
        return TYPENAME;
    }

}
