/*
 * Shows a card of recent posts from the current station's Facebook page, either collapsed to its
 * first row or expanded to all rows, and remembers that choice in shared preferences. prepareView
 * subscribes to the page's article stream from FacebookManager and reshapes each list so that
 * text-less single photos become one timeline-photos entry. It then hands the result to showPosts,
 * which trims it to the configured count and installs the adapter. The "more" bar switches between
 * collapseCard and expandCard, which animate the list height and the icon rotation; clean releases
 * the subscription, the animator, the adapter and the listeners.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class FacebookPreview extends Preview {
    private static final String TAG = FacebookPreview.class.getSimpleName();

    /**
     * Also used as the shared-preferences file name, so every instance of this preview reads and
     * writes the same expanded flag.
     */
    public static final String TYPENAME = "facebook_preview";
    /**
     * Cell count of the album grid, and the minimum number of photos an album entry needs before
     * it is shown as a grid or a timeline row.
     */
    private static final int PHOTO_GRID_SIZE = 4;
    private static final String KEY_EXPANDED = "key_expanded";

    private SharedPreferences sharedPreferences;
    /**
     * Starts from the "expanded" UI attribute, which falls back to the stored flag. Each toggle
     * flips it and writes it back.
     */
    private boolean expanded;
    private RecyclerView postsList;
    private FacebookAdapter adapter;
    private View moreView;
    private Subscription subscription;
    /**
     * Upper bound on the posts handed to the adapter; the default is 5.
     */
    private int count;
    private TextView moreText;
    private ImageView moreIcon;
    /**
     * Holds at most one running height animation. Each toggle cancels the previous one before
     * starting its own.
     */
    private ValueAnimator animator;
    private int actionColor;
    private int backgroundColor;

    public FacebookPreview(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager, UIObject uiObject, UIObject fallbackUiObject) {
        super(context, parent, childFragmentManager, uiObject, fallbackUiObject);

        // Must be read before the expanded flag below, because that flag's default comes from
        // these preferences.
        sharedPreferences = context.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
        expanded = getUIAttributeBooleanValue("expanded",
                sharedPreferences.getBoolean(KEY_EXPANDED, false));
        count = getUIAttributeIntValue("count", 5);
        actionColor = getColorUIAttribute("action_color", getColor(R.color.an_facebook_preview_action_color));

        backgroundColor = getColorUIAttribute("content_background",
                getContext().getResources().getColor(R.color.an_preview_content_background));
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_facebook_preview;
    }

    @Override
    protected void prepareView(View result) {
        postsList = (RecyclerView) result.findViewById(R.id.posts_list);
        moreView = result.findViewById(R.id.more_view);
        moreIcon = (ImageView) result.findViewById(R.id.more_icon);
        moreText = (TextView) result.findViewById(R.id.more_text);

        // Only the "more" bar gets the configured content background; the posts list keeps its
        // layout colours.
        moreView.setBackgroundColor(backgroundColor);

        moreIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        moreText.setTextColor(actionColor);

        // With no page set, the card is hidden and neither the subscription nor the click listener
        // is created. Both fields then stay null, and clean skips them.
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            result.setVisibility(View.GONE);
        } else {
            // The subscription is kept so that clean can stop further emissions from reaching
            // showPosts after postsList has been set to null.
            subscription = FacebookManager.getInstance()
                    .getObservable(getStation().getFacebookPage())
                    .map(new Func1<List<Article>, List<FacebookArticle>>() {
                        @Override
                        public List<FacebookArticle> call(List<Article> articles) {
                            List<FacebookArticle> posts = new ArrayList<>();
                            // Text-less single photos are gathered into one timeline photos entry
                            FacebookArticle photoAlbum = new FacebookArticle();
                            photoAlbum.setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
                            photoAlbum.setAlbumPhotos(new ArrayList<>());
                            // The merged entry has no post of its own. The adapter's tap handler
                            // falls back to this website when the link is null, so tapping the
                            // entry opens the page's photos.
                            photoAlbum.setWebsite("https://www.facebook.com/" + getStation().getFacebookPage() + "/photos/");

                            for (Article article : articles) {
                                // Each article in this stream is cast to FacebookArticle, so the
                                // stream must only carry that type. Articles with text are kept
                                // unchanged and in their original order.
                                if (TextUtils.isEmpty(article.getArticleText())) {
                                    FacebookArticle facebookArticle = (FacebookArticle) article;
                                    // Text-less articles that are not photos are dropped entirely.
                                    if (facebookArticle.getType() != FacebookArticle.ArticleType.PHOTO) {
                                        continue;
                                    }

                                    // A photo that already has a full album becomes its own
                                    // timeline entry; otherwise only its main image joins the
                                    // merged album. Example: a text post A, a photo P1 with 6
                                    // album photos, and photos P2 to P5 with 1 each give
                                    // [album(P2..P5), A, P1].
                                    if (facebookArticle.getAlbumPhotos().size() >= PHOTO_GRID_SIZE) {
                                        facebookArticle.setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
                                        posts.add(facebookArticle);
                                    } else {
                                        photoAlbum.getAlbumPhotos().add(article.getArticleImage());
                                    }

                                } else {
                                    posts.add((FacebookArticle) article);
                                }
                            }

                            // The merged album is kept only when it has at least PHOTO_GRID_SIZE
                            // images, and it is always placed first. With only 3 such photos, all
                            // of them are discarded.
                            if (photoAlbum.getAlbumPhotos().size() > PHOTO_GRID_SIZE - 1) {
                                posts.add(0, photoAlbum);
                            }

                            return posts;
                        }
                    })
                    .subscribe(new Action1<List<FacebookArticle>>() {
                        @Override
                        public void call(List<FacebookArticle> articles) {
                            showPosts(articles);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed. The list then stays empty, contentAvailable
                            // stays false, and taps on the bar and the header do nothing.
                            throwable.printStackTrace();
                        }
                    });

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that arrive before any row is laid out are ignored, because both
                    // animations read the first child's height.
                    if (contentAvailable()) {
                        if (expanded) {
                            collapseCard();
                        } else {
                            expandCard();
                        }

                        // The flag is flipped after the animation starts. apply writes it
                        // asynchronously, so the next preview opens in the same state.
                        expanded = !expanded;
                        sharedPreferences.edit().putBoolean(KEY_EXPANDED, expanded).apply();
                    }
                }
            });
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Applies the same no-page rule to the view field once the base class has finished
        // creating the view.
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the list from its current height down to the height of its first row, turns the icon
     * back from 180 to 0 degrees, and on end shows the "more posts" label.
     */
    private void collapseCard() {
        // On Android, cancelling also fires the old animation's end listener, so its label is
        // applied before the new animation starts.
        if (animator != null) {
            animator.cancel();
        }
        View first = postsList.getChildAt(0);
        int height = first.getHeight();

        // Example: a measured height of 900 and a first row of 300 animate from 900 to 300. At
        // fraction 0.5 the height is 600 and the icon is at 90 degrees.
        animator = ValueAnimator.ofInt(postsList.getMeasuredHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Writing the layout params directly and then requesting layout is what makes each
                // frame's height take effect.
                postsList.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                postsList.requestLayout();
                moreIcon.setRotation((1 - valueAnimator.getAnimatedFraction())*180);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moreText.setText(StringsManager.getInstance().
                        getString(R.string.an_more_posts));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }


    /**
     * The mirror of collapseCard: grows the list to its full content height, turns the icon to 180
     * degrees, and on end shows the "fewer posts" label.
     */
    private void expandCard() {
        if (animator != null) {
            animator.cancel();
        }

        // This is the list's total content height as reported by its layout manager, not just the
        // part that is currently visible.
        int height = postsList.computeVerticalScrollRange();

        animator = ValueAnimator.ofInt(postsList.getMeasuredHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postsList.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                postsList.requestLayout();
                moreIcon.setRotation((valueAnimator.getAnimatedFraction())*180);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moreText.setText(StringsManager.getInstance()
                        .getString(R.string.an_less_posts));
                if (adapter != null) {
                    // Rebinds every row once the list has reached full height. The null check
                    // covers a toggle that happens while no adapter is installed.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    protected void onHeaderClicked() {
        if (contentAvailable()) {
            // Opens the full Facebook list view, but only once rows are present.
            UIObject uiObject = new UIObject("facebook_list", this);
            openView(uiObject);
        }
    }

    private void showPosts(List<FacebookArticle> posts) {
        Log.d(TAG, "loaded posts: " + posts.size());
        // A new layout manager and adapter are installed on every emission from the stream,
        // replacing the previous ones.
        postsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // subList returns a view of the list, not a copy. Example: with count 5, a list of 3 posts
        // shows all 3 and a list of 8 shows the first 5.
        adapter = new FacebookAdapter(this, posts.subList(0, count > posts.size() ? posts.size() : count),
                getContentTextColor());
        postsList.setAdapter(adapter);

        // Deferred briefly so the first row can be laid out before its height is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the card is expanded, or no row exists yet, the list height is left alone
                // and only the expanded icon and label are shown. Otherwise the list is clamped to
                // the first row's height.
                if (expanded || postsList == null || postsList.getChildAt(0) == null) {
                    moreIcon.setRotation(180);
                    moreText.setText(StringsManager.getInstance()
                            .getString(R.string.an_less_posts));
                } else {
                    View first = postsList.getChildAt(0);
                    int height = first.getHeight();
                    postsList.getLayoutParams().height = height;
                    postsList.requestLayout();

                    moreText.setText(StringsManager.getInstance().
                            getString(R.string.an_more_posts));
                }
            }
        }, 10);
    }

    /**
     * Unsubscribing comes first, so that a late emission cannot call showPosts after postsList has
     * been set to null. The adapter is detached before its parent reference is cleared.
     */
    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (postsList != null) {
            postsList.setAdapter(null);
            if (adapter != null) {
                adapter.clean();
                adapter = null;
            }
            postsList = null;
        }
        if (moreView != null) {
            moreView.setOnClickListener(null);
            moreView = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().
                getString(R.string.an_social_posts_title));
    }

    /**
     * True only after the list exists and has laid out at least one child. It gates the bar toggle
     * and the header tap.
     */
    private boolean contentAvailable() {
        return postsList != null && postsList.getChildCount() > 0;
    }

    @Override
    protected int getContentViewId() {
        return R.id.facebook_preview_content;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * The layout resource id doubles as the view type, so each row layout gets its own holder
     * pool, and onCreateViewHolder can inflate it directly.
     */
    private static class FacebookAdapter extends RecyclerView.Adapter<FacebookAdapter.ViewHolder> {
        List<FacebookArticle> articles;

        private UIComponent parent;
        private int textColor;

        public FacebookAdapter(UIComponent parent, List<FacebookArticle> posts, int textColor) {
            this.parent = parent;
            this.articles = posts;
            this.textColor = textColor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutId) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Each layout holds a different subset of views, so the shared fields below are
            // null-checked and reset before the per-type changes.
            final FacebookArticle article = articles.get(i);

            if (viewHolder.picture != null) {
                GlideManager.getGlide(viewHolder.itemView.getContext(), article.getArticleImage()).into(viewHolder.picture);
            }

            if (viewHolder.messageDate != null) {
                viewHolder.messageDate.setVisibility(View.GONE);
            }

            if (viewHolder.messageLocation != null) {
                viewHolder.messageLocation.setVisibility(View.GONE);
            }

            if (viewHolder.message != null) {
                viewHolder.message.setTextColor(textColor);
                // Falls back to the title when the message is empty.
                String text = TextUtils.isEmpty(article.getMessage()) ? article.getTitle() : article.getMessage();
                viewHolder.message.setText(text);
                viewHolder.message.setTypeface(null, Typeface.NORMAL);
                // Plain text on three lines is the default; the event case overrides it with one
                // bold line.
                viewHolder.message.setLines(3);
            }

            if (viewHolder.date != null && article.getDate() != null) {
                String timeAgo = DateUtil.getTimeAgo(article.getDate());
                viewHolder.date.setText(timeAgo);
                viewHolder.date.setTextColor(textColor);
            }

            switch (article.getType()) {
                // Events fall through getItemViewType to the default post layout, so that layout
                // must contain the date and location views that are used here without null checks.
                case EVENT:
                    viewHolder.messageDate.setText(DateUtil.getLocalizedShortDay(article.getStartDate()));
                    viewHolder.messageDate.setTextColor(textColor);
                    viewHolder.messageLocation.setTextColor(textColor);

                    String location = StringsManager.getInstance().getString(R.string.an_location);
                    viewHolder.messageLocation.setText(location +
                            ": " + article.getLocation());

                    viewHolder.message.setText(article.getTitle());
                    viewHolder.messageDate.setVisibility(View.VISIBLE);
                    viewHolder.messageLocation.setVisibility(View.VISIBLE);

                    viewHolder.message.setTypeface(null, Typeface.BOLD);
                    viewHolder.message.setLines(1);
                    break;
                case PHOTO:
                    // A photo with a full album swaps its single picture for a grid of its first
                    // PHOTO_GRID_SIZE images. The grid must have that many ImageView children.
                    // Photos with fewer album images keep the single picture.
                    if (article.getAlbumPhotos().size() >= PHOTO_GRID_SIZE) {
                        viewHolder.picture.setVisibility(View.GONE);
                        viewHolder.albumGrid.setVisibility(View.VISIBLE);
                        for (int index = 0; index < PHOTO_GRID_SIZE; index++) {
                            ImageView photo = (ImageView) viewHolder.albumGrid.getChildAt(index);
                            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideManager.getGlide(viewHolder.itemView.getContext(),
                                    article.getAlbumPhotos().get(index)).into(photo);
                        }
                    }
                    break;
                case TIMELINE_PHOTOS:
                    // Shows at most five photos, so 7 photos fill 5 cells and 4 fill 4. photo_list
                    // must have at least that many ImageView children.
                    int count = article.getAlbumPhotos().size() < 5 ? article.getAlbumPhotos().size() : 5;
                    for (int index = 0; index < count; index++) {
                        ImageView photo = (ImageView) viewHolder.photoList.getChildAt(index);
                        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GlideManager.getGlide(viewHolder.itemView.getContext(),
                                article.getAlbumPhotos().get(index)).into(photo);
                    }
                    break;
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post's own link is preferred, with the website as fallback. If both are
                    // null, the tap does nothing.
                    String link = null;
                    if (article.getLink() != null) {
                        link = article.getLink();
                    } else {
                        link = article.getWebsite();
                    }

                    if (link != null) {
                        UIObject uiObject = WebView.createUIObject((parent), link);
                        parent.openView(uiObject);
                    }
                }
            });
        }

        /**
         * Undoes the changes that binding makes (hidden picture, shown grid, click listener,
         * visible event fields), so that a recycled holder starts from the layout's defaults.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder.picture != null) {
                holder.picture.setVisibility(View.VISIBLE);
            }
            if (holder.albumGrid != null) {
                holder.albumGrid.setVisibility(View.GONE);
            }

            if (holder.itemView != null) {
                holder.itemView.setOnClickListener(null);
            }

            if (holder.messageDate != null) {
                holder.messageDate.setVisibility(View.GONE);
            }

            if (holder.messageLocation != null) {
                holder.messageLocation.setVisibility(View.GONE);
            }

            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * PHOTO with no image and fewer than PHOTO_GRID_SIZE album photos, and LINK with no image,
         * use the no-picture layout. TIMELINE_PHOTOS uses the photo strip, and every other case
         * uses the default post layout.
         */
        @Override
        public int getItemViewType(int position) {
            FacebookArticle article = articles.get(position);
            switch (article.getType()) {
                case PHOTO:
                    if (TextUtils.isEmpty(article.getArticleImage()) &&
                            article.getAlbumPhotos().size() < PHOTO_GRID_SIZE) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;
                case LINK:
                    if (TextUtils.isEmpty(article.getArticleImage())) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;
                case TIMELINE_PHOTOS:
                    return R.layout.an_facebook_preview_photos;
            }

            return R.layout.an_facebook_preview_post;
        }

        /**
         * Drops the parent reference so the adapter no longer reaches back into the preview. Rows
         * bound after this call keep the cleared reference in their tap handlers.
         */
        public void clean() {
            parent = null;
        }

        /**
         * Looks up every view id that any row layout may contain. findViewById returns null for
         * each id the inflated layout lacks, which is why the adapter checks these fields.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView messageDate;
            TextView messageLocation;

            TextView message;
            ImageView picture;
            TextView date;
            GridLayout albumGrid;
            LinearLayout photoList;
            View divider;

            public ViewHolder(View view) {
                super(view);

                message = (TextView) view.findViewById(R.id.message);
                messageDate = (TextView) view.findViewById(R.id.message_date);
                messageLocation = (TextView) view.findViewById(R.id.message_location);
                message = (TextView) view.findViewById(R.id.message);
                picture = (ImageView) view.findViewById(R.id.picture);
                albumGrid = (GridLayout) view.findViewById(R.id.album);
                photoList = (LinearLayout) view.findViewById(R.id.photo_list);
                date = (TextView) view.findViewById(R.id.date);
                divider = view.findViewById(R.id.divider);
            }
        }
    }
}
