/*
 * Shows one press article inside a swipeable pager of the other articles in its category. The
 * constructor reads the article id, category, press source, title and ad settings from the UI
 * attributes. generateView inflates the layout, adds a ViewPager and, when no category was given,
 * fetches the article to learn it. loadContent then fetches that category's posts and builds the
 * id list. On the UI thread it installs a new PressArticleViewPagerAdapter and moves the pager to
 * the requested article.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.ArrayList;
import java.util.List;

public class PressArticleView extends UIComponent {
    private static final String TAG = "PressArticleView";


    public static final String TYPENAME = "press_article";

    private String id;
    private String category;
    private ViewPager viewPager;
    private String pressSource;
    private PressArticleViewPagerAdapter adapter;
    private String title;
    private ArrayList<String> adUnits;
    private ArrayList<String> addPositions;


    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public PressArticleView(AppCompatActivity activityContext, UIComponent parentComponent, FragmentManager fragmentManager, UIObject uiObject, UIObject uiAttributes) {
        super(activityContext, parentComponent, fragmentManager, uiObject, uiAttributes);

        this.id = getUIAttributeStringValue("article_id", null);
        this.category = getUIAttributeStringValue("category", null);
        // The press source defaults to the station's news source; if both are null, generateView
        // returns null and no pager is built.
        this.pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
        this.title = getUIAttributeStringValue("title", null);

        // Ad units and positions are passed through unchanged to every page fragment.
        this.adUnits = getUIAttributeStringListValue("ad_units", null);
        this.addPositions = getUIAttributeStringListValue("ad_positions", null);
    }
    @Override
    protected String getDefaultHeight()
    {
        return "100%";
    }

    @Override
    protected View generateView() {
        if(pressSource == null) return null;

        final View view = getLayoutInflater().inflate(R.layout.an_press_article, null);

        // The pager is created in code, so it gets a generated id here; FragmentStatePagerAdapter
        // attaches page fragments to its container by that id.
        viewPager = new ViewPager(view.getContext());
        // View.generateViewId exists from API 17; older devices use Util's generator.
        if(Build.VERSION.SDK_INT >= 17) {
            viewPager.setId(View.generateViewId());
        } else  {
            viewPager.setId(Util.generateViewId());
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((FrameLayout) view).addView(viewPager, params);
        viewPager.setAdapter(adapter);

        // Without a category attribute, the requested article's first category is used, so the
        // other posts in it become the pages.
        PressManager.getInstance().getNewsPostById(id).subscribe(newsPost -> {
            if(category == null){
                category = newsPost.getCategories().get(0).getId();
            }
            loadContent(view, category);
        }, throwable -> {
            Log.e(TAG, "can't load article...", throwable);
        });

        return view;
    }

    /**
     * Builds a UIObject of this type that carries only the article id. The other attributes then
     * take their defaults; for example, the press source falls back to the station's.
     */
    public static UIObject createUIObject(UIComponent parent, String articleId)
    {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute("article_id", articleId));
        return object;
    }

    private void loadContent(View view, String category) {
        PressManager.getInstance().getPostsByCategory(category).subscribe(newsPosts -> {
            if(view == null || newsPosts == null) return;

            log("got ", newsPosts.size(), " posts");
            // Building the adapter and selecting the page are posted to the view so they run on
            // the UI thread.
            view.post(() -> {
                List<String> articleIds = articleIds(newsPosts);

                // indexOf returns -1 when the article is not among the category's posts.
                final int currentPage = articleIds.indexOf(id);

                adapter = new PressArticleViewPagerAdapter(getFragmentManager(), pressSource, articleIds, getStationId(), adUnits, addPositions, PressArticleView.this);

                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentPage);
            });

        }, throwable -> {
            Log.e(TAG, "can't load posts", throwable);
        });

    }

    /**
     * Keeps the posts' order, so page i shows the id of newsPosts.get(i).
     */
    private List<String> articleIds(List<NewsPost> newsPosts) {
        List<String> ids = new ArrayList<>();
        for (NewsPost newsPost : newsPosts) {
            ids.add(newsPost.getId());
        }
        return ids;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
