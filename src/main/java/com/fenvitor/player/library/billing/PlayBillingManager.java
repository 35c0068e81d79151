/*
 * Wraps the Play Billing client as a shared singleton that connects on creation, then queries
 * product details for a subscription and a one-off time purchase, and loads the purchases the user
 * already owns. Product details go into two replay subjects that keep only the latest value, so
 * later subscribers receive it at once. Owned and new purchases both pass through
 * onPurchasesUpdated into handlePurchase, which stores them by product id in purchaseMap.
 * isPremiumUser and getPurchaseDetails read that map, so they reflect ownership only after a query
 * or purchase callback has run. initialize must be called with an Activity before getInstance
 * returns anything but null, and purchase flows launch against that Activity.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Implementation of PlayBillingManager plus logic needed for interaction with Google API's
 */
public class PlayBillingManager implements PurchasesUpdatedListener {

    private static final String TAG = PlayBillingManager.class.getSimpleName();

    private static final String KEY_LAST_STATE = "key_last_state";

    /**
     * Sentinel held in mBillingClientResponseCode until the first setup callback replaces it with
     * a real response code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Latest purchase per product id; a later purchase with the same id overwrites the earlier
     * one. The entry under the premium id is what makes isPremiumUser return true.
     */
    private Map<String, Purchase> purchaseMap = new HashMap<>();
    /**
     * Reassigned on each getSubscriptionDetails call; handlePurchase compares purchase ids against
     * it, so no purchase matches until that query has been issued.
     */
    private String subscriptionSku;
    /**
     * Reassigned on each getBuyTimeDetails call; initBuyTimeFlow launches with this id and
     * handlePurchase matches consumable purchases against it.
     */
    private String buyTimeSku;
    /**
     * Stream to resume once a time purchase is handled; set by initBuyTimeFlow and kept until the
     * next call.
     */
    private Stream buyTimeStream = null;
    /**
     * Placeholder returned by getBuyTimePrice until a successful buy-time details query stores the
     * store's formatted price.
     */
    private String buyTimePrice = "???";
    private BillingClient billingClient;

    // Google play billing flags
    private boolean mIsServiceConnected;
    // we have a valid response code only after BillingClient.startConnection finishes
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Replaced by every initialize call, each bringing its own billing client and connection.
     */
    private static PlayBillingManager instance;
    private Activity activity;
    private SharedPreferences preferences;
    /**
     * Size-one replay subject: each new subscriber immediately gets the most recent subscription
     * details, if any have arrived.
     */
    private Subject<SkuDetails, SkuDetails> skuDetailsSubject;
    private Subject<SkuDetails, SkuDetails> buyTimeSkuDetailsSubject;


    /**
     * The client is built with this object as its purchase listener, so results of any launched
     * flow arrive in onPurchasesUpdated.
     */
    private PlayBillingManager(Activity activity) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();
        this.preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        skuDetailsSubject = ReplaySubject.createWithSize(1);
        buyTimeSkuDetailsSubject = ReplaySubject.createWithSize(1);

        PlayBillingManager manager = this;
        // The detail and purchase queries run only after setup reports OK; until then both
        // subjects are empty and subscribers simply wait.
        startServiceConnection(() -> {
            Log.d(TAG, "Setup successful. Querying inventory.");
            // get SKU details from google API
            manager.getSubscriptionDetails();
            manager.getBuyTimeDetails();
            // get already purchased items
            manager.queryPurchases();
        });
    }


    public static void initialize(Activity activity) {
        instance = new PlayBillingManager(activity);
    }

    /**
     * Returns null until initialize has been called.
     */
    public static PlayBillingManager getInstance() {
        return instance;
    }


    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int resultCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
        // Only OK results change stored state; cancel and error results are tracked in analytics,
        // and any other code is just logged.
        if (resultCode == BillingClient.BillingResponse.OK) {
            // paywall ok - set premium true
            if (null != purchases && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // An OK result with a null or empty list clears the profile's payment data;
                // onQueryPurchasesFinished also routes here, so a purchase query that finds
                // nothing owned resets it.
                ProfileManager.getInstance().updateProfilePayment(null, null);
            }

        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            // paywall canceled
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_CANCELED);
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (resultCode == BillingClient.BillingResponse.ERROR) {
            // investigate issue
            Log.w(TAG, "onPurchasesUpdated() got error processing request");
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_FAILED);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Handling a valid purchase
     */
    private void handlePurchase(final Purchase purchase) {

        // put all purchases by sku
        purchaseMap.put(purchase.getSku(), purchase);

        // The put above runs first, so isPremiumUser already sees this purchase when its id equals
        // the configured premium id.
        if (purchase.getSku().equals(subscriptionSku)) {
            // tracking and status of premium subscription
            if (isPremiumUser()) {
                GeneralActionBus.getInstance().post("purchase_premium");

                // Uses the replayed subscription details; this call also issues a fresh details
                // query. The expiration is the purchase time plus the parsed period's milliseconds
                // field.
                getSubscriptionDetails().subscribe(skuDetails -> {
                    // save profile data into for purchase info
                    try {
                        Period period = ISOPeriodFormat.standard().parsePeriod(skuDetails.getSubscriptionPeriod());
                        Date expiration = new Date(purchase.getPurchaseTime() + period.getMillis());
                        ProfileManager.getInstance().updateProfilePayment(purchase.getOrderId(), expiration);

                    } catch (Exception e) {
                        // If the period cannot be parsed or applied, the recorded expiration is
                        // set a fixed offset before the purchase time, so it lies in the past.
                        e.printStackTrace();
                        // remove sub
                        ProfileManager.getInstance().updateProfilePayment(purchase.getOrderId(), new Date(purchase.getPurchaseTime() - 1702967296L));
                    }
                }, e -> e.printStackTrace());
            }
        } else if (purchase.getSku().equals(buyTimeSku)) {
            // A time purchase is consumable: it grants time, resumes the saved stream, then is
            // consumed so the same product can be bought again. The consume result is only logged.
            RestrictionsManager.getInstance().addBuyTime();
            // play current stream if present
            if (buyTimeStream != null)
                PlayerManager.getInstance().play(buyTimeStream);

            // consume the purchase
            billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String outToken) {
                    Log.d(TAG, "onConsumeResponse " + responseCode + " " + outToken);
                }
            });
        }
    }

    /**
     * Clear the activity reference
     */
    public void clean() {
        // The billing client and its listener stay in place; only the Activity that purchase flows
        // launch against is released.
        activity = null;
    }


    /**
     * Start a connection to Google Play; the given action runs when the setup completes successfully.
     *
     * @param executeOnSuccess the action to run on successful connection
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // The runnable runs only when setup reports OK; on any other code it is dropped and only
        // the code is recorded. A later disconnect clears mIsServiceConnected, so the next
        // executeServiceRequest reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Assigned after the success action runs, so that action still sees the previous
                // code.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }


    /**
     * Retrieve price for premium
     * @return Observable<SkuDetails>
     */
    public Observable<SkuDetails> getSubscriptionDetails() {
        List<String> skuList = new ArrayList<>();
        // Re-reads the premium id on every call, which keeps subscriptionSku current for
        // handlePurchase.
        subscriptionSku = ApplicationManager.getInstance().getApplication().getPremiumPackageId();
        skuList.add(subscriptionSku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();
        // Results arrive asynchronously and feed the subject; the observable returned below emits
        // whatever the subject holds or later receives, including values from earlier queries.
        billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
            Log.d(TAG, "subscription sku details queried responseCode=" + responseCode);
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsSubject.onNext(skuDetails);
                }
            } else {
                Log.e(TAG, "failed to get subscriptions SKU list.");
            }
        });

        // Observers receive the details on the Android main thread.
        return skuDetailsSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * get buy time  item from google play
     * @return Observable<SkuDetails>
     */
    public Observable<SkuDetails> getBuyTimeDetails() {
        List<String> skuList = new ArrayList<>();
        buyTimeSku = ApplicationManager.getInstance().getApplication().getBuyTimePackageId();
        skuList.add(buyTimeSku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build();
        Log.d(TAG, "buyTime sku searchg for " + buyTimeSku);
        billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
            Log.d(TAG, "buytime sku details queried responseCode=" + responseCode);
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d(TAG, "found buytime SKU " + skuDetails.getSku());
                    buyTimeSkuDetailsSubject.onNext(skuDetails);
                    // Only one id is requested, but if several results came back the last one's
                    // price would be kept.
                    buyTimePrice = skuDetails.getPrice();
                }
            } else {
                Log.e(TAG, "failed to get buytime SKU list.");
            }
        });

        return buyTimeSkuDetailsSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Null until a purchase with the premium id has been handled.
     */
    public Purchase getPurchaseDetails() {
        return purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId());
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     *
     * @param result result of querying all purchases for inApp items, the result is not null
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        Log.d(TAG, "onQueryPurchasesFinished");

        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        Log.d(TAG, "Query inventory was successful.");

        // Reuses the live purchase path: each owned purchase is handled again, and an empty list
        // clears the profile payment data.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }


    public void queryPurchases() {
        Log.d(TAG, "queryPurchases");

        PlayBillingManager manager = this;
        // Runs now if connected, otherwise after a reconnect; the client's purchase queries return
        // their results directly, which the elapsed-time logs measure.
        executeServiceRequest(() -> {
            long time = System.currentTimeMillis();
            // inApp purchases
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            // subscription purchases
            if (areSubscriptionsSupported()) {
                Purchase.PurchasesResult resultSubscription = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if (resultSubscription.getResponseCode() == BillingClient.BillingResponse.OK) {
                    // Merges subscriptions into the in-app result's list so one call handles both;
                    // the in-app response code alone decides whether onQueryPurchasesFinished
                    // processes anything.
                    result.getPurchasesList().addAll(resultSubscription.getPurchasesList());
                    Log.i(TAG, "Querying subscriptions result code: " + resultSubscription.getResponseCode()
                            + " res: " + resultSubscription.getPurchasesList().size());
                } else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases "
                            + resultSubscription.getResponseCode());
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
            }

            manager.onQueryPurchasesFinished(result);
        });
    }


    /**
     * Since we do not support subscription adjustments, checking for
     * {@link BillingClient.FeatureType#SUBSCRIPTIONS} is enough.
     *
     * @return whether subscriptions feature is supported
     */
    public boolean areSubscriptionsSupported() {
        // Any non-OK answer, whatever its cause, is reported as unsupported.
        final int result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + result);
        }
        return result == BillingClient.BillingResponse.OK;
    }


    public void initSubscriptionFlow() {
        initiatePurchaseFlow(ApplicationManager.getInstance().getApplication().getPremiumPackageId(), BillingClient.SkuType.SUBS);
    }

    /**
     * The stream is saved before launching so handlePurchase can resume it; buyTimeSku comes from
     * the last getBuyTimeDetails call.
     */
    public void initBuyTimeFlow(Stream lastPlayedStream) {
        Log.d(TAG, "initBuyTimeFlow " + buyTimeSku);
        buyTimeStream = lastPlayedStream;
        initiatePurchaseFlow(buyTimeSku, BillingClient.SkuType.INAPP);
    }

    /**
     * Passes null old ids, so this starts a plain purchase rather than a replacement.
     */
    public void initiatePurchaseFlow(final String skuId, final @BillingClient.SkuType String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String skuId,
                                     final ArrayList<String> oldSkus,
                                     final @BillingClient.SkuType String billingType) {
        // Wrapped in a runnable so executeServiceRequest can defer it until a reconnect succeeds;
        // if that setup fails, the flow is never launched.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Executes a runnable from parameters or starts a new connections if already disconnected
     */
    private void executeServiceRequest(Runnable mRunnable) {
        // The flag is set only by the setup and disconnect callbacks in startServiceConnection.
        if (mIsServiceConnected) {
            mRunnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(mRunnable);
        }
    }

    /**
     * With no configured premium id every user counts as premium; otherwise premium means
     * purchaseMap holds a purchase under that id.
     */
    public boolean isPremiumUser() {
        if (ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null) {
            if (ApplicationManager.getInstance().getApplication().getPremiumPackageId() == null) {
                return true;
            }

            Purchase purchase = purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId());
            return purchase != null;
        }

        // if we can not detect what package user have, we consider him premium to be AD free, tough luck
        return true;
    }

    /**
     * Unlike isPremiumUser, returns false when no premium id is configured; for example a null
     * premium id gives isPremiumUser true but isAdsFree false.
     */
    public boolean isAdsFree() {
        return isPremiumUser() && ApplicationManager.getInstance() != null &&
                ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;
    }

    /**
     * Returns the placeholder until a buy-time details query succeeds.
     */
    public String getBuyTimePrice() {
        return buyTimePrice;
    }
}
