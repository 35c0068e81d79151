/*
 * Shows the article list of one press category and source, and builds the UI objects that open
 * such a view. createUIObject packs the source and category as params, and the constructor reads
 * them back. generateView produces no view without a source and records an analytics event when a
 * category is set. loadArticles fetches the category to use its name as the title, and separately
 * fetches the posts to hand to onArticlesLoaded.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.functions.Action1;

public class PressCategoryView extends ArticlesList {
    public static final String TYPENAME = "press_category";

    private String category;
    private String pressSource;


    public PressCategoryView(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject componentObject, UIObject holder) {
        super(activity, parent, fm, componentObject, holder);

        category = getUIAttributeStringValue("category", null);
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());

        // Falls back to the station's news source when no source was resolved.
        if(pressSource == null) {
            pressSource = getStation().getNewsSource();
        }

        log("category", category);
    }

    /**
     * Builds a component description of this type whose params the constructor reads back. Either
     * value may be null; PressArticlesGroup, for example, passes its own category, which may be
     * null.
     */
    public static UIObject createUIObject(UIComponent parent, String pressSource, String category) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getParams().addAttribute(new UIAttribute("category", category));
        uiObject.getParams().addAttribute(new UIAttribute("press_source", pressSource));
        return uiObject;
    }

    @Override
    protected View generateView() {
        // With no source, no view is generated and no analytics event is sent.
        if (pressSource == null) {
            return null;
        }

        if (category != null) {
            AnalyticsManager.getInstance().trackPressCategoryView(getStation(), category);
        }

        return super.generateView();
    }

    @Override
    protected void loadArticles() {
        if (category != null) {
            PressManager.getInstance().getNewsCategoryObservable(category).subscribe(new Action1<NewsPostCategory>() {
                @Override
                public void call(final NewsPostCategory newsPostCategory) {
                    // The category callback may arrive off the UI thread, so the title update is
                    // moved onto it.
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitle(newsPostCategory.getName());
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
        // Runs independently of the title request, and a null category is passed through
        // unchanged; the two results may arrive in either order.
        PressManager.getInstance().getNewsPosts(pressSource, category)
                .subscribe(new Action1<List<NewsPost>>() {
                    @Override
                    public void call(final List<NewsPost> posts) {
                        onArticlesLoaded(posts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log(TAG, "can't load posts", throwable);
                    }
                });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
