/*
 * Shows one page of news articles for a single category of a station. newInstance packs the
 * station id, category, entry limit, text color and aspect ratio into the arguments bundle, which
 * the lifecycle methods read back. onCreate reads the category, onCreateView builds the list,
 * adapter and loading spinner, and onViewCreated then subscribes to SmartNewsManager for the
 * category's articles. Each result is trimmed to the entry limit, hides the spinner and replaces
 * the adapter's list. onDestroyView ends the subscription and releases the list.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The NewsFragment used to fill {@link SmartNewsListPagerAdapter} with News Tabs/Pages
 */
public class SmartNewsListFragment extends Fragment {
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_NEWS_CATEGORY = "key_news_category";
    private static final String KEY_MAX_ENTRIES = "key_max_entries";
    private static final String KEY_ASPECT_RATIO = "key_aspect_ratio";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String TAG = "SmartNewsListFragment";

    private SpinKitView loadingIndicator;
    private RecyclerView recyclerView;
    private SmartNewsListAdapter adapter;
    private NewsCategory category;
    private int maxEntries;
    private Subscription subscription;

    /**
     * Values go through the arguments bundle so they survive the framework recreating the
     * fragment; category may be null, which is what the pager passes when tabs are hidden.
     */
    public static SmartNewsListFragment newInstance(String stationId, NewsCategory category, int maxEntries, int textColor, String aspectRatio) {
        SmartNewsListFragment instance = new SmartNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TEXT_COLOR, textColor);
        bundle.putString(KEY_STATION_ID, stationId);
        bundle.putSerializable(KEY_NEWS_CATEGORY, category);
        bundle.putString(KEY_ASPECT_RATIO, aspectRatio);
        bundle.putInt(KEY_MAX_ENTRIES, maxEntries);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the category is set before onCreateView builds the adapter and
        // onViewCreated subscribes.
        category = (NewsCategory) getArguments().getSerializable(KEY_NEWS_CATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.an_news_list_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
        adapter = new SmartNewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR), category, getArguments().getString(KEY_ASPECT_RATIO));
        recyclerView.setAdapter(adapter);
        // Zero or less means no limit on the entries shown.
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);

        loadingIndicator = (SpinKitView) root.findViewById(R.id.spin_kit);
        CubeGrid cubeGrid = new CubeGrid();
        // CubeGrid animation, tinted with the loading indicator color resource.
        loadingIndicator.setIndeterminateDrawable((Drawable) cubeGrid);
        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing after onCreateView ensures the adapter, spinner and maxEntries exist before
        // any result arrives.
        subscription = SmartNewsManager.getInstance().getCategoryNews(getArguments().getString(KEY_STATION_ID), category)
                .subscribe(new Action1<List<NewsArticle>>() {
                    @Override
                    public void call(List<NewsArticle> newsArticles) {
                        List<NewsArticle> selectedArticles = newsArticles;
                        if (maxEntries > 0) {
                            // Example: 25 articles with maxEntries 10 shows the first 10, and 4
                            // articles shows all 4. subList is a view backed by the received list.
                            selectedArticles = newsArticles.subList(0, Math.min(newsArticles.size(), maxEntries));
                        }
                        loadingIndicator.setVisibility(View.GONE);
                        adapter.setArticles(selectedArticles);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed, and the spinner is not hidden.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Unsubscribing stops later results from touching views that are being released.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        if (recyclerView != null) {
            // Detaching the adapter lets the RecyclerView release its row holders.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

}
