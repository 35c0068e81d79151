/*
 * Shows a station's Facebook posts as a scrolling list. generateView inflates the layout and, when
 * the station has a Facebook page, subscribes to FacebookManager's observable for it. Each emitted
 * list is cast to FacebookArticle items and handed to showPosts, which installs a vertical
 * LinearLayoutManager and a new adapter. The adapter binds every post into one row layout and
 * shows the photo grid, link card or event card by post type. Tapping a row opens a WebView
 * component through the parent. clean() unsubscribes and detaches the adapter, and showPosts does
 * nothing once postsList is null.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class FacebookView extends UIComponent {

    /**
     * Binds the list it was given to rows; the list is kept by reference, not copied, and parent
     * is the component used to open a post's page.
     */
    private static class FacebookViewAdapter extends RecyclerView.Adapter<FacebookViewAdapter.ViewHolder> {

        /**
         * Looks up each sub-view of the row once, so binding does not repeat findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView message;
            ImageView picture;
            View linkView, eventView;
            ViewGroup photoList;
            TextView likeCount;
            TextView shareCount;
            TextView commentCount;
            TextView date;

            ImageView linkPicture;
            TextView linkText;
            TextView linkUrl;

            ImageView eventPicture;
            TextView eventDay;
            TextView eventMonth;
            TextView eventTitle;
            TextView eventLocation;
            TextView eventDetails;

            public ViewHolder(View view) {
                super(view);
                message = (TextView) view.findViewById(R.id.message);
                picture = (ImageView) view.findViewById(R.id.picture);
                photoList = (ViewGroup) view.findViewById(R.id.photo_list);
                linkView = view.findViewById(R.id.link_view);
                eventView = view.findViewById(R.id.event_view);

                linkPicture = (ImageView) view.findViewById(R.id.link_photo);
                linkText = (TextView) view.findViewById(R.id.link_text);
                linkUrl = (TextView) view.findViewById(R.id.link_url);

                likeCount = (TextView) view.findViewById(R.id.like_count);
                shareCount = (TextView) view.findViewById(R.id.share_count);
                commentCount = (TextView) view.findViewById(R.id.comment_count);
                date = (TextView) view.findViewById(R.id.date);

                eventPicture = (ImageView) view.findViewById(R.id.event_photo);
                eventDay = (TextView) view.findViewById(R.id.event_day);
                eventMonth = (TextView) view.findViewById(R.id.event_month);
                eventTitle = (TextView) view.findViewById(R.id.event_title);
                eventLocation = (TextView) view.findViewById(R.id.event_location);
                eventDetails = (TextView) view.findViewById(R.id.event_details);
            }
        }

        /**
         * Posts shown, indexed by adapter position; getItemCount reads its size.
         */
        List<FacebookArticle> articles;
        UIComponent parent;

        public FacebookViewAdapter(UIComponent parent, List<FacebookArticle> posts) {
            this.parent = parent;
            articles = posts;
        }

        @Override
        public FacebookViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly; attachToRoot is false because RecyclerView adds the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final FacebookArticle fbArticle = articles.get(position);

            // Link and photo sections start hidden on every bind and are shown again only by the
            // matching case below, so a reused row does not keep the previous post's sections.
            holder.linkView.setVisibility(View.GONE);
            holder.photoList.setVisibility(View.GONE);

            if (holder.picture != null) {
                holder.picture.setVisibility(View.VISIBLE);
                GlideManager.getGlide(holder.itemView.getContext(), fbArticle.getArticleImage())
                        .into(holder.picture);
            }
            // The message is only hidden here, never made visible; onViewRecycled restores it
            // before the row is reused.
            if (TextUtils.isEmpty(fbArticle.getArticleText())) {
                holder.message.setVisibility(View.GONE);
            }

            switch (fbArticle.getType()) {
                case PHOTO:
                case TIMELINE_PHOTOS:
                    // Posts with an empty album keep the grid hidden.
                    if (fbArticle.getAlbumPhotos().size() > 0) {
                        holder.photoList.setVisibility(View.VISIBLE);
                        // All grid cells are cleared first, so a two-photo post in a row that last
                        // showed four leaves cells 2 and 3 empty instead of showing old images;
                        // every child of photo_list must be an ImageView.
                        for (int i = 0; i < holder.photoList.getChildCount(); i++) {
                            ((ImageView) holder.photoList.getChildAt(i)).setImageDrawable(null);
                        }
                        // Loads at most four photos, min(size, 4): six album photos fill cells 0
                        // to 3, three fill cells 0 to 2; photo_list needs at least that many
                        // children.
                        for (int i = 0; i < (fbArticle.getAlbumPhotos().size() < 4 ? fbArticle.getAlbumPhotos().size() : 4); i++) {
                            ImageView img = (ImageView) holder.photoList.getChildAt(i);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideManager
                                    .getGlide(holder.itemView.getContext(), fbArticle.getAlbumPhotos().get(i))
                                    .into(img);
                        }
                    }
                    break;
                case LINK:
                    // Link posts show their image inside the link card instead of the main
                    // picture.
                    holder.picture.setVisibility(View.GONE);
                    holder.linkView.setVisibility(View.VISIBLE);
                    GlideManager
                            .getGlide(holder.itemView.getContext(), fbArticle.getArticleImage())
                            .into(holder.linkPicture);

                    holder.linkText.setText(fbArticle.getTitle());
                    holder.linkUrl.setTextColor(holder.linkUrl.getResources().getColor(R.color.an_facebook_link_url));
                    holder.linkUrl.setText(fbArticle.getLink());
                    // Keeps a long URL to a single line.
                    holder.linkUrl.setMaxLines(1);
                    break;
                case EVENT:
                    // Event posts hide the message and main picture; the event card shows the
                    // image, title, counts, location and start date instead.
                    holder.message.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.GONE);
                    holder.eventView.setVisibility(View.VISIBLE);

                    GlideManager
                            .getGlide(holder.itemView.getContext(), fbArticle.getArticleImage())
                            .into(holder.eventPicture);

                    holder.eventTitle.setText(fbArticle.getTitle());
                    // Builds the details text as the interested count and the going count, joined
                    // by the point string with a space on each side.
                    holder.eventDetails.setText(holder.itemView.getContext().getString(R.string.an_people_interested, fbArticle.getInterested()) +
                            " " + holder.itemView.getContext().getString(R.string.point) + " " +
                            holder.itemView.getContext().getString(R.string.an_people_going, fbArticle.getAttending()));
                    holder.eventLocation.setText(fbArticle.getLocation());

                    // Month and day both come from the event start date through DateUtil.
                    holder.eventMonth.setText(DateUtil.getLocalizedMonth(fbArticle.getStartDate()));
                    holder.eventDay.setText(DateUtil.getDay(fbArticle.getStartDate()));
                    break;
            }

            // Set after the type switch and only when non-null, so an event's hidden message still
            // gets its text.
            if (fbArticle.getMessage() != null) {
                holder.message.setText(fbArticle.getMessage());
            }

            // Concatenating with an empty string makes a String, so the CharSequence overload of
            // setText is used rather than the one taking a string resource id.
            holder.likeCount.setText("" + fbArticle.getLikes());
            holder.shareCount.setText("" + fbArticle.getShares());
            holder.commentCount.setText("" + fbArticle.getComments());

            // A new listener is set on every bind, so a reused row opens the post it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post link is preferred and the website is the fallback; when both are
                    // null the tap does nothing.
                    String url = fbArticle.getLink() != null ? fbArticle.getLink() : fbArticle.getWebsite();
                    if (url != null) {
                        // Opens the page through the parent component as a WebView UI object built
                        // for the URL.
                        UIObject uiObj = WebView.createUIObject(parent, url);
                        parent.openView(uiObj);
                    }
                }
            });

            // Shows the post date as relative time from DateUtil.getTimeAgo, only when a date is
            // present.
            if (fbArticle.getDate() != null) {
                holder.date.setText(DateUtil.getTimeAgo(fbArticle.getDate()));
            }
        }

        @Override
        public void onViewRecycled(FacebookViewAdapter.ViewHolder holder) {
            // Restores the visibility defaults that onBindViewHolder relies on: picture and
            // message shown, link and event cards hidden.
            holder.picture.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.VISIBLE);
            holder.linkView.setVisibility(View.GONE);
            holder.eventView.setVisibility(View.GONE);

            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, and its resource id doubles as the view type passed
            // to onCreateViewHolder.
            return R.layout.an_facebook_view_post;
        }

    }

    /**
     * Set in generateView and nulled in clean; showPosts skips its work while it is null.
     */
    private RecyclerView postsList;
    private FacebookViewAdapter adapter;
    /**
     * Set only when the station has a Facebook page; null otherwise and after clean.
     */
    private Subscription subscription;

    public FacebookView(AppCompatActivity context, UIComponent parentView, FragmentManager fragmentManager,
                        UIObject uiObject, UIObject parentObject) {
        super(context, parentView, fragmentManager, uiObject, parentObject);
    }

    @Override
    protected View generateView() {
        View result = getLayoutInflater().inflate(R.layout.an_facebook_view, null);

        postsList = (RecyclerView) result.findViewById(R.id.facebook_content);

        // Without a page name nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(getStation().getFacebookPage())) {
            subscription = FacebookManager.getInstance().getObservable(getStation().getFacebookPage())
                    .map(new Func1<List<Article>, List<FacebookArticle>>() {
                        @Override
                        public List<FacebookArticle> call(List<Article> articles) {
                            List<FacebookArticle> fbArticles = new ArrayList<>();
                            for (Article item : articles) {
                                fbArticles.add((FacebookArticle) item);
                            }
                            return fbArticles;
                        }
                    })
                    .subscribe(new Action1<List<FacebookArticle>>() {
                        @Override
                        public void call(List<FacebookArticle> posts) {
                            showPosts(posts);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed; the list keeps whatever it showed before.
                            throwable.printStackTrace();
                        }
                    });
        }
        return result;
    }

    /**
     * add posts to view
     */
    private void showPosts(List<FacebookArticle> posts) {
        Log.d(TAG, "loaded posts: " + posts.size());
        if (postsList != null) {
            // Each result replaces the layout manager and adapter instead of appending, so the
            // list shows only the latest emission.
            postsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FacebookViewAdapter(this, posts);
            postsList.setAdapter(adapter);
        }
    }

    @Override
    public void clean() {
        // The parent's cleanup runs first, then the subscription is cancelled so no further
        // showPosts call follows.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (postsList != null) {
            // Detaching the adapter lets RecyclerView release its rows before the references are
            // dropped.
            postsList.setAdapter(null);
            adapter = null;
            postsList = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Type name returned by getTYPENAME.
     */
    public final static String TYPENAME = "facebook_list";

}
