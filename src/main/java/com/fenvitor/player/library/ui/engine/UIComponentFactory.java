/*
 * Turns a view type name, a plain string, into a newly built UIComponent of the matching engine
 * view class. A set of accepted names is built once when the class loads, so callers can check a
 * name with isTypeNameValid before asking getUIComponent to build it. getUIComponent does not read
 * that set. It walks its own chain of string comparisons and constructs the first class that
 * matches, giving every constructor the same activity, parent, fragment manager and both parameter
 * objects. An unmatched name returns null, so a new view type has to be added both to the set and
 * to the chain, and callers must handle a null component.
 */
package com.fenvitor.player.library.ui.engine;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.admin.AdminSettingsView;
import com.fenvitor.player.library.billing.PaywallPreview;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.billing.PremiumSettingsView;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.restrict.RestrictionsSettingsView;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.chat.ChatPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatWebView;
import com.fenvitor.player.library.ui.engine.views.ctl.InitializationFailedView;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.news.NewsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsSettingsView;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.payment.PaymentPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryListView;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoListView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.posters.ActionImageView;
import com.fenvitor.player.library.ui.engine.views.posters.DonateView;
import com.fenvitor.player.library.ui.engine.views.posters.PosterView;
import com.fenvitor.player.library.ui.engine.views.posters.SchedulePreview;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoriesListView;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsListView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsPreview;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.react.HelloReact;
import com.fenvitor.player.library.ui.engine.views.react.ReactView;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.settings.ApplicationSettingsView;
import com.fenvitor.player.library.ui.engine.views.settings.NielsenOptOutView;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsPreview;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.social.SocialList;
import com.fenvitor.player.library.ui.engine.views.social.SocialPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookView;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;
import com.fenvitor.player.library.ui.engine.views.utils.ContainerWithTitle;
import com.fenvitor.player.library.ui.engine.views.utils.ExpandableList;
import com.fenvitor.player.library.ui.engine.views.utils.FrameView;
import com.fenvitor.player.library.ui.engine.views.utils.IconView;
import com.fenvitor.player.library.ui.engine.views.utils.ImageView;
import com.fenvitor.player.library.ui.engine.views.utils.ItemsList;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.ListView;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.engine.views.utils.RichPreview;
import com.fenvitor.player.library.ui.engine.views.utils.TextView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.engine.views.weather.WeatherPreview;
import com.fenvitor.player.library.ui.engine.views.web.WebAppView;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and is used without an instance; its only shared state is the name
 * registry, which no method here changes after class load.
 */
public class UIComponentFactory {

    /**
     * The simple class name, "UIComponentFactory", is the logcat tag for the debug line written on
     * every getUIComponent call.
     */
    private final static String TAG = UIComponentFactory.class.getSimpleName();

    // All custom views must be registered in this Map !!!
    private static final Map<String, Object> typesMap = createTypesMap();

    /**
     * Builds the registry of accepted names; every value is null because isTypeNameValid only
     * tests keys with containsKey. A key put twice, such as "photos_preview" or
     * "notifications_list", still leaves a single entry, so repeats change nothing. Keys are
     * compared exactly and case-sensitively, so each must be spelled here as callers will send it.
     */
    private static final Map<String, Object> createTypesMap() {
        // A plain HashMap is enough because the map is filled once here, before typesMap is
        // assigned, and only read afterwards.
        Map<String, Object> map = new HashMap<>();
        map.put("image", null);
        map.put("master_detail_with_overlay", null);
        map.put("list", null);
        map.put("news_preview", null);
        map.put("photos_preview", null);
        map.put("news_list", null);
        map.put("news_view", null);
        map.put("player_view", null);
        map.put("programs_list", null);
        map.put("programs_preview", null);
        map.put("frame", null);
        map.put("icon", null);
        map.put("pager", null);
        map.put("poster", null);
        map.put("schedule_preview", null);
        map.put("donate", null);
        map.put("social_preview", null);
        map.put("social_list", null);
        map.put("web_view", null);
        map.put("notifications_list", null);
        map.put("reporter", null);
        map.put("settings_list", null);
        map.put("settings_player", null);
        map.put("settings_news", null);
        map.put("settings_application", null);
        map.put("settings_notifications", null);
        map.put("call_to_listen_view", null);
        // Uses the view's own TYPENAME constant, the same one getUIComponent compares against, so
        // the registered name and the construction branch stay identical without repeating a
        // literal.
        map.put(WeatherPreview.TYPENAME, null);
        map.put("photos_preview", null);
        map.put("photos_list", null);
        // Same pattern as the weather entry: ChatPreview.TYPENAME is both the registered key and
        // the value tested in getUIComponent.
        map.put(ChatPreview.TYPENAME, null);
        map.put("chat_list", null);
        map.put("photos_album", null);
        map.put("nielsen_optout", null);
        map.put("ads_preview", null);
        map.put("action_image", null);
        map.put("webapp", null);
        map.put("smart_news_preview", null);
        map.put("smart_news_list", null);
        map.put("smart_news_view", null);
        map.put("facebook_preview", null);
        map.put("facebook_list", null);
        map.put("settings_admin", null);
        map.put("container_with_title", null);
        map.put("linear", null);
        map.put("article_preview", null);
        map.put("press_articles_group", null);
        map.put("press_categories_list", null);
        map.put("carousel", null);
        map.put("program_articles_group", null);
        map.put("payment_preview", null);
        map.put("press_article", null);
        map.put("press_category", null);
        map.put("news_articles_group", null);
        map.put("smart_news_articles_group", null);
        map.put("text", null);
        map.put("program_streams", null);
        map.put("expandable_list", null);
        map.put("program_channels_list", null);
        map.put("program_channels", null);
        map.put("stream_poster_view", null);
        map.put("items_list", null);
        map.put("action", null);
        map.put("program_channel", null);
        // Registered in upper case, unlike the other names; because lookup is case-sensitive,
        // isTypeNameValid("stream_view") returns false and only "STREAM_VIEW" passes.
        map.put("STREAM_VIEW", null);
        map.put("channel_view", null);
        map.put("premium_admin", null);
        map.put("tabs_view", null);
        // Registered with no condition, while getUIComponent builds the paywall only after billing
        // and application checks, so this name can pass isTypeNameValid and still yield a null
        // component.
        map.put("paywall_preview", null);
        map.put("hello_react", null);
        map.put("react", null);
        map.put("rich_preview", null);
        map.put("restrict_settings", null);
        map.put("notifications_list", null);
        map.put("chat_web_view", null);
        // Assigned once to typesMap while the class initialises, before any static method can run,
        // so isTypeNameValid always sees the complete set.
        return map;
    }

    /**
     * Verify if a view name is registered
     * 
     * @param typeName - view name
     * @return true if valid, false otherwise
     */
    public static boolean isTypeNameValid(String typeName) {
        // A HashMap accepts a null key in containsKey, and none is registered, so a null name
        // returns false instead of throwing. The test is exact, so "Tabs_View" is invalid even
        // though getUIComponent matches it without regard to case.
        return (typesMap.containsKey(typeName));
    }
    
    /**
     * Creates the view matching the typeName parameter
     * 
     * @param typeName
     * @param params
     * @param privateParams
     * @param activity
     * @param parent
     * @param fragmentManager
     * @return UIComponent, or null if the type is unknown
     */
    public static UIComponent getUIComponent(String typeName, UIObject params, UIObject privateParams, AppCompatActivity activity,
            UIComponent parent, FragmentManager fragmentManager) {
        // Stays null when no branch matches; that null is how an unknown or refused type reaches
        // the caller.
        UIComponent view = null;
        // Logged before any matching, so unknown names also show up in logcat. A null typeName
        // prints as "null" here, but the next comparison calls equals on it and throws
        // NullPointerException.
        Log.d(TAG, "getUIComponent " + typeName);

        // Branches are tested top to bottom and only the first match builds a view, so when a name
        // is listed twice the earlier branch decides. Every constructor takes (activity, parent,
        // fragmentManager, params, privateParams), which is not this method's own parameter order,
        // so a new branch must reorder the arguments the same way.
        if (typeName.equals("image")) {
            // ImageView, ListView, TextView and WebView used below are the engine classes imported
            // from views.utils, not the Android widgets with the same simple names.
            view = new ImageView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("master_detail_with_overlay")) {
            view = new MasterDetailViewGroup(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("list")) {
            view = new ListView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("news_preview")) {
            view = new NewsPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("photos_preview")) {
            view = new PhotoGalleryPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("news_list")) {
            view = new NewsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("news_view")) {
            view = new NewsView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("player_view")) {
            view = new PlayerView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("programs_list")) {
            view = new ProgramsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("programs_preview")) {
            view = new ProgramsPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("frame")) {
            view = new FrameView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("icon")) {
            view = new IconView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("pager")) {
            view = new PagerView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("poster")) {
            view = new PosterView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("schedule_preview")) {
            view = new SchedulePreview(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("donate")) {
            view = new DonateView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("social_preview")) {
            view = new SocialPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("social_list")) {
            view = new SocialList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("web_view")) {
            view = new WebView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("notifications_list")) {
            view = new NotificationsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("reporter")) {
            view = new ReporterView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("settings_list")) {
            view = new SettingsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("settings_player")) {
            view = new PlayerSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("settings_news")) {
            view = new NewsSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("settings_application")) {
            view = new ApplicationSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("settings_notifications")) {
            view = new NotificationsSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("call_to_listen_view")) {
            // The key "call_to_listen_view" builds an InitializationFailedView; the key and the
            // class do not share a name, so search by the key string to find where this view is
            // requested.
            view = new InitializationFailedView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals(WeatherPreview.TYPENAME)) {
            view = new WeatherPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("photos_preview")) {
            view = new PhotoGalleryPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("photos_list")) {
            view = new PhotoGalleryListView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals(ChatPreview.TYPENAME)) {
            view = new ChatPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("chat_list")) {
            view = new ChatListView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("photos_album")) {
            view = new PhotoListView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("nielsen_optout")) {
            view = new NielsenOptOutView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("ads_preview")) {
            view = new ANAdsPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("action_image")) {
            view = new ActionImageView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("webapp")) {
            view = new WebAppView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("smart_news_preview")) {
            view = new SmartNewsPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("smart_news_list")) {
            view = new SmartNewsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("smart_news_view")) {
            view = new SmartNewsView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("facebook_preview")) {
            view = new FacebookPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("facebook_list")) {
            // "facebook_list" builds a FacebookView; this is another case where the key and the
            // class name follow different patterns.
            view = new FacebookView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("settings_admin")) {
            view = new AdminSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("container_with_title")) {
            view = new ContainerWithTitle(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("linear")) {
            view = new LinearView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("article_preview")) {
            view = new ArticlePreview(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("press_articles_group")) {
            view = new PressArticlesGroup(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("press_categories_list")) {
            view = new PressCategoriesListView(activity, parent, fragmentManager, params, privateParams);
        }else if ("carousel".equals(typeName)) {
            view = new CarouselView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("program_articles_group")) {
            view = new ProgramArticlesGroup(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("press_categories_list")) {
            view = new PressCategoriesListView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("payment_preview")) {
            view = new PaymentPreview(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("press_article")) {
            view = new PressArticleView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("press_category")) {
            view = new PressCategoryView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("text")) {
            view = new TextView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("program_streams")) {
            view = new ProgramStreamsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("expandable_list")) {
            view = new ExpandableList(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("program_channels_list")) {
            view = new ProgramChannelsListView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("program_channels")) {
            view = new ProgramChannelsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("stream_poster_view")) {
            view = new StreamPosterView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("items_list")) {
            view = new ItemsList(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("action")) {
            view = new ActionView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("program_channel")) {
            view = new ProgramChannelView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("STREAM_VIEW")) {
            view = new StreamView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("news_articles_group")) {
            view = new NewsArticlesGroup(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("smart_news_articles_group")) {
            view = new SmartNewsArticlesGroup(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("channel_view")) {
            view = new ChannelView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("premium_admin")) {
            view = new PremiumSettingsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("tabs_view")) {
            view = new TabsView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equalsIgnoreCase("paywall_preview") && !PlayBillingManager.getInstance().isPremiumUser() && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            view = new PaywallPreview(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("hello_react")) {
            view = new HelloReact(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("react")) {
            view = new ReactView(activity, parent, fragmentManager, params, privateParams);
        }else if (typeName.equals("rich_preview")) {
            view = new RichPreview(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("restrict_settings")) {
            // The restrictions settings screen comes from the restrict package rather than the
            // engine views, but it is built with the same five arguments as every other branch.
            view = new RestrictionsSettingsView(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("notifications_list")) {
            view = new NotificationsList(activity, parent, fragmentManager, params, privateParams);
        } else if (typeName.equals("chat_web_view")) {
            view = new ChatWebView(activity, parent, fragmentManager, params, privateParams);
        }
        // Every successful call builds a new component and nothing is cached, so two calls with
        // the same name and arguments return two separate instances.
        return view;
    }
}
