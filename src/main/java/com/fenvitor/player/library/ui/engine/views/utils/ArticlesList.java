/*
 * Shows a vertical RecyclerView whose adapter wraps the same list of child components that
 * getChildren returns. Loading starts once the view exists, and the subclass delivers its results
 * through onArticlesLoaded from any thread. Those results are posted to the main thread, where
 * showArticles replaces every child with a fresh ArticlePreview per supported item and refreshes
 * the adapter. clean drops pending posts and detaches the list, so late results are ignored.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.UIParams;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryViewListAdapter;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-page vertical list of articles: the subclass loads its items (streams, channels, press posts, news
 * articles) and hands them to onArticlesLoaded; each item is shown by an ArticlePreview, styled by the
 * optional row_layout object.
 */
public abstract class ArticlesList extends UIComponent {

    /**
     * Bound to the main looper so that showArticles always touches views on the UI thread, even
     * when loading finished on a background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The adapter holds this exact instance, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private final List<UIComponent> components = new ArrayList<>();
    private RecyclerView recyclerView;
    private PressCategoryViewListAdapter adapter;

    public ArticlesList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PressCategoryViewListAdapter(components);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Loading starts only after generateView has created the RecyclerView and adapter, so
        // results that arrive later find both in place.
        loadArticles();
    }

    protected abstract void loadArticles();

    /**
     * Shows the loaded items; may be called from any thread, with null when loading failed.
     */
    protected void onArticlesLoaded(final List<?> items) {
        mainHandler.post(() -> showArticles(items));
    }

    private void showArticles(List<?> items) {
        // recyclerView is null only before generateView or after clean; in both cases the posted
        // result is dropped.
        if (recyclerView == null) {
            return; // cleaned meanwhile
        }
        // Each load replaces the previous children rather than appending, and the old previews are
        // cleaned before they leave the list.
        for (UIComponent component : components) {
            component.clean();
        }
        components.clear();

        UIObject rowParams = null;
        UIObject rowPrivateParams = null;
        UIAttribute rowLayout = getUIAttribute(UIParams.PARAM_ROW_LAYOUT);
        // row_layout applies only when its value is a UIObject; otherwise every preview is built
        // with null params.
        if (rowLayout != null && rowLayout.getValue() instanceof UIObject) {
            rowParams = ((UIObject) rowLayout.getValue()).getParams();
            rowPrivateParams = ((UIObject) rowLayout.getValue()).getPrivateParams();
        }

        if (items != null) {
            for (Object item : items) {
                UIComponent component = UIComponentFactory.getUIComponent(ArticlePreview.TYPENAME, rowParams,
                        rowPrivateParams, getContext(), this, getFragmentManager());
                // A null or differently typed result from the factory fails this check and the
                // item is skipped.
                if (!(component instanceof ArticlePreview)) {
                    continue;
                }
                ArticlePreview preview = (ArticlePreview) component;
                // Unsupported item types are skipped, so [Stream, String, Channel] yields two
                // previews, in list order.
                if (item instanceof Stream) {
                    preview.setContent((Stream) item);
                } else if (item instanceof Channel) {
                    preview.setContent((Channel) item);
                } else if (item instanceof NewsPost) {
                    preview.setContent((NewsPost) item);
                } else if (item instanceof Article) {
                    preview.setContent((Article) item);
                } else if (item instanceof NewsArticle) {
                    preview.setContent((NewsArticle) item);
                } else {
                    continue;
                }
                components.add(preview);
            }
        }
        // A full refresh is used because the whole list was rebuilt; an empty or null result
        // leaves an empty list.
        adapter.notifyDataSetChanged();
        onChildrenUpdated();
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public void clean() {
        // Removes every pending showArticles post from this handler so none runs after cleanup.
        mainHandler.removeCallbacksAndMessages(null);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.clean();
        // Cleared only after super.clean has run, so getChildren still returns the previews during
        // that call.
        components.clear();
    }
}
