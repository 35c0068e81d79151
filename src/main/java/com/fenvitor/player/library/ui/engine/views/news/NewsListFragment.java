/*
 * Fragment for one pager page: a loading spinner and a RecyclerView fed by NewsManager
 * subscriptions, one per source in its arguments. Each delivery calls updateArticlesBySource,
 * which swaps that source's old articles for the new batch, re-sorts the merged list and trims it
 * to max_entries before handing it to NewsListAdapter. Subscriptions opened in onViewCreated are
 * closed in onDestroyView.
 */
package com.fenvitor.player.library.ui.engine.views.news;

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
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsListFragment extends Fragment {

    private static final String TAG = NewsListFragment.class.getSimpleName();

    private static final String KEY_SOURCES = "sources";
    private static final String KEY_MAX_ENTRIES = "max_entries";
    private static final String KEY_TEXT_COLOR = "text_color";

    private RecyclerView recyclerView;
    private NewsListAdapter adapter;
    private ArrayList<Source> sources;
    private int maxEntries;

    private SpinKitView loadingIndicator;

    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Settings travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so a new instance needs no extra setup.
     */
    public static NewsListFragment newInstance(ArrayList<Source> sources, int maxEntries, int textColor) {

        NewsListFragment newsListFragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SOURCES, sources);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_MAX_ENTRIES, maxEntries);

        newsListFragment.setArguments(args);
        return newsListFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.an_news_list_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));

        // The adapter must exist before onViewCreated subscribes, since updateArticlesBySource
        // reads and replaces its list.
        adapter = new NewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR));
        recyclerView.setAdapter(adapter);

        sources = (ArrayList<Source>) getArguments().getSerializable(KEY_SOURCES);
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);

        //LOADING INDICATOR
        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        CubeGrid cubeGrid = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable((Drawable) cubeGrid);

        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));

        return view;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        Log.d(TAG, "subscribe to " + sources);

        for (Source source : sources) {

            Subscription subscription = NewsManager.getInstance().subscribe(source, articles -> updateArticlesBySource(source, articles));

            subscriptions.add(subscription);
        }
    }

    /**
     * Synchronized so deliveries from different sources do not interleave their read-modify-write
     * of the adapter list. Example: with maxEntries 20 and 15 current articles, 5 of them from
     * this source, plus 10 new ones, the 5 are dropped and the 10 added. The resulting 20 are
     * sorted by Article's natural order and all kept.
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> newArticles) {

        Log.d(TAG, "updateArticlesBySource->source: " + source + " new articles size:" + newArticles.size());
        List<Article> articles = new ArrayList<>(adapter.getArticles());

        // Iterating a copy lets matches be removed from articles without a
        // ConcurrentModificationException.
        List<Article> backupArticles = new ArrayList<>(articles);

        //replace old source articles with new ones
        for (Article article : backupArticles) {
            // An old article matches only when its source type is equal and its id equals this
            // source's id ignoring case; articles lacking a source or type always stay.
            if (article.getSource() != null && article.getSource().getType() != null) {
                if (source.getType() == article.getSource().getType()) {
                    if (source.getId().equalsIgnoreCase(article.getSource().getId())) {
                        articles.remove(article);
                    }
                }
            }
        }
        articles.addAll(newArticles);

        Collections.sort(articles);

        //limit entries
        if (maxEntries > 0) {
            articles = articles.subList(0, Math.min(articles.size(), maxEntries));
        }

        // The spinner hides after the first delivery from any source, even an empty one.
        loadingIndicator.setVisibility(View.GONE);

        adapter.setArticles(articles);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView");

        // Stops every source feed so no update touches the destroyed view's adapter.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
