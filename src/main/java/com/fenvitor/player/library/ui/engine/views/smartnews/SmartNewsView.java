/*
 * Shows the articles of one news category as swipeable pages, opened at a chosen article.
 * generateView puts a ViewPager inside the inflated frame. It then subscribes to the category's
 * article list, and on the first list it installs a SmartNewsViewAdapter, jumps to the article
 * whose id matches and tracks each viewed page. A second subscription listens on
 * SmartNewsBrowserBus, where the page fragments post previous, next and open-link requests, and
 * turns them into page moves or an in-app web view. clean ends the news subscription, detaches the
 * adapter and unsubscribes from the bus.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsView extends UIComponent {

    public static final String TYPENAME = "smart_news_view";

    /**
     * Subscription to the category's article list; clean() calls unsubscribe on it.
     */
    private Subscription subscription;

    private ViewPager viewPager;
    private SmartNewsViewAdapter adapter;
    /**
     * Subscription to the article events posted by the page fragments.
     */
    private Subscription newsBrowserBus;

    /**
     * Field initializers run after the super constructor returns, so these read the "article" and
     * "category" attributes, the keys that createUIObject stores its values under.
     */
    private NewsArticle newsArticle = (NewsArticle) getUIAttribute("article").getValue();
    private NewsCategory newsCategory = (NewsCategory) getUIAttribute("category").getValue();


    public SmartNewsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject model, UIObject self) {
        super(context, parent, fragmentManager, model, self);
    }

    @Override
    protected View generateView() {

        View currentView = getLayoutInflater().inflate(R.layout.an_news_view, null);

        // The pager needs an id because a fragment-based adapter attaches its page fragments to
        // the container by id; View.generateViewId exists only from API 17, so older devices use
        // Util.generateViewId.
        viewPager = new ViewPager(currentView.getContext());
        if (Build.VERSION.SDK_INT >= 17) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((FrameLayout) currentView).addView(viewPager, lp);


        // The list is requested for this station and category. Only the first emission builds the
        // adapter; later emissions are ignored because adapter is then non-null.
        subscription = SmartNewsManager.getInstance().getCategoryNews(getStationId(), newsCategory).subscribe(new Action1<List<NewsArticle>>() {
            @Override
            public void call(final List<NewsArticle> articles) {
                // After clean() has nulled the pager, a late emission is dropped here.
                if (viewPager == null) {
                    return;
                }

                if (adapter == null) {
                    adapter = new SmartNewsViewAdapter(getFragmentManager(), articles, getUIAttributeColorValue("text_color"));

                    viewPager.setAdapter(adapter);

                    // Jumps to the page whose id equals the opening article's id and tracks it; if
                    // no id matches, the pager stays on page 0, and if several match, the last one
                    // wins.
                    for (int i = 0; i < articles.size(); i++) {
                        NewsArticle article = articles.get(i);
                        if (article.getId().equals(newsArticle.getId())) {
                            AnalyticsManager.getInstance().trackSmartNewsView(getStation(), article);
                            viewPager.setCurrentItem(i);
                        }
                    }

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Tracks every page the user lands on; position indexes the same list
                            // the adapter was built from.
                            AnalyticsManager.getInstance().trackSmartNewsView(getStation(), articles.get(position));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Fragments post to the bus from their WebView link handling; each event is handled on
        // this view.
        newsBrowserBus = SmartNewsBrowserBus.getInstance().observe().subscribe(new Action1<SmartNewsBrowserBus.ArticleEvent>() {
            @Override
            public void call(SmartNewsBrowserBus.ArticleEvent articleEvent) {
                processArticleEvent(articleEvent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        return currentView;
    }

    private void processArticleEvent(SmartNewsBrowserBus.ArticleEvent articleEvent) {
        Log.d(TAG, "processArticleEvent " + articleEvent.type + " " + (articleEvent.article != null ? articleEvent.article.getId() : ""));

        switch (articleEvent.type) {
            case NEXT_ARTICLE:
                // Moves forward only when a next page exists, e.g. with 5 articles a NEXT on page
                // 4 does nothing.
                if (viewPager.getCurrentItem() < (adapter.getCount() - 1)) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            // The open is tracked even when the link is null, but a web view is opened only for a
            // non-null link.
            case OPEN_ARTICLE:
                AnalyticsManager.getInstance().trackSmartNewsOpenLink(getStation(), articleEvent.article);
                if (articleEvent.article.getLink() != null) {
                    openView(WebView.createUIObject(this, articleEvent.article.getLink()));
                }

                break;
        }
    }

    /**
     * Builds the model for this view; the article picks the starting page and the category picks
     * the list to load and the title.
     */
    public static UIObject createUIObject(UIComponent parent, NewsArticle article, NewsCategory category) {
        UIObject ret = new UIObject(TYPENAME, parent);
        ret.getPrivateParams().addAttribute(new UIAttribute("article", article));

        ret.getPrivateParams().addAttribute(new UIAttribute("category", category));

        return ret;
    }

    @Override
    public void clean() {
        super.clean();
        subscription.unsubscribe();
        subscription = null;
        // Detaching the adapter before dropping references lets the pager release its page
        // fragments.
        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        if (newsBrowserBus != null) newsBrowserBus.unsubscribe();

    }

    @Override
    public String getTitle() {
        // The category name comes first; otherwise the "title" attribute is used, with the news
        // title string as the fallback.
        if (newsCategory != null) {
            return newsCategory.getName();
        }

        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }


}
