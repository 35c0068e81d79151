/*
 * Lists the recommended press categories of one news source as text entries. loadContent requests
 * the source's categories, flattens the list into single items, and keeps those whose recommended
 * flag is true. It then gathers them back into one list for onContentLoaded. customizeEntry is
 * called per entry with one of those categories; it shows the category's name and opens the
 * category's article view on tap.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.TextListView;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class PressCategoriesListView extends TextListView {
    public static final String TYPENAME = "press_categories_list";

    private String pressSource;

    public PressCategoriesListView(AppCompatActivity activity, UIComponent component, FragmentManager fm, UIObject componentObject, UIObject holder) {
        super(activity, component, fm, componentObject, holder);
        // The station's news source is used as the default value for press_source.
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
    }

    @Override
    public void loadContent() {
        PressManager.getInstance().getNewsCategories(pressSource)
                .flatMapIterable(new Func1<List<NewsPostCategory>, Iterable<NewsPostCategory>>() {
                    @Override
                    public Iterable<NewsPostCategory> call(List<NewsPostCategory> newsPostCategories) {
                        return newsPostCategories;
                    }
                })
                .filter(new Func1<NewsPostCategory, Boolean>() {
                    @Override
                    public Boolean call(NewsPostCategory newsPostCategory) {
                        return newsPostCategory.getRecommended();
                    }
                })
                .toList()
                .subscribe(new Action1<List<NewsPostCategory>>() {
                    @Override
                    public void call(final List<NewsPostCategory> newsPostCategories) {
                        // toList emits only once its source completes, so this runs with all
                        // recommended categories together, possibly an empty list.
                        log("got ", newsPostCategories.size(), " categories");
                        onContentLoaded(newsPostCategories);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log(TAG, "can't load categories", throwable);
                    }
                });
    }

    @Override
    protected void customizeEntry(TextView textView, Object o) {
        // Entries come from the list built in loadContent, so each object is a NewsPostCategory;
        // any other type would throw ClassCastException.
        final NewsPostCategory category = (NewsPostCategory) o;
        textView.setText(category.getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category is opened by its id, keeping this list's source.
                UIObject componentObject = PressCategoryView.createUIObject(PressCategoriesListView.this, pressSource, category.getId());
                openView(componentObject);
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
