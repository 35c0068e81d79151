/*
 * Wraps Retrofit so that every API service interface built here shares one static OkHttpClient.
 * That client carries an HTTP cache, a header-adding interceptor and a cache-fallback interceptor.
 * init must run before Builder.build, because build hands that static client to Retrofit. Each
 * request passes first through HeadersInterceptor, which may rewrite the URL and adds identity
 * headers. It then reaches the application interceptor, which serves some GET paths from cache
 * once, otherwise goes to the network and, when a GET fails, retries against the cache alone. The
 * flags in cacheMap are shared by all requests.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

//Wrapper class for retrofit that takes into account the peculiarities of our api

public class ANRetrofit<T> {
    private static final String TAG = ANRetrofit.class.getSimpleName();
    /**
     * Path segments that key cacheMap and that shouldLoadFromCacheForRequest looks for in request
     * URLs.
     */
    private static final String STATIONS_PATH_SEGMENT = "stations";
    private static final String LAYOUT_PATH_SEGMENT = "layout";
    private static final String CHANNELS_PATH_SEGMENT = "channels";
    private static final String ADS_PATH_SEGMENT = "ads";
    private static final String APPLICATIONS_PATH_SEGMENT = "applications";

    private String userAgent;
    private T service;
    private Retrofit retrofit;
    /**
     * Shared by every ANRetrofit; created once by init and reused by build and headInit.
     */
    private static OkHttpClient okHttpClient;

    private ANRetrofit() {}

    private ANRetrofit(Class<T> serviceType) {
    }

    public T getService() {
        return service;
    }

    private void setService(T service) {
        this.service = service;
    }

    private void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }


    /**
     * Collects the base URL and service interface, then build creates the Retrofit implementation.
     * setService must be called before build, which reads the service type's simple name for the
     * profiler label.
     */
    public final static class Builder<T> {
        private Retrofit.Builder retroBuilder;
        private Class<T> serviceType;

        public Builder() {
            this.retroBuilder = new Retrofit.Builder();
        }

        public Builder<T> setService(Class<T> serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder<T> baseUrl(String url) {
            this.retroBuilder.baseUrl(url);
            return this;
        }

        public Builder<T> baseUrl(HttpUrl url) {
            this.retroBuilder.baseUrl(url);
            return this;
        }


        //once the retrofit builder is set start turning the gears
        //okHttpClient is built already
        public ANRetrofit<T> build() {
            Profiler.getInstance().start("anretrofit:"+serviceType.getSimpleName());
            ANRetrofit<T> anRetrofit = new ANRetrofit<>(serviceType);

            // Unknown JSON fields are ignored when reading and null fields are left out when
            // writing, so extra fields in a response do not break parsing.
            com.fasterxml.jackson.databind.ObjectMapper objectMapper = new com.fasterxml.jackson.databind.ObjectMapper();
            objectMapper.disable(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Scalars is registered before Jackson, and Retrofit uses the first factory that
            // accepts a type, so String and primitive bodies are read as plain text while other
            // types go to Jackson.
            Retrofit retrofit = this.retroBuilder.client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
            // Creates the implementation of the interface from its annotated methods; the RxJava
            // adapter lets those methods return Observables.
            anRetrofit.setService(retrofit.create(serviceType));
            anRetrofit.setRetrofit(retrofit);
            Profiler.getInstance().end("anretrofit:"+serviceType.getSimpleName());
            return anRetrofit;
        }
    }

    /**
     * One-shot flags: true means the first matching GET for that segment may still be served from
     * cache before the network is tried.
     */
    private static Map<String, Boolean> cacheMap;

    /**
     * Idempotent: the map and the client are built only while still null, so later calls keep the
     * first configuration, including the read timeout chosen from the PsiphonManager state at that
     * moment.
     */
    public static void init(Context context) {
        if(cacheMap == null) initCacheMap();

        // HeadersInterceptor is added before the application interceptor, so the latter sees the
        // rewritten URL and headers; the network interceptor runs only for requests that reach the
        // network, not for cache hits.
        if(okHttpClient == null) {
            Profiler.getInstance().start("anretrofit:buildOkHttp");
            //Headers interceptor

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR);
            // When PsiphonManager is in use the read timeout goes from 5 to 60 seconds, since this
            // later readTimeout call overrides the earlier one.
            if(PsiphonManager.getInstance().isUsed()){
                android.util.Log.d(TAG,"use Psiphon timeout - 20 seconds");
                okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
            }
            okHttpClient = okHttpClientBuilder.build();
            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }

    /**
     * Every segment starts enabled, so each can take the cache-first path once per process.
     */
    private static void initCacheMap(){
        cacheMap = new HashMap<>();
        cacheMap.put(STATIONS_PATH_SEGMENT, true);
        cacheMap.put(LAYOUT_PATH_SEGMENT, true);
        cacheMap.put(CHANNELS_PATH_SEGMENT, true);
        cacheMap.put(ADS_PATH_SEGMENT, true);
        cacheMap.put(APPLICATIONS_PATH_SEGMENT, true);

    }

    static void initObjectMapper(){
        Profiler.getInstance().start("anretrofit:objectMapper");
        com.fasterxml.jackson.databind.ObjectMapper objectMapper = new com.fasterxml.jackson.databind.ObjectMapper();
        objectMapper.disable(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    /**
     * Registered as a network interceptor; it passes the request and the response through
     * unchanged.
     */
    private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Response originalResponse = chain.proceed(request);

            return originalResponse;
        }

        private String cacheControl() {
            return RetrofitUtils.getInstance().isConnected() ? null : getOfflineCacheControl();
        }
    };

    private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            Request request = chain.request();
            android.util.Log.d(TAG, "application intercept "+request.method()+": "+request.url().url().toString());

            // try the request if need for cache
            if (request.method().equals("GET") && shouldLoadFromCacheForRequest(request)) {
                // only-if-cached makes OkHttp answer from its cache without touching the network,
                // giving an unsuccessful 504 when nothing is stored; only a successful cached
                // answer is returned here, otherwise the request falls through to the network.
                Request offlineRequest = request.newBuilder()
                        .header("Cache-Control", getOfflineCacheControl())
                        .build();
                Response offlineResponse = chain.proceed(offlineRequest);
                if (offlineResponse.isSuccessful()) {
                    return offlineResponse;
                }
            }

            // requestFailed covers both a non-2xx response and an IOException; the exception is
            // kept so that a failed non-GET request can rethrow it.
            boolean requestFailed =false;
            IOException ioException = null;
            try {
                android.util.Log.d(TAG, "connection pool status "+okHttpClient.connectionPool().connectionCount()+"-"+okHttpClient.connectionPool().idleConnectionCount());
                response = chain.proceed(request);
                if(response != null) android.util.Log.d(TAG, "response code="+response.code()+": "+request.url().url().toString());
                requestFailed = !response.isSuccessful();
            }catch (IOException e){
                e.printStackTrace();
                requestFailed = true;
                ioException = e;
            }

            // handle if fail
            if (requestFailed) {
                // A failed GET is retried against the cache alone, and whatever that yields is
                // returned, even an unsuccessful cache miss, so the network error or response is
                // dropped.
                if(request.method().equals("GET")) {
                    android.util.Log.d(TAG, "application intercept try from cache");
                    Profiler.getInstance().stop("application:load");
                    Request offlineRequest = request.newBuilder()
                            .header("Cache-Control", getOfflineCacheControl())
                            .build();
                    return chain.proceed(offlineRequest);
                }else{
                    // Non-GET requests never use the cache: the failed response is returned as is,
                    // or the IOException is rethrown when there is no response.
                    if(response==null)throw ioException;
                    return response;
                }
            } else {
                return response;
            }
        }

        // Returns true only while cached requests are enabled in the profile and the path has a
        // known shape: three segments need stations or applications, four need stations plus
        // layout, channels or ads. Example: path a/stations/7 has three segments; the first call
        // consumes the stations flag and returns true, while a second identical request finds the
        // flag false, finds no applications segment, and goes to the network first.
        private boolean shouldLoadFromCacheForRequest(Request request) {
            if(!ProfileManager.getInstance().isCacheRequestsEnabled()) return false;
            List<String> pathSegments = request.url().pathSegments();
            if(pathSegments.size()==3) {
                if(checkPathSegment(pathSegments, STATIONS_PATH_SEGMENT)||
                        checkPathSegment(pathSegments, APPLICATIONS_PATH_SEGMENT))
                    return true;
            }else if(pathSegments.size()==4){
                // In the four-segment case stations is tested only with contains, so its flag is
                // not consumed; the flag of the matching sub-segment is.
                if(pathSegments.contains(STATIONS_PATH_SEGMENT)&&
                        (
                                checkPathSegment(pathSegments, LAYOUT_PATH_SEGMENT)||
                                checkPathSegment(pathSegments, CHANNELS_PATH_SEGMENT)||
                                checkPathSegment(pathSegments, ADS_PATH_SEGMENT)
                        ))
                    return true;
            }
            return false;
        }
        // Consumes a one-shot flag: returns true and sets the segment to false only when its flag
        // is still true and the segment appears anywhere in the path.
        private boolean checkPathSegment(List<String> pathSegments, String segment){
            if(cacheMap.get(segment)&&pathSegments.contains(segment)){
                cacheMap.put(segment, false);
                return true;
            }
            return false;
        }
    };
    /**
     * Rewrites the URL through PsiphonManager when it is in use, then sets identity headers before
     * passing the request on.
     */
    private static class HeadersInterceptor implements Interceptor {
        private final String userAgent;

        public HeadersInterceptor(String userAgent){
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            if(PsiphonManager.getInstance().isUsed()){
                Request.Builder requestBuilder = request.newBuilder();
                request = requestBuilder.url(PsiphonManager.getInstance().formatUrl(request.url().toString())).build();
            }

            // The four headers are added only when all three managers exist; header replaces any
            // value already set under the same name.
            if (ProfileManager.getInstance() != null && RetrofitUtils.getInstance() != null && LocalizationManager.getInstance() != null) {
                request = request.newBuilder()
                        .header("User-Agent", userAgent)
                        .header("Accept-User", ProfileManager.getInstance().getUid())
                        .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                        .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                        .build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Sends a synchronous HEAD to the API base URL plus swagger on the shared client; execute
     * blocks, so this must run off the main thread and after init. Any failure is printed and
     * swallowed.
     */
    static void headInit(Context context){
        try {
            Request request = new Request.Builder().head().url(context.getString(R.string.an_player_api)+"swagger").build();


            Response response = okHttpClient.newCall(request).execute();
            android.util.Log.d(TAG, "head response="+response.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * public with a huge max-stale lets a stored response of practically any age be used, and
     * only-if-cached forbids the network.
     */
    private static String getOfflineCacheControl(){
        return "public, only-if-cached, max-stale=999999999";
    }
}
