/*
 * Shows a station's smart news as category pages in a ViewPager, with PagerTabsIndicator tabs
 * above it. generateView inflates the layout and adds a pager with a generated id. It styles the
 * tabs and subscribes to article clicks on SmartNewsListBus. Once categories arrive from
 * SmartNewsManager, it builds SmartNewsListPagerAdapter. A click opens SmartNewsView through a
 * weakly held ArticleClickAction. clean() unsubscribes both streams and detaches the indicator,
 * pager and adapter, in that order.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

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
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsList extends UIComponent {

    public static final String TYPENAME = "smart_news_list";

    private PagerTabsIndicator indicator;
    private ViewPager viewPager;
    private SmartNewsListPagerAdapter adapter;
    /**
     * Default ratio handed to the pager adapter; generateView replaces it with the
     * image_aspect_ratio attribute when that attribute is set.
     */
    private String aspectRatio = "16/9";
    /**
     * Field initializers run right after the superclass constructor, so the attribute lookup sees
     * the params passed to super.
     */
    private boolean hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    private Subscription articleClickSubscription;
    private ArticleClickAction clickAction;
    private Subscription subscription;

    public SmartNewsList(AppCompatActivity parentActivity, UIComponent parent, FragmentManager fm,
                         UIObject params, UIObject privateParams) {
        super(parentActivity, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        log("generateView");
        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);

        View res = getLayoutInflater().inflate(R.layout.an_news_list, null);

        // Created in code, so it needs an id assigned below.
        viewPager = new ViewPager(res.getContext());
        int viewId;
        // View.generateViewId exists only from API 17, so older devices fall back to
        // Util.generateViewId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewId = View.generateViewId();
        } else {
            viewId = Util.generateViewId();
        }

        viewPager.setId(viewId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((LinearLayout) res).addView(viewPager, params);

        indicator = (PagerTabsIndicator) res.findViewById(R.id.indicator);
        viewPager.setAdapter(adapter);
        // Tab colours are applied before any adapter arrives.
        setupIndicator();
        setupClickListener();

        AnalyticsManager.getInstance().trackScreenView(
                StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.smart_news_list);

        subscription = SmartNewsManager.getInstance().getCategories(getStationId())
                .subscribe(new Action1<List<NewsCategory>>() {
                    @Override
                    public void call(List<NewsCategory> categories) {
                        if (categories != null) {
                            log("get categories", categories.size());
                        }

                        // Empty category only if there are more categories
                        if (categories.size() > 1 && categories.get(0) != null) {
                            // Mutates the emitted list itself.
                            categories.add(0, null);
                        }

                        // A new adapter is built for every emission, replacing the one set
                        // earlier.
                        adapter = new SmartNewsListPagerAdapter(getFragmentManager(), SmartNewsList.this,
                                categories, aspectRatio);

                        viewPager.setAdapter(adapter);

                        // One page, or the hide_tabs attribute, hides the tab strip; otherwise the
                        // indicator is bound to the pager.
                        if (adapter.getCount() < 2 || hideTabs) {
                            log("no indicator");
                            indicator.setVisibility(View.GONE);
                        } else {
                            indicator.setViewPager(viewPager);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });


        return res;
    }

    @Override protected void onViewCreated() {
    }

    private void setupIndicator() {
        // customisation des tabs
        UIAttribute textColor = getUIAttribute("text_color");
        if (textColor != null) {
            // The one colour is reused for the text, indicator, divider and indicator background,
            // so they all match.
            int accentColor = textColor.getColorValue();

            indicator.setTextColor(accentColor)
                    .setIndicatorColor(accentColor)
                    .setDividerColor(accentColor)
                    .setIndicatorBgColor(accentColor)
                    .refresh();
        }
    }

    private void setupClickListener() {
        clickAction = new ArticleClickAction(this);

        // The bus delivers SmartNewsEntry values to clickAction; errors are only printed.
        articleClickSubscription = SmartNewsListBus.getInstance().observe()
                .subscribe(clickAction, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void clean() {
        super.clean();

        // Unsubscribing first stops click events from reaching a list that is being torn down.
        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (clickAction != null) {
            clickAction.clean();
            clickAction = null;
        }

        // The indicator is detached before the pager loses its adapter and reference.
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        // The adapter gets its own clean() after the pager has released it.
        if (adapter != null) {
            adapter.clean();
            adapter = null;
        }

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        // Uses the private title set by createUIObject, or the default news title string.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Builds the UIObject for a news list, optionally restricted to the given sources.
     */
    public static UIObject createUIObject(UIComponent parent, Collection<Source> categoriesWhitelist, String title) {
        UIObject res = new UIObject(TYPENAME, parent);

        // A null or empty whitelist adds no sources attribute at all.
        if (categoriesWhitelist != null && categoriesWhitelist.size() > 0) {
            // Provide the whitelist through a uiobject attribute
            List<UIObject> sources = new ArrayList<>();
            for (Source ca : categoriesWhitelist) {
                // Each source becomes a child object holding its type's enum name and its id.
                sources.add(new UIObject(new UIAttribute("type", ca.getType().name()),
                        new UIAttribute("id", ca.getId())));
            }

            res.getParams().addAttribute(new UIAttribute("sources", sources));
        }

        if (title != null) {
            // The title is stored in private params, where getTitle reads it back.
            res.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }

        return res;
    }

    /**
     * Click handler
     * -> Open the clicked news item
     */
    private static class ArticleClickAction implements Action1<SmartNewsEntry> {
        /**
         * Evaluates to "SmartNewsList$ArticleClickAction".
         */
        private static final String TAG = SmartNewsList.class.getSimpleName() + "$" +
                ArticleClickAction.class.getSimpleName();
        /**
         * The bus subscription holds this action, and the weak reference keeps that chain from
         * holding the list.
         */
        private WeakReference<SmartNewsList> newsListWeakReference;

        public ArticleClickAction(SmartNewsList newsList) {
            this.newsListWeakReference = new WeakReference<SmartNewsList>(newsList);
        }

        @Override public void call(SmartNewsEntry smartNewsEntry) {
            SmartNewsList newsList = newsListWeakReference.get();
            // Clicks arriving after the list is collected or cleaned are ignored.
            if (newsList == null) return;

            newsList.openView(
                    SmartNewsView.createUIObject(newsList, smartNewsEntry.getArticle(), smartNewsEntry.getCategory()));
        }

        /**
         * Clearing the reference makes any later call a no-op, even if the subscription is still
         * live.
         */
        public void clean() {
            newsListWeakReference.clear();
        }
    }
}
