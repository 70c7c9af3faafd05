/*
 * Connects React Native calls to the Google Play services TapAndPay client, with results returned
 * through bridge promises. It covers push-provisioning payment cards, finding or creating the
 * active wallet, and reading token lists, token status and a stable device id. Most methods settle
 * their promise inside a task completion listener. Tokenization and wallet creation finish in
 * another activity, so their promises are held in static fields until handleRequestResult receives
 * the matching request code. Wallet lookup also keeps the activity in a static field, so the rerun
 * after wallet creation can reuse it. A few methods instead launch wallet app packages or ask NFC
 * card emulation which payment service is the default.
 */
package com.syvato;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.TapAndPayStatusCodes;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfterpayCardHelper extends ReactContextBaseJavaModule {

    /**
     * Promise from the latest startTokenization call, settled later by handleRequestResult; a
     * newer call replaces it, so only the latest caller is settled.
     */
    private static Promise tokenizationHandlerPromise;
    /**
     * Promise from the latest getActiveWalletId call, shared by handleGetActiveWalletId and the
     * wallet-creation branch of handleRequestResult.
     */
    private static Promise activeWalletIdPromise;

    /**
     * Request codes passed with pushTokenize and createWallet; handleRequestResult uses them to
     * tell the two flows apart, so they must stay distinct.
     */
    public static final int REQUEST_CODE_PUSH_TOKENIZE = 33;
    public static final int REQUEST_CODE_CREATE_WALLET = 8;

    /**
     * Activity captured by getActiveWalletId so the static lookup and its rerun can build a client
     * and launch wallet creation without a module instance.
     */
    private static Activity currentActivity;

    /**
     * Key under which getConstants exposes Toast.LENGTH_LONG to JS; the E_ strings below are the
     * error codes passed as the first argument of promise.reject, for JS callers to branch on.
     */
    private static final String DURATION_LONG_KEY = "LONG";
    private static final String E_FAILED_GET_STABLE_HARDWARE_ID = "E_FAILED_GET_STABLE_HARDWARE_ID";
    private static final String E_TOKENIZE_FAILURE = "E_TOKENIZE_FAILURE";
    private static final String E_OPC_ENCODE_FAILURE = "E_OPC_ENCODE_FAILURE";
    private static final String E_UNSUPPORTED_CARD_NETWORK = "E_UNSUPPORTED_CARD_NETWORK";
    private static final String E_UNSUPPORTED_TOKEN_PROVIDER = "E_UNSUPPORTED_TOKEN_PROVIDER";
    private static final String E_NO_WALLET = "E_NO_WALLET";
    private static final String E_FAILED_VIEW_TOKEN = "E_FAILED_VIEW_TOKEN";
    private static final String E_FAILED_GET_TOKEN_STATUS = "E_FAILED_GET_TOKEN_STATUS";
    private static final String E_FAILED_LIST_TOKENS = "E_FAILED_LIST_TOKENS";
    private static final String E_FAILED_GET_DEFAULT_PAYMENT_METHOD = "E_FAILED_GET_DEFAULT_PAYMENT_METHOD";

    AfterpayCardHelper(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AfterpayCardHelper";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * Maps a provider name to the TapAndPay constant, ignoring case, so "token_provider_visa"
     * gives TOKEN_PROVIDER_VISA; any other name gives -1, which startTokenization treats as
     * unsupported.
     */
    private static int getTokenServiceProvider(String tokenServiceProvider) {
        if (tokenServiceProvider.equalsIgnoreCase("TOKEN_PROVIDER_MASTERCARD")) {
            return TapAndPay.TOKEN_PROVIDER_MASTERCARD;
        }
        if (tokenServiceProvider.equalsIgnoreCase("TOKEN_PROVIDER_VISA")) {
            return TapAndPay.TOKEN_PROVIDER_VISA;
        }
        return -1;
    }

    /**
     * Receives activity results for the two request codes and settles the stored promise; it only
     * takes effect if the hosting activity forwards its results here, and other request codes are
     * ignored.
     */
    public static void handleRequestResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PUSH_TOKENIZE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the issuer token id is read from the result intent extra and resolves
                // the tokenization promise.
                String issuerTokenId = data.getStringExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID);
                if (tokenizationHandlerPromise != null) {
                    tokenizationHandlerPromise.resolve(issuerTokenId);
                }
            } else {
                // RESULT_CANCELED is reported as a user cancel; every other non-OK code is
                // reported as a generic tokenization failure.
                String errorMessage = (resultCode == Activity.RESULT_CANCELED) ? "User Cancelled" : "Tokenization Failed";
                if (tokenizationHandlerPromise != null) {
                    tokenizationHandlerPromise.reject(E_TOKENIZE_FAILURE, errorMessage);
                }
            }
        } else if (requestCode == REQUEST_CODE_CREATE_WALLET) {
            // A created wallet is confirmed by querying again, so the promise resolves with the
            // actual wallet id; with no stored promise nothing is settled.
            if (resultCode == Activity.RESULT_OK && activeWalletIdPromise != null) {
                handleGetActiveWalletId();
            } else {
                String errorMessage = (resultCode == Activity.RESULT_CANCELED) ? "User Cancelled" : "No Active wallet found or created";
                if (activeWalletIdPromise != null) {
                    activeWalletIdPromise.reject(E_NO_WALLET, errorMessage);
                }
            }
        }
    }

    /**
     * No-op bridge methods; the module keeps no listener state, so these calls have no effect.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void startTokenization(
            String fullName,
            String address1,
            String address2,
            String locality,
            String administrativeArea,
            String postalCode,
            String countryCode,
            String phoneNumber,
            String opaquePaymentCard,
            String localDisplayName,
            String localLastDigits,
            String network,
            String tokenServiceProviderString,
            Promise promise) {

        // Stored before any validation, so the early rejections below and the later activity
        // result all settle the same promise.
        tokenizationHandlerPromise = promise;

        UserAddress userAddress = UserAddress.newBuilder()
                .setName(fullName)
                .setAddress1(address1)
                .setAddress2(address2)
                .setLocality(locality)
                .setAdministrativeArea(administrativeArea)
                .setPostalCode(postalCode)
                .setCountryCode(countryCode)
                .setPhoneNumber(phoneNumber)
                .build();

        byte[] opc;
        try {
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            opc = opaquePaymentCard.getBytes();
        } catch (Exception e) {
            // An encoding failure rejects with E_OPC_ENCODE_FAILURE and returns before the request
            // is built.
            tokenizationHandlerPromise.reject(E_OPC_ENCODE_FAILURE, e);
            return;
        }

        int cardNetwork;
        // Substring match on the uppercased name, so "Debit Mastercard" maps to the Mastercard
        // network; Mastercard is tested first, so a name containing both words maps to Mastercard.
        if (network.toUpperCase().contains("MASTERCARD")) {
            cardNetwork = TapAndPay.CARD_NETWORK_MASTERCARD;
        } else if (network.toUpperCase().contains("VISA")) {
            cardNetwork = TapAndPay.CARD_NETWORK_VISA;
        } else {
            tokenizationHandlerPromise.reject(E_UNSUPPORTED_CARD_NETWORK, "Unsupported Card Network: " + network);
            return;
        }

        int tokenServiceProvider = getTokenServiceProvider(tokenServiceProviderString);
        if (tokenServiceProvider == -1) {
            tokenizationHandlerPromise.reject(E_UNSUPPORTED_TOKEN_PROVIDER, "Unsupported Token Provider: " + tokenServiceProviderString);
            return;
        }

        try {
            PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                    .setOpaquePaymentCard(opc)
                    .setNetwork(cardNetwork)
                    .setTokenServiceProvider(tokenServiceProvider)
                    .setDisplayName(localDisplayName)
                    .setLastDigits(localLastDigits)
                    .setUserAddress(userAddress)
                    .build();

            // pushTokenize starts the provisioning UI and the outcome arrives later through
            // handleRequestResult with REQUEST_CODE_PUSH_TOKENIZE, while exceptions thrown while
            // building or starting the request reject at once.
            TapAndPay.getClient(getCurrentActivity()).pushTokenize(getCurrentActivity(), request, REQUEST_CODE_PUSH_TOKENIZE);
        } catch (Exception e) {
            tokenizationHandlerPromise.reject(E_TOKENIZE_FAILURE, e);
        }
    }

    @ReactMethod
    public void getActiveWalletId(Promise promise) {
        // Both are stored statically before the lookup so handleGetActiveWalletId, including its
        // rerun after wallet creation, uses this promise and activity.
        activeWalletIdPromise = promise;
        currentActivity = getCurrentActivity();
        handleGetActiveWalletId();
    }

    /**
     * Asks the client for the active wallet id and resolves with it on success; when the status
     * says no wallet exists it starts wallet creation instead of settling, leaving the promise
     * open until handleRequestResult reruns this method or rejects.
     */
    static void handleGetActiveWalletId() {
        TapAndPayClient tapAndPayClient = TapAndPay.getClient(currentActivity);
        tapAndPayClient.getActiveWalletId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String walletId = task.getResult();
                    activeWalletIdPromise.resolve(walletId);
                } else {
                    // The status code is read from the task's exception as an ApiException; any
                    // status other than no active wallet rejects with E_NO_WALLET.
                    int statusCode = ((ApiException) task.getException()).getStatusCode();
                    if (statusCode == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) {
                        // The creation result returns to handleRequestResult with
                        // REQUEST_CODE_CREATE_WALLET, which reruns this lookup on RESULT_OK.
                        tapAndPayClient.createWallet(currentActivity, REQUEST_CODE_CREATE_WALLET);
                    } else {
                        activeWalletIdPromise.reject(E_NO_WALLET, "No Active wallet found or created");
                    }
                }
            }
        });
    }

    @ReactMethod
    public void getStableHardwareId(Promise promise) {
        try {
            // Resolves with the id from the completed task; a failed task and an exception thrown
            // while starting the call both reject with the same code and message.
            TapAndPay.getClient(getCurrentActivity()).getStableHardwareId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        promise.resolve(task.getResult());
                    } else {
                        promise.reject(E_FAILED_GET_STABLE_HARDWARE_ID, "Failed to get Stable Hardware ID");
                    }
                }
            });
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_STABLE_HARDWARE_ID, "Failed to get Stable Hardware ID");
        }
    }

    @ReactMethod
    public void showBuyWithGooglePay() {
        // Opens this package's launcher intent; when the package has none, falls back to an
        // explicit TapAndPay settings activity inside the Play services package.
        final String googleWalletPackage = "com.google.android.apps.walletnfcrel";
        Intent launchIntent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(googleWalletPackage);
        if (launchIntent == null) {
            launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName("com.google.android.gms",
                    "com.google.android.gms.tapandpay.settings.TapAndPaySettingsActivity"));
        }
        getCurrentActivity().startActivity(launchIntent);
    }

    @ReactMethod
    public void showBuyWithSamsungPay() {
        final String samsungPayPackage = "com.samsung.android.spay";
        // Unlike the method above there is no fallback: if the package has no launcher intent,
        // nothing is opened.
        Intent launchIntent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(samsungPayPackage);
        if (launchIntent != null) {
            getCurrentActivity().startActivity(launchIntent);
        }
    }

    @ReactMethod
    public void listTokens(Promise promise) {
        try {
            TapAndPay.getClient(getCurrentActivity())
                    .listTokens()
                    .addOnCompleteListener(new OnCompleteListener<List<TokenInfo>>() {
                        @Override
                        public void onComplete(@NonNull Task<List<TokenInfo>> task) {
                            // Created before the result is checked, so a failed task resolves with
                            // an empty array instead of rejecting; only exceptions thrown while
                            // starting the call reject.
                            WritableArray tokensArray = Arguments.createArray();
                            if (task.isSuccessful()) {
                                List<TokenInfo> tokens = task.getResult();
                                for (TokenInfo token : tokens) {
                                    WritableMap tokenInfo = Arguments.createMap();
                                    // Each token becomes a map of its issuer token id and its
                                    // numeric TapAndPay token state.
                                    tokenInfo.putString("tokenId", token.getIssuerTokenId());
                                    tokenInfo.putInt("tokenStatus", token.getTokenState());
                                    tokensArray.pushMap(tokenInfo);
                                }
                            }
                            promise.resolve(tokensArray);
                        }
                    });
        } catch (Exception e) {
            promise.reject(E_FAILED_LIST_TOKENS, "Failed to list the tokens: " + e.getMessage());
        }
    }

    @ReactMethod
    public void viewToken(String tokenServiceProviderString, String issuerTokenId, Promise promise) {
        try {
            TapAndPay.getClient(getCurrentActivity())
                    .viewToken(new ViewTokenRequest.Builder()
                            .setTokenServiceProvider(getTokenServiceProvider(tokenServiceProviderString))
                            .setIssuerTokenId(issuerTokenId)
                            .build()).addOnCompleteListener(new OnCompleteListener<PendingIntent>() {
                        @Override
                        public void onComplete(@NonNull Task<PendingIntent> task) {
                            if (task.isSuccessful()) {
                                try {
                                    // Sending the returned PendingIntent opens the token view; the
                                    // promise resolves true once it is sent and rejects if the
                                    // intent was cancelled.
                                    task.getResult().send();
                                    promise.resolve(true);
                                } catch (PendingIntent.CanceledException e) {
                                    promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: " + e.getMessage());
                                }
                            } else {
                                promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: task failed");
                            }
                        }
                    });
        } catch (Exception e) {
            promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getTokenStatus(String tokenServiceProviderString, String issuerTokenId, Promise promise) {
        try {
            TapAndPay.getClient(getCurrentActivity())
                    .getTokenStatus(getTokenServiceProvider(tokenServiceProviderString), issuerTokenId)
                    .addOnCompleteListener(new OnCompleteListener<TokenStatus>() {
                        @Override
                        public void onComplete(@NonNull Task<TokenStatus> task) {
                            // Resolves true when the status lookup succeeds and false when it
                            // fails; only exceptions thrown while starting the call reject.
                            if (task.isSuccessful()) {
                                task.getResult().getTokenState();
                                task.getResult().isSelected();
                                promise.resolve(true);
                            } else {
                                promise.resolve(false);
                            }
                        }
                    });
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_TOKEN_STATUS, "Failed to get token status: " + e.getMessage());
        }
    }

    @ReactMethod
    public void isCardInWalletInactive(String tokenServiceProviderString, String issuerTokenId, Promise promise) {
        try {
            TapAndPay.getClient(getCurrentActivity())
                    .getTokenStatus(getTokenServiceProvider(tokenServiceProviderString), issuerTokenId)
                    .addOnCompleteListener(new OnCompleteListener<TokenStatus>() {
                        @Override
                        public void onComplete(@NonNull Task<TokenStatus> task) {
                            if (task.isSuccessful()) {
                                int tokenState = task.getResult().getTokenState();
                                task.getResult().isSelected();
                                // Any state other than TOKEN_STATE_ACTIVE counts as inactive, so a
                                // suspended token resolves true; a failed lookup resolves false.
                                promise.resolve(tokenState != TapAndPay.TOKEN_STATE_ACTIVE);
                            } else {
                                promise.resolve(false);
                            }
                        }
                    });
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_TOKEN_STATUS, "Failed to get token status: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getDefaultNFCPaymentMethod(Promise promise) {
        try{
            // Checks the first service before the second and resolves with the label of the first
            // one that is the default payment service; if neither is, resolves null, and any
            // exception during the checks rejects.
            if (isDefaultWallet("com.samsung.android.spayfw", "com.samsung.android.spayfw.core.hce.SPayHCEService")) {
                promise.resolve("SamsungPay");
                return;
            } else if (isDefaultWallet("com.google.android.apps.walletnfcrel", "com.google.android.gms.tapandpay.hce.service.TpHceService")) {
                promise.resolve("GooglePay");
                return;
            }
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_DEFAULT_PAYMENT_METHOD,e.getMessage());
            return;
        }
        promise.resolve(null);
    }

    private boolean isDefaultWallet(String packageName, String className) {
        // Asks NFC card emulation, through the device's default NFC adapter, whether the given
        // service component is the default handler for the payment category.
        NfcManager nfcManager = (NfcManager) getReactApplicationContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        CardEmulation emulation = CardEmulation.getInstance(nfcAdapter);
        ComponentName targetService = new ComponentName(packageName, className);
        return emulation.isDefaultServiceForCategory(targetService, CardEmulation.CATEGORY_PAYMENT);
    }
}
