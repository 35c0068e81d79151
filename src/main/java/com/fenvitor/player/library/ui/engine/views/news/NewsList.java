/*
 * Screen component that lists news from several sources in swipeable pages. The constructor starts
 * a SourceReader for the configured sources, and its callback stores the list and calls
 * showViewPager. onViewCreated calls showViewPager too, and it builds the pager adapter only once
 * both the sources and the view exist, so either arrival order works. generateView builds the
 * pager and tab indicator and subscribes to NewsListBus, where a tapped article is opened as a
 * WebView component. clean undoes the subscription and the adapter wiring.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class NewsList extends UIComponent {
    public static final String TYPENAME = "news_list";

    /**
     * Null until SourceReader reports back; NewsListPagerAdapter reads it through getSources to
     * build its pages.
     */
    private ArrayList<Source> sources;

    private SourceReader.SourceReaderListener sourceReaderListener;

    private NewsListPagerAdapter adapter;

    private ViewPager viewPager;
    private PagerTabsIndicator indicator;
    private boolean hideTabs;

    private Subscription articleClickSubscription;

    /**
     * Builds the config object for a news list: each source becomes a child object holding its
     * type name and id under the sources attribute that the constructor reads for SourceReader. A
     * null or empty collection adds no sources attribute at all.
     */
    public static UIObject createUIObject(UIComponent parentUIComponent, Collection<Source> sources, String title) {
        UIObject uiObject = new UIObject(TYPENAME, parentUIComponent);
        if (sources != null && sources.size() > 0) {
            List<UIObject> list = new ArrayList<>();
            for (Source source : sources) {
                UIObject sourceObject = new UIObject(
                        new UIAttribute("type", source.getType().name()),
                        new UIAttribute("id", source.getId())
                );

                list.add(sourceObject);
            }
            uiObject.getParams().addAttribute(new UIAttribute("sources", list));
        }

        if (title != null) {
            // getTitle looks up a title attribute and falls back to the localized news title.
            uiObject.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }

        return uiObject;
    }

    public NewsList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                    UIObject uiObject, UIObject parentUiObject) {
        super(activity, parent, fragmentManager, uiObject, parentUiObject);
        // Runs when SourceReader finishes; if the view has not been generated yet, showViewPager
        // does nothing and onViewCreated finishes the setup.
        this.sourceReaderListener = new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                log("onSourcesRead", "size=" + sources.size());
                NewsList.this.sources = sources;
                showViewPager();
            }
        };

        new SourceReader(getUIAttribute("station_id").getStringValue(),
                getUIAttribute("sources"), sourceReaderListener);

        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    protected View generateView() {
        log("generateView");

        View view = getLayoutInflater().inflate(R.layout.an_news_list, null);

        this.viewPager = new ViewPager(view.getContext());

        // View.generateViewId exists from API 17, and older devices use Util's version. A unique
        // id is needed because the fragment pager adapter adds page fragments into the container
        // by its id.
        if (Build.VERSION.SDK_INT >= 17) {
            this.viewPager.setId(View.generateViewId());
        } else {
            this.viewPager.setId(Util.generateViewId());
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout) view).addView(viewPager, layoutParams);

        this.indicator = (PagerTabsIndicator) view.findViewById(R.id.indicator);

        // adapter is assigned only in showViewPager; while it is null the pager shows no pages.
        viewPager.setAdapter(adapter);
        setupIndicator();

        setupClickListener();

        AnalyticsManager.getInstance().trackScreenView(
                StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.news_list);

        return view;
    }

    /**
     * The guard makes call order irrelevant: whichever of the source callback and onViewCreated
     * comes second builds a fresh adapter and ties the indicator to the pager.
     */
    private void showViewPager() {
        if (sources != null && view != null) {
            adapter = new NewsListPagerAdapter(getFragmentManager(), this);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            // Tabs show only for two or more sources and no hide_tabs flag; with one source the
            // pager has a single page, so the indicator is hidden.
            if (!hideTabs && sources.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One text_color is applied to every part of the indicator; without it the indicator keeps its
     * layout defaults.
     */
    private void setupIndicator() {
        UIAttribute colorAttribute = getUIAttribute("text_color");
        if (colorAttribute != null) {
            int color = colorAttribute.getColorValue();
            indicator.setTextColor(color)
                    .setIndicatorColor(color)
                    .setDividerColor(color)
                    .setIndicatorBgColor(color)
                    .refresh();
        }
    }

    /**
     * Each tap on a list row posts the article to NewsListBus; errors from the stream are only
     * printed.
     */
    private void setupClickListener() {

        articleClickSubscription = NewsListBus.getInstance().observe()
                .subscribe(new ArticleClickAction(this), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Unsubscribes first so no later tap opens a view from a cleaned component, then detaches the
     * indicator and adapter from the pager before dropping them.
     */
    @Override
    public void clean() {
        super.clean();

        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        this.sourceReaderListener = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public ArrayList<Source> getSources() {
        return sources;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected void onViewCreated() {
        showViewPager();
    }

    /**
     * Holds the NewsList only weakly, so the shared bus subscription does not keep it reachable;
     * once it is collected, events are ignored.
     */
    private static class ArticleClickAction implements Action1<Article> {
        private WeakReference<NewsList> newsListWeakReference;

        public ArticleClickAction(NewsList newsList) {
            newsListWeakReference = new WeakReference<NewsList>(newsList);
        }

        @Override
        public void call(Article article) {
            NewsList newsList = newsListWeakReference.get();
            if (newsList == null) {
                return;
            }

            // Articles with no website do nothing on tap; otherwise the URL passes through
            // AnalyticsManager.appendToUrl and opens in a WebView component.
            if (article.getWebsite() != null) {
                newsList.openView(WebView.createUIObject(newsList, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }
}
