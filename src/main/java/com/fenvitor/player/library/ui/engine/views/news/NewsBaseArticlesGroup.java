/*
 * Abstract base for a titled preview that embeds one child component, built from the "layout"
 * attribute, and fills every ArticlePreview nested inside it. prepareView first lets the subclass
 * register its news source, then creates the child through UIComponentFactory from the layout's
 * typename, params and private params, and adds the child's view to the R.id.linear container.
 * Subclasses later pass childComponent to populateChildren, which calls their loadArticle for each
 * preview it finds. clean unsubscribes the single subscription and releases the SourceReader.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

public abstract class NewsBaseArticlesGroup extends Preview {

    // convenience members
    protected UIObject layout;

    /**
     * Cursor into the subclass's article list; subclasses advance it in loadArticle.
     */
    protected int articleIndex = 0;
    protected SourceReader sourceReader;
    protected String titleText;
    protected Subscription subscription;
    protected UIComponent childComponent;
    protected SourceReader.SourceReaderListener sourceReaderListener;


    public NewsBaseArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                                 UIObject uiObject, UIObject privateComponent) {
        super(activity, parent, fragmentManager, uiObject, privateComponent);
        // Falls back to the localized default news title when the "title" attribute is absent.
        titleText = getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
        // Defaults to null, yet prepareView dereferences it, so the "layout" attribute must be
        // present before the view is prepared.
        layout = getUIAttributeUIObjectValue("layout", null);
    }

    @Override
    public synchronized String getTitle() {
        return titleText;
    }


    @Override
    public synchronized void clean() {
        super.clean();
        sourceReaderListener = null;
        // The subscription is unsubscribed but not nulled; the reader is cleaned and dropped so it
        // stops calling the listener.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    protected abstract void registerNewsSource();

    @Override
    protected int getContentViewId() {
        return 0;
    }


    @Override
    protected synchronized void prepareView(View view) {

        // Registration runs before the child component exists; subclasses that fill the child post
        // that work to the view instead of doing it here.
        registerNewsSource();

        LinearLayout linearLayout = view.findViewById(R.id.linear);
        // The child's type comes from the layout object's "typename" attribute, and the rest of
        // its configuration from the layout's own params.
        childComponent = UIComponentFactory.getUIComponent(layout.getAttribute("typename").getValue().toString(), layout.getParams(), layout.getPrivateParams(),
                getContext(), this, getFragmentManager());
        linearLayout.addView(childComponent.getView());
    }

    // searches deep in the layout for ArticlePreview instances
    protected void populateChildren(UIComponent uiComponent) {
        // Depth-first search in getChildren order; once an ArticlePreview is found, its own
        // children are not searched further.
        if (uiComponent instanceof ArticlePreview) {
            loadArticle(uiComponent);
        } else {
            if (uiComponent.getChildren() != null) {
                for (UIComponent uiChild : uiComponent.getChildren())
                    populateChildren(uiChild);
            }
        }
    }

    protected abstract void loadArticle(UIComponent uiComponent);
}
