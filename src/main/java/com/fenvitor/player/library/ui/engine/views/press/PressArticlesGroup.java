/*
 * Shows a titled group of press article previews for one news source and category. The constructor
 * reads the title, child layout, category and source from the component attributes. When the view
 * is prepared and a source exists, prepareView builds the child component tree from the layout
 * object, attaches it, and starts loadPosts. On arrival the posts are stored and the index is
 * reset, then, on the view's thread, populateChildren walks the tree handing each ArticlePreview
 * the next post. Clicking the header opens the full category view, and clean ends the post
 * subscription and releases the child tree.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PressArticlesGroup extends Preview {
    public static final String TYPENAME = "press_articles_group";

    private String titleText;
    private UIObject layoutObject;
    private UIComponent childComponent;
    /**
     * Position of the next post to hand out during populateChildren; reset to 0 on every load so
     * the previews always fill from the first post.
     */
    private int articleIndex = 0;
    private List<NewsPost> posts;

    private Subscription subscription;
    private String category;
    private String pressSource;

    public PressArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject componentObject, UIObject holder) {
        super(context, parent, fm, componentObject, holder);

        titleText = getUIAttributeStringValue("title", null);
        layoutObject = getUIAttributeUIObjectValue("layout", null);
        category = getUIAttributeStringValue("category", null);
        // The station's news source is the default value; if the result is still null, prepareView
        // builds and loads nothing.
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());

        log("category", category);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void prepareView(View view) {
        // Without a source the group stays empty and childComponent stays null, so clean has no
        // child to release.
        if (pressSource != null) {
            final LinearLayout holder = (LinearLayout) view.findViewById(R.id.linear);
            // The child tree's type comes from the layout object's typename attribute, so a layout
            // attribute is required whenever a source is set.
            childComponent = UIComponentFactory.getUIComponent(layoutObject.getAttribute("typename").getValue().toString(),
                    layoutObject.getParams(),
                    layoutObject.getPrivateParams(),
                    getContext(),
                    this,
                    getFragmentManager());
            holder.addView(childComponent.getView());

            loadPosts();
        }
    }

    @Override
    protected void onHeaderClicked() {
        openView(PressCategoryView.createUIObject(this, pressSource, category));
    }

    private void loadPosts() {
        subscription = PressManager.getInstance().getNewsPosts(pressSource, category)
                .subscribe(new Action1<List<NewsPost>>() {
                    @Override
                    public void call(List<NewsPost> posts) {
                        // Results are dropped when there is no view to fill.
                        if (view != null) {
                            if (posts != null) {
                                log("got ", posts.size(), " posts");
                                PressArticlesGroup.this.posts = posts;
                                articleIndex = 0;
                                // Filling is posted to the view so previews are set on the UI
                                // thread, not on the thread that delivered the posts.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        populateChildren(childComponent);
                                    }
                                });
                            } else {
                                log("null list");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "can't load posts", throwable);
                    }
                });
    }

    /**
     * Depth-first, so the order of ArticlePreview leaves in the tree decides which post each gets.
     * For example, with previews A, B, C and two posts, A gets post 0, B gets post 1, and C is
     * left unchanged because articleIndex has reached posts.size().
     */
    private void populateChildren(UIComponent component) {
        if (component instanceof ArticlePreview) {
            if (articleIndex < posts.size()) {
                ((ArticlePreview) component).setContent(posts.get(articleIndex));
                articleIndex++;
            }
        } else if (component.getChildren() != null) {
            for (UIComponent subComponent : component.getChildren()) {
                populateChildren(subComponent);
            }
        }
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
