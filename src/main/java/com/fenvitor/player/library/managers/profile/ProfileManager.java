/*
 * Keeps one user profile for the app: it is built from a stored uid, stored purchase data, the SIM
 * operator and the advertising id, then published locally and sent to the server. The constructor
 * either reuses the uid saved in the default SharedPreferences or first registers anonymously and
 * saves the returned id, and only then publishes a profile. Each profile snapshot goes into a
 * replay subject of size one, so subscribeToProfile always sees the latest one. initialize must
 * run before getInstance returns anything but null, and clean discards the instance.
 */
package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AuthApi;
import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class ProfileManager {

    private static final String TAG = ProfileManager.class.getSimpleName();
    private static final String KEY_UID = "uid";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date";
    private static final String KEY_CACHE_REQUESTS = "cache_requests";
    /**
     * Set only by initialize and reset to null by clean.
     */
    private static ProfileManager instance;

    private ANRetrofit<AuthApi> profileService;

    /**
     * Server-assigned id, persisted under KEY_UID; null until it is loaded or registered.
     */
    private String uid;
    private String carrier = null;
    private String advertiserId = null;
    private String purchaseId;
    /**
     * Stays null when no expiration was saved, because a missing or cleared value is stored as 0.
     */
    private Date purchaseExpirationDate = null;

    /**
     * Holds only the newest profile; an error from anonymous registration terminates it, and
     * RxJava subjects ignore any onNext that comes after a terminal event.
     */
    private Subject<UserProfile, UserProfile> profileSubject;
    private Observable<UserProfile> profileObservable;

    private SharedPreferences sharedPreferences;

    private ProfileManager(Context context) {
        Log.d(TAG, "construct");
        profileService = new ANRetrofit.Builder<AuthApi>() //
                .baseUrl(context.getString(R.string.an_player_api)) //
                .setService(AuthApi.class) //
                .build();
        profileSubject = ReplaySubject.createWithSize(1);

        // Callers receive profiles on the Android main thread, whatever thread called onNext.
        profileObservable = profileSubject //
                .subscribeOn(Schedulers.io()) //
                .observeOn(AndroidSchedulers.mainThread());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        uid = sharedPreferences.getString(KEY_UID, null);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is missing or the call throws, carrier stays null and the
        // profile is sent without it.
        try{
            carrier = tm.getSimOperator();
        }
        catch (Exception e) {
            Log.e(TAG, "error reading sim operator", e);
        }

        // Any exception here leaves advertiserId null, and anonymous registration then runs with a
        // null id.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertiserId = adInfo.getId();
            Log.d(TAG, "gaid=" + advertiserId);
        } catch (Exception e) {
            Log.e(TAG, "error reading gaid", e);
        }

        purchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);
        // The expiration is stored as epoch milliseconds, and 0 means none; for example, a missing
        // key reads as 0, so purchaseExpirationDate stays null.
        long longPurchaseExpirationDate = sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0);
        if(longPurchaseExpirationDate != 0)
            purchaseExpirationDate = new Date(longPurchaseExpirationDate);

        // A known uid is published and synced at once; otherwise nothing is published until
        // registration returns an id.
        if (uid != null) {
            Log.d(TAG, "existing uid=" + uid);
            updateProfile();
        } else {
            Log.d(TAG, "request anonymous uid");

            profileService.getService().registerAnonymous(advertiserId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(profile -> {
                    uid = profile.getId();
                    Log.d(TAG, "new uid=" + uid);
                    // The uid is saved before updateProfile runs, so the next launch takes the
                    // existing-uid branch.
                    sharedPreferences.edit().putString(KEY_UID, uid).apply();
                    updateProfile();
                }, error -> {
                    Log.e(TAG, "uid request failed", error);
                    profileSubject.onError(error);
                });
        }
    }

    /**
     * Builds a fresh snapshot from the current fields; the referrer is added only when
     * ReferrerManager has an instance, and the phone number is never set here.
     */
    private UserProfile createUserProfile() {
        UserProfile profile = new UserProfile();
        profile.setId(uid);
        profile.setAdvertisingIdentifier(advertiserId);
        profile.setPurchaseReceiptId(purchaseId);
        profile.setPurchaseExpirationDate(purchaseExpirationDate);

        if (ReferrerManager.getInstance() != null) {
            Log.d(TAG, "referrer=" + ReferrerManager.getInstance().getReferrerValue());
            profile.setReferrer(ReferrerManager.getInstance().getReferrerValue());
        }
        profile.setPhoneCarrier(carrier);
        return profile;
    }

    /**
     * Publishes locally first and then syncs with the server without a listener.
     */
    private void updateProfile() {
        UserProfile profile = createUserProfile();
        profileSubject.onNext(profile);
        updateOnServer(profile, null);
    }

    /**
     * The in-memory fields change even when the id matches the saved one; for example, saved "A"
     * plus a call with "A" and a new date updates memory only, so the next launch reloads the old
     * date.
     */
    public void updateProfilePayment(String purchaseId, Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
        this.purchaseId = purchaseId;

        String savedPurchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);
        if(StringUtil.equalsString(savedPurchaseId, purchaseId)) {
            Log.i(TAG, "purchase ID has already been sent. Not updating data on server");
            return;
        }
        
        // A null date is saved as 0, which the constructor reads back as no date.
        sharedPreferences.edit()
                .putString(KEY_PURCHASE_ID, this.purchaseId)
                .putLong(KEY_PURCHASE_EXPIRATION_DATE, this.purchaseExpirationDate != null ? this.purchaseExpirationDate.getTime() : 0)
                .apply();
        
        UserProfile profile = createUserProfile();
        profileSubject.onNext(profile);
        // Channels are refreshed only after the server accepts the update; a failed update
        // triggers nothing.
        updateOnServer(profile, profile1 -> {
            Log.d(TAG, "update channels");
            ChannelsManager.getInstance().updateChannels();
        });
    }

    public void subscribeToProfile(Action1<UserProfile> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        // limit(1) delivers the replayed latest profile, or waits for the first one, and then
        // completes.
        profileObservable.limit(1).subscribe(onNext, onError, onCompleted);
    }

    /**
     * Each call builds a new instance that replaces the old one and repeats the preference, id and
     * network work.
     */
    public static void initialize(Context context) {
        instance = new ProfileManager(context);
    }


    /**
     * Provides instance of manager that looks like singleton.
     */
    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * Returns an empty string instead of null while no uid is known.
     */
    public String getUid() {
        if(uid == null)
            return "";
        return uid;
    }
    /**
     * Nulls the service, preferences and subject, so this object must not be used afterwards.
     */
    public void cleanInternal() {
        sharedPreferences = null;
        uid = null;
        profileService = null;
        profileSubject = null;
        profileObservable = null;
    }
    /**
     * Releases the current instance and its resources.
     */
    public static void clean() {
        if(instance != null)
            instance.cleanInternal();
        instance = null;
    }

    /**
     * Sent only once a uid exists; before that, the pending registration's updateProfile picks up
     * the referrer through createUserProfile.
     */
    public void updateReferrer() {
        if(uid != null) {
            updateOnServer(createUserProfile(), null);
        }
    }

    /**
     * The number goes out in this one request only; it is not kept in a field, so later profiles
     * omit it.
     */
    public void updatePhoneNumber(String phoneNumber) {
        if(uid != null) {
            UserProfile profile = createUserProfile();
            profile.setPhoneNumber(phoneNumber);
            updateOnServer(profile, null);
        }
    }

    /**
     * A non-empty id in the server response replaces uid and is saved; the listener runs only on
     * success, and a failure is only logged.
     */
    private void updateOnServer(UserProfile profile, ProfileUpdateListener listener) {
        final ProfileManager profileManager = this;
        profileService.getService().updateProfile(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(profile1 -> {
                    Log.d(TAG, "user profile updated on server");
                    Log.d(TAG, "update uid=" + profile1.getId());
                    if (!StringUtil.isStringEmpty(profile1.getId())) {
                        profileManager.uid = profile1.getId();
                        profileManager.sharedPreferences.edit().putString(KEY_UID, profileManager.uid).apply();
                    }
                    if (listener != null) {
                        listener.onProfileUpdated(profile1);
                    }
                }, error -> {
                    Log.d(TAG, "could not update profile");
                });
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Fire-and-forget: the result is only logged.
     */
    public void callPayphoneAuthenticate() {
        Log.d(TAG, "callPayphoneAuthenticate");
        profileService.getService().authenticateWithPayfone()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(aVoid -> {
                    Log.d(TAG, "payphoneAuthenticate finished");
                }, error -> {
                    error.printStackTrace();
                });
    }

    /**
     * Returns the request unscheduled and unsubscribed, so the caller picks the threads and starts
     * it.
     */
    public Observable<StreamToken> getStreamTokenObservable(String streamId) {
        return profileService.getService().getStreamToken(streamId);
    }

    /**
     * Fire-and-forget report of a call for a station and stream; failures only print a stack
     * trace.
     */
    public void notifyCTLCall(String stationUuid, String streamUuid, String phoneNumber) {
        CtlCallContext callContext = new CtlCallContext();
        callContext.setNumber(phoneNumber);
        callContext.setStationId(stationUuid);
        callContext.setStreamId(streamUuid);
        profileService.getService().notifyCTLCall(callContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(aVoid -> {
                    Log.d(TAG, "ctl call notificaiton sent");
                }, error -> {
                    error.printStackTrace();
                });
    }

    /**
     * Callback used by updateOnServer after a successful server response.
     */
    interface ProfileUpdateListener {
        void onProfileUpdated(UserProfile profile);
    }

    /**
     * Returns if HTTP cache requests are enabled for current user. Is enabled by default.
     */
    public boolean isCacheRequestsEnabled() {
        // Returns true when the flag has never been set.
        return sharedPreferences.getBoolean(KEY_CACHE_REQUESTS, true);
    }

    /**
     * Set if HTTP cache requests enable flag for current user.
     */
    public void setCacheRequestsEnabled(boolean cacheRequestsEnabled) {
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        sharedPreferences.edit()
                .putBoolean(KEY_CACHE_REQUESTS, cacheRequestsEnabled)
                .apply();
    }
}
