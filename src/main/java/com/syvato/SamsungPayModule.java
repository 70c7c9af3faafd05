/*
 * Exposes Samsung Pay operations to JavaScript as promise-based React Native methods. Each
 * exported method fetches the shared SamsungPayHelper for the current React context and forwards
 * the promise to it. The helper builds the request bundle or object and calls the matching SDK
 * manager with a listener that wraps that promise. The listeners turn SDK callbacks into
 * JavaScript values: card maps, a status integer or wallet ids. Status, card-list and wallet
 * failures resolve with 0 or null, while add-card and payment failures reject with the error code
 * as a string. The helper is a static singleton holding the context, activity and three SDK
 * objects, and it is rebuilt when the context or activity changes.
 */
package com.syvato;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.ArrayList;
import java.util.List;

public class SamsungPayModule extends ReactContextBaseJavaModule {

    public SamsungPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native registers the module under this string, so JavaScript looks it up by
        // exactly this name and renaming it breaks every caller.
        return "SamsungPayModule";
    }

    /**
     * Settles a card-list request, resolving an array with one map per card and keeping the SDK's
     * order; an empty list resolves an empty array rather than null.
     */
    private static class GetCardsListener implements GetCardListener {

        private final Promise promise;

        GetCardsListener(final Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(final List<Card> list) {
            WritableArray cards = Arguments.createArray();

            for (Card card : list) {
                WritableMap cardMap = Arguments.createMap();
                cardMap.putString("cardId", card.getCardId());
                cardMap.putString("cardStatus", card.getCardStatus());
                cards.pushMap(cardMap);
            }

            promise.resolve(cards);
        }

        @Override
        public void onFail(final int errorCode, final Bundle bundle) {
            // A failure resolves null instead of rejecting, and the error code and bundle are
            // dropped, so JavaScript has to treat null as the failure case.
            promise.resolve(null);
        }
    }

    /**
     * Backs the status query: the SDK status integer is resolved unchanged, and a failure resolves
     * 0 without passing the error code on.
     */
    private static class PayStatusListener implements StatusListener {

        private final Promise promise;

        PayStatusListener(final Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(final int status, final Bundle bundle) {
            promise.resolve(status);
        }

        @Override
        public void onFail(final int errorCode, final Bundle bundle) {
            promise.resolve(0);
        }
    }

    /**
     * Resolves success the same way as PayStatusListener, but failure rejects with the SDK error
     * code as the rejection code, so error 7 arrives in JavaScript as code "7".
     */
    private static class PaymentStatusListener implements StatusListener {

        private final Promise promise;

        PaymentStatusListener(final Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(final int status, final Bundle bundle) {
            promise.resolve(status);
        }

        @Override
        public void onFail(final int errorCode, final Bundle bundle) {
            promise.reject(String.valueOf(errorCode), "Failed to start payment.");
        }
    }

    /**
     * Turns the wallet-info result bundle into a map with the three keys requested in
     * getWalletInfo; a key absent from the bundle is stored as null, because Bundle.getString
     * returns null for a missing key.
     */
    private static class WalletInfoListener implements StatusListener {
        private final Promise promise;

        WalletInfoListener(final Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(final int status, final Bundle bundle) {
            WritableMap info = Arguments.createMap();
            info.putString("deviceId", bundle.getString("deviceId"));
            info.putString("walletUserId", bundle.getString("walletUserId"));
            info.putString("walletDMId", bundle.getString("walletDMId"));
            promise.resolve(info);
        }

        @Override
        public void onFail(final int errorCode, final Bundle bundle) {
            promise.resolve(null);
        }
    }

    /**
     * Shares its simple name with the SDK interface it implements, which is why the interface is
     * written fully qualified. Success resolves the added card's id and status, and failure
     * rejects with the error code.
     */
    private static class AddCardListener implements com.samsung.android.sdk.samsungpay.v2.card.AddCardListener {

        private final Promise promise;

        AddCardListener(final Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(final int status, final Card card) {
            WritableMap result = Arguments.createMap();
            result.putString("cardId", card.getCardId());
            result.putString("cardStatus", card.getCardStatus());
            promise.resolve(result);
        }

        @Override
        public void onFail(final int errorCode, final Bundle bundle) {
            promise.reject(String.valueOf(errorCode), "Failed to add card");
        }

        @Override
        public void onProgress(final int currentCount, final int totalCount, final Bundle bundle) {
        }
    }

    @ReactMethod
    public void getSamsungPayStatus(final Promise promise) {
        // getInstance runs on every request, so after a reload or a new activity the call already
        // uses freshly built SDK objects.
        SamsungPayHelper.getInstance(getReactApplicationContext()).getSamsungPayStatus(promise);
    }

    @ReactMethod
    public void getCards(final Promise promise) {
        SamsungPayHelper.getInstance(getReactApplicationContext()).getCards(promise);
    }

    @ReactMethod
    public void getWalletInfo(final Promise promise) {
        SamsungPayHelper.getInstance(getReactApplicationContext()).getWalletInfo(promise);
    }

    @ReactMethod
    public void addCard(
            final String cardType, final String tokenizationProvider, final String provisionPayload, final Promise promise) {
        // The three strings are passed through unchanged; the helper places provisionPayload
        // inside the AddCardInfo bundle.
        SamsungPayHelper.getInstance(getReactApplicationContext()).addCard(
            cardType, tokenizationProvider, provisionPayload, promise);
    }

    @ReactMethod
    public void startSimplePay(final String cardId, final Promise promise) {
        SamsungPayHelper.getInstance(getReactApplicationContext()).startSimplePay(cardId, promise);
    }

    /**
     * Holds the SDK objects that all requests share. getInstance sets context, activity,
     * samsungPay, cardManager and paymentManager together, so they always come from the same
     * build.
     */
    static class SamsungPayHelper {
        private ReactApplicationContext context = null;
        private Activity activity = null;
        private SamsungPay samsungPay = null;
        private CardManager cardManager = null;
        private PaymentManager paymentManager = null;
        /**
         * The static field holds the current helper; getInstance replaces it whenever the context
         * or activity no longer matches.
         */
        static SamsungPayHelper INSTANCE;

        private SamsungPayHelper() {}

        /**
         * The first call builds the helper, and a call with another context or current activity
         * (a reload or a recreated activity) builds it again; other calls reuse it.
         */
        public static SamsungPayHelper getInstance(final ReactApplicationContext context) {
            // The checks use reference identity. A reloaded bridge brings a new context object and
            // forces a rebuild, while two calls that both see a null current activity reuse the
            // helper.
            if (INSTANCE == null || INSTANCE.context != context || INSTANCE.activity != context.getCurrentActivity()) {
                INSTANCE = new SamsungPayHelper();
                INSTANCE.activity = context.getCurrentActivity();
                // The partner info carries the issuer name from resources and the APP2APP service
                // type, and the same instance is handed to all three SDK objects.
                final Bundle partnerInfoMap = new Bundle();
                partnerInfoMap.putString("issuerName", context.getString(R.string.samsungPayIssuerName));
                partnerInfoMap.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
                PartnerInfo partnerInfo = new PartnerInfo(context.getString(R.string.samsungPayServiceId), partnerInfoMap);

                INSTANCE.setContext(context);
                // SamsungPay and PaymentManager get the application context, unlike CardManager.
                INSTANCE.setSamsungPay(new SamsungPay(context, partnerInfo));
                // CardManager is bound to the activity that is current when the helper is built.
                INSTANCE.setCardManager(new CardManager(INSTANCE.activity, partnerInfo));
                INSTANCE.setPaymentManager(new PaymentManager(context, partnerInfo));
            }
            return INSTANCE;
        }

        public SamsungPay getSamsungPay() {
            return samsungPay;
        }

        public void setSamsungPay(final SamsungPay samsungPay) {
            this.samsungPay = samsungPay;
        }

        public CardManager getCardManager() {
            return cardManager;
        }

        public void setCardManager(final CardManager cardManager) {
            this.cardManager = cardManager;
        }

        public void getSamsungPayStatus(final Promise promise) {
            getSamsungPay().getSamsungPayStatus(new PayStatusListener(promise));
        }

        public ReactApplicationContext getContext() {
            return context;
        }

        public void setContext(final ReactApplicationContext context) {
            this.context = context;
        }

        public PaymentManager getPaymentManager() {
            return paymentManager;
        }

        public void setPaymentManager(final PaymentManager paymentManager) {
            this.paymentManager = paymentManager;
        }

        /**
         * Card listing passes the same issuer-name resource that was used in the partner info,
         * through the request bundle.
         */
        public void getCards(final Promise promise) {
            Bundle bundle = new Bundle();
            bundle.putString("issuerName", getContext().getString(R.string.samsungPayIssuerName));
            getCardManager().getAllCards(bundle, new GetCardsListener(promise));
        }

        public void getWalletInfo(final Promise promise) {
            // These keys must match those read in WalletInfoListener.onSuccess; a key requested
            // here but not copied there never reaches JavaScript.
            ArrayList<String> walletInfoKeys = new ArrayList<>();
            walletInfoKeys.add("walletUserId");
            walletInfoKeys.add("walletDMId");
            walletInfoKeys.add("deviceId");
            getSamsungPay().getWalletInfo(walletInfoKeys, new WalletInfoListener(promise));
        }

        public void addCard(
                final String cardType, final String tokenizationProvider, final String provisionPayload, final Promise promise) {
            Bundle addInfoBundle = new Bundle();
            addInfoBundle.putString("provisionPayload", provisionPayload);
            // Card type and tokenization provider go into AddCardInfo as given, and the payload
            // travels in the bundle under "provisionPayload".
            AddCardInfo addCardInfo = new AddCardInfo(cardType, tokenizationProvider, addInfoBundle);
            getCardManager().addCard(addCardInfo, new AddCardListener(promise));
        }

        public void startSimplePay(final String cardId, final Promise promise) {
            // The card metadata sets operation type "payment", the issuer name from resources and
            // transaction type 2.
            Bundle metaBundle = new Bundle();
            metaBundle.putString("payOperationType", "payment");
            metaBundle.putString("issuerName", getContext().getString(R.string.samsungPayIssuerName));
            metaBundle.putInt("transactionType", 2);
            CardInfo cardInfo = new CardInfo.Builder()
                .setCardId(cardId)
                .setCardMetaData(metaBundle)
                .build();

            // The result comes through PaymentStatusListener, so a failure to start rejects the
            // promise rather than resolving a value.
            getPaymentManager().startSimplePay(cardInfo, new PaymentStatusListener(promise));
        }
    }
}
