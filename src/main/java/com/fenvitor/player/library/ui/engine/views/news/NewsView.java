/*
 * Shows the articles of one news source in a swipeable pager and responds to navigation events.
 * The source comes either from the layout as a {type, id} object or from createUIObject as a
 * Source, and the optional article id picks the starting page. generateView subscribes to
 * NewsManager for that source. On the first list it receives, it builds the adapter, the page
 * listener and the initial position; later lists are ignored because the adapter already exists.
 * Two buses also move the pager and open article websites in a WebView. clean drops the pager and
 * adapter and ends the subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Shows the news articles of a source in a pager.
 *
 * <p>
 * Usage:
 * <ul>
 * <li>type = news_view</li>
 * <li>source: (attribute) the news SOURCE</li>
 * <li>article: (attribute) the article id to display in the first position</li>
 * </ul>
 *
 * @see NewsPreview
 */
public class NewsView extends UIComponent {
    public static final String TYPENAME = "news_view";

    private NewsViewAdapter adapter;

    private Subscription subscription;

    private Subscription newsBrowserBus;

    private Subscription newsViewBus;

    private ViewPager viewPager;
    private String articleId = null;
    
    /**
     * Field initializers run after the super constructor returns, so the UI attributes can be read
     * here. The field is set before the constructor body runs.
     */
    Source source = toSource(getUIAttribute("source").getValue());

    public NewsView(AppCompatActivity activity, UIComponent parentComponent,
                    FragmentManager fragmentManager, UIObject myBlock, UIObject myBlockParent) {

        super(activity, parentComponent, fragmentManager, myBlock, myBlockParent);

        articleId = getUIAttributeStringValue("article", null);
    }

    /** The layout gives the source as {type, id}; createUIObject hands in the Source itself. */
    private static Source toSource(Object value) {
        // Anything that is not a UIObject is cast straight to Source, so null passes through and
        // any other type fails the cast.
        if (!(value instanceof UIObject)) {
            return (Source) value;
        }
        UIObject item = (UIObject) value;
        // Only type and id are copied from the layout object, and the third argument is left null.
        return new Source(item.getAttributeStringValue("type", null), item.getAttributeStringValue("id", null), null);
    }

    @Override
    protected View generateView() {
        View root = this.getLayoutInflater().inflate(R.layout.an_news_view, null);

        viewPager = new ViewPager(root.getContext());
        // View.generateViewId exists from API 17, and older devices use the engine's own
        // generator. The pager needs an id because fragment pager adapters attach their fragments
        // to the container by that id.
        if (Build.VERSION.SDK_INT >= 17) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) root).addView(viewPager, layoutParams);

        // subscribe to news source.
        Action1<List<Article>> subscriber = list -> {
            // Returns early on emissions that arrive after clean has nulled the pager.
            if (viewPager == null) {
                return ;
            }

            // Only the first list builds the adapter. The listener and the adapter both keep that
            // list, so later emissions never change the pages.
            if (adapter == null) {
                adapter = new NewsViewAdapter(getFragmentManager(), list, getUIAttributeColorValue("text_color"));
                viewPager.setAdapter(adapter);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Each page selection is reported to analytics with the article at that
                        // position in the first list.
                        AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()), list.get(position));

                        if(source.getType() != Source.SourceType.RSS ) {
                            // Facebook and Twitter
                            setTitle(list.get(position).getArticleTitle());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // show the page of the requested article
                for (int i = 0; i < list.size(); i++) {

                    Article article = list.get(i);
                    // With no article attribute, articleId is null, equals never matches and the
                    // pager stays on page 0. If several articles share the id, the last match
                    // wins.
                    if (!article.getId().equals(articleId)) {
                        continue;
                    }

                    AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()), article);

                    // display this item page.
                    viewPager.setCurrentItem(i);

                    if(source.getType() != Source.SourceType.RSS) {
                        setTitle(article.getArticleTitle());
                    }
                }
            }
        };

        subscription = NewsManager.getInstance().subscribe(source, subscriber);

        // article navigation events arrive through this bus
        newsBrowserBus = NewsBrowserBus.getInstance().observe().subscribe(articleEvent -> processArticleEvent(articleEvent),
                error -> {
                    error.printStackTrace();
                });


        newsViewBus = NewsViewBus.getInstance().observe().subscribe(article -> {
            if (article.getWebsite() != null) {
                openView(WebView.createUIObject(NewsView.this, article.getWebsite()));
            }
        }, error -> error.printStackTrace());


        return root;
    }

    private void processArticleEvent(NewsBrowserBus.ArticleEvent articleEvent) {
        switch (articleEvent.type) {
            case NEXT_ARTICLE:
                // Moves forward only before the last page: with 5 articles, page 4 stays where it
                // is.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;

            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;

            case OPEN_ARTICLE:
                // Opens the article's website as given, without adding analytics parameters.
                // Articles without a website are ignored.
                if (articleEvent.article.getWebsite() != null) {
                    openView(WebView.createUIObject(NewsView.this, articleEvent.article.getWebsite()));
                }
                break;
        }

    }

    /**
     * For external usage
     */
    public static UIObject createUIObject(UIComponent parent, Article article) {
        UIObject uiObject = new UIObject(TYPENAME, parent);

        // The Source object itself is stored, and toSource then passes it through unchanged. The
        // id becomes the starting page when the constructor reads it.
        uiObject.getPrivateParams().addAttribute(new UIAttribute("source", article.getSource()));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("article", article.getId()));

        return uiObject;
    }

    @Override
    public void clean() {
        // The base cleanup runs first. The pager is then detached from its adapter and nulled, so
        // any late NewsManager emission returns early.
        super.clean();

        // clean subscribers
        subscription.unsubscribe();
        subscription = null;

        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        if (newsBrowserBus != null) {
            newsBrowserBus.unsubscribe();
        }
        if (newsViewBus != null) {
            newsViewBus.unsubscribe();
            newsViewBus = null;
        }
    }

    @Override
    public String getTitle() {
        // Uses the title attribute if present, and otherwise the localized default news title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
