/*
 * Serves UI strings that can be overridden by text downloaded per application and locale. At
 * construction it reads every R.string resource into a base map by reflection. Each successful
 * download then replaces the static strings map with the base entries plus the downloaded ones.
 * Lookups check that map first and fall back to the app's own resources.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.ApplicationsService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class StringsManager {

    private static final String TAG = StringsManager.class.getSimpleName();

    private Context context;
    private static StringsManager instance;

    private ANRetrofit<ApplicationsService> anRetrofit;

    /**
     * Replaced as a whole by each download instead of being changed in place, so readers see
     * either the old map or the new one.
     */
    private static Map<String, String> stringsMap = new HashMap<>();
    private static Map<String, String> baseMap = new HashMap<>();

    public static void initialize(Context context) {
        instance = new StringsManager(context);
    }

    private StringsManager(Context context) {
        this.context = context;

        anRetrofit = new ANRetrofit.Builder<ApplicationsService>()
                .setService(ApplicationsService.class)
                .baseUrl(context.getString(R.string.an_player_api))
                .build();

        //read all R.strings from xml and keep the default locale map
        Field[] fields=R.string.class.getDeclaredFields();
        String message = "";
        // Resolves each R.string field name to an id in the app's package and stores the text
        // under the resource name. Names that do not resolve (id 0) are skipped.
        for(int i = 0; i < fields.length; i++){
            int id = context.getResources().getIdentifier(fields[i].getName(), "string", context.getPackageName());
            message += fields[i].getName() + " = ";
            if (id != 0)
                baseMap.put(fields[i].getName(), context.getResources().getString(id));
            message += "\n";
        }
    }

    public Subscription getStrings(final String application, final String locale, Action0 onCompleted, Action1<Throwable> onError) {
        // defer creates the request only when the returned chain is subscribed, which happens
        // right here.
        return Observable.defer(new Func0<Observable<Map<String, String>>>() {
            @Override
            public Observable<Map<String, String>> call() {
                return anRetrofit.getService().getStrings(application, locale);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnCompleted(onCompleted)
                .subscribe(new Action1<Map<String, String>>() {
                               @Override
                               public void call(Map<String, String> dataMap) {
                                   Log.d(TAG, "downloaded strings = " + dataMap.size());
                                   // Downloaded keys are lowercased and override base entries with
                                   // the same key. For example, "Play_Button" arrives and is
                                   // stored as "play_button".
                                   stringsMap = new HashMap<>();
                                   stringsMap.putAll(baseMap);
                                   for (Map.Entry se : dataMap.entrySet())
                                       stringsMap.put(((String)se.getKey()).toLowerCase(), (String)se.getValue());
                               }
                           }, onError, new Action0() {
                               @Override
                               public void call() {

                               }
                           }
                );
    }

    public static StringsManager getInstance() {
        return instance;
    }

    /**
     * Looks up the resource entry name exactly as it is, without lowercasing. If the map has no
     * entry, the text comes from the app's resources.
     */
    public String getString(int resourceId) {
        String name = context.getResources().getResourceEntryName(resourceId);
        String value = null;
        if (stringsMap!=null && name !=null)
            value = stringsMap.get(name);
        if (value==null)
            return context.getString(resourceId);
        else
            return value;
    }

    /**
     * The key is lowercased before lookup. If there is no override and no resource by that name,
     * the lookup throws, and the result becomes "string:" plus the name as given. Example:
     * "Missing_Key" gives "string:Missing_Key".
     */
    public String getString(String name) {
        String key = name;
        if (key!=null)
            key = key.toLowerCase();

        String value = null;
        if (stringsMap!=null && key!=null)
            value = stringsMap.get(key);

        if (value==null) {
            try {
                value = getStringResourceByName(key);
            } catch (Exception e) {
                value = "string:"+name;
            }
        }

        return value;
    }

    /**
     * A name that does not resolve gives id 0. getString(int) then throws, and the caller above
     * catches that.
     */
    private String getStringResourceByName(String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        return getString(resId);
    }

    public static Map<String, String> getStringsMap() {
        return stringsMap;
    }

}
