/*
 * Bridges a React Native app to two support SDKs: the Smooch messaging client and the classic
 * Zendesk Support client. JavaScript calls the @ReactMethod methods. Most of them resolve their
 * Promise as soon as the SDK call has been started. The help-center and ticket queries resolve
 * only from the SDK callback, with the data turned into bridge maps and arrays. The classic
 * methods share the Zendesk.INSTANCE and Support.INSTANCE singletons, so initializeClassic or
 * initializeJWTClassic must run before an identity is set, and an identity must be set before
 * screens or queries are used; the messaging side likewise expects initialize before
 * initializeJWT, showChat and logout.
 */
package com.syvato;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import io.smooch.core.InitializationStatus;
import io.smooch.core.LogoutResult;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.User;
import io.smooch.features.conversationlist.ConversationListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.ProviderStore;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.HelpCenterSearch;
import zendesk.support.HelpItem;
import zendesk.support.HelpRequest;
import zendesk.support.Request;
import zendesk.support.SearchArticle;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;

public class ZendeskNative extends ReactContextBaseJavaModule {

    /**
     * Log tag used only by the push registration callbacks in setupIdentityClassic.
     */
    private static final String TAG = "ZnDeviceRegistration";

    public ZendeskNative(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under the name returned here, so it must
        // match the name the JavaScript side looks up.
        return "ZendeskNative";
    }

    /* Smooch */
    @ReactMethod
    public void initialize(ReadableMap options, final Promise promise){
        try {
            String zendeskIntegrationId = options.getString("zendeskIntegrationId");
            Settings settings = new Settings(zendeskIntegrationId);
            // getCurrentActivity() is null when no activity is in the foreground. The exception
            // that follows is caught below and rejects the promise.
            Application application = this.getReactApplicationContext().getCurrentActivity().getApplication();
            // Smooch reports the outcome asynchronously and the callback only logs it, so the
            // caller is never told whether initialization itself succeeded.
            Smooch.init(application, settings, initializationResponse -> {
                if(initializationResponse.getData() == InitializationStatus.SUCCESS){
                    Log.i("IntegrationApplication", "Initialization successful");
                } else {
                    Log.e("IntegrationApplication", "Messaging failed to initialize");
                }
            });
            // Resolves right after init has been started, not after the callback above, so a
            // resolved promise means only that no exception was thrown while setting up.
            promise.resolve(null);
        }
        catch (Exception ex) {
            Log.e("IntegrationApplication", "Messaging exception", ex);
            promise.reject("Messaging exception", ex);
        }
    }

    @ReactMethod
    public void initializeJWT(String userId, String jwtToken, String locale, String countryCode, String version, Boolean isGuest, final Promise promise){
        // Runs when login finishes. The metadata block sits outside the success check, so for
        // guests the metadata is added whether or not login succeeded.
        SmoochCallback smoochCallback = initializationResponse -> {
            if(initializationResponse.getData() == InitializationStatus.SUCCESS){
                Log.i("InitializeJWT", "InitializeJWT login successful");
            }

            if (isGuest) {
                HashMap<String, Object> metaData = new HashMap<>();
                metaData.put("locale", locale);
                metaData.put("countryCode", countryCode);
                metaData.put("appVersion", version);
                // Metadata goes to whatever User.getCurrentUser returns when the callback runs, as
                // three entries keyed locale, countryCode and appVersion taken from this call's
                // arguments.
                User.getCurrentUser().addMetadata(metaData);
            }
        };

        // Login runs asynchronously and the promise resolves before smoochCallback fires, so
        // JavaScript cannot wait on the login result through this method.
        Smooch.login(userId, jwtToken, smoochCallback);
        promise.resolve(null);
    }

    @ReactMethod
    public void showChat(final Promise promise){
        // The screen is started from the application rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set below; Android requires that flag when an activity is
        // started from a non-activity context.
        Application application = this.getReactApplicationContext().getCurrentActivity().getApplication();
        ConversationListActivity.builder().withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).show(application);
        promise.resolve(null);
    }


    @ReactMethod
    public void logout(final Promise promise){
        // The logout result is only logged, and the finally block resolves the promise even when
        // Smooch.logout throws, so JavaScript always sees success.
        try {
            Smooch.logout(response -> {
                if (response.getData() == LogoutResult.SUCCESS) {
                    Log.i("Logout", "Logout successful");
                } else {
                    Log.i("Logout", response.toString());
                }
            });
        }
        catch (Exception ex) {
            Log.e("Logout", "Logout exception", ex);
        }
        finally {
            promise.resolve(null);
        }
    }

    /* Classic */
    @ReactMethod
    public void initializeClassic(ReadableMap options, final Promise promise) {
        String zendeskUrl = options.getString("zendeskUrl");
        String zendeskUrlUK = options.getString("zendeskUrlUK");
        String appId = options.getString("appId");
        String clientId = options.getString("clientId");

        // Sets up the shared Zendesk singleton that every other Classic method relies on; Support
        // is initialized from it, so the two calls must stay in this order.
        Zendesk.INSTANCE.init(getReactApplicationContext(), zendeskUrl, appId, clientId);
        Support.INSTANCE.init(Zendesk.INSTANCE);
        promise.resolve(null);

    }

    @ReactMethod
    public void initializeJWTClassic(ReadableMap options, final Promise promise) {

        // Same setup as initializeClassic but reading the keys with the _JWT suffix; whichever
        // initializer runs last decides which account the singletons talk to.
        String zendeskUrl = options.getString("zendeskUrl_JWT");
        String appId = options.getString("appId_JWT");
        String clientId = options.getString("clientId_JWT");

        Zendesk.INSTANCE.init(getReactApplicationContext(),
                zendeskUrl,
                appId,
                clientId);
        Support.INSTANCE.init(Zendesk.INSTANCE);

        promise.resolve(null);
    }

    @ReactMethod
    public void unregisterForPush() {
    }

    @ReactMethod
    public void unregisterForPushClassic() {
        // provider() is checked because it exists only after one of the Classic initializers has
        // run; without it the call does nothing, and because both callbacks below are empty,
        // JavaScript gets no result either way.
        final ProviderStore provider = Zendesk.INSTANCE.provider();
        if (provider != null) {
            provider.pushRegistrationProvider().unregisterDevice(new ZendeskCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Indicates that unregister was successful
                }

                @Override
                public void onError(ErrorResponse error) {
                    // Indicates that unregister was unsuccessful and the reasons for why
                }
            });
        }
    }

    @ReactMethod
    public void setupAnonymousIdentityClassic(ReadableMap options, String locale, final Promise promise) {

        // Starts as a fully anonymous identity. Name and email are added only when both keys are
        // present, so passing just one of them leaves the identity with neither.
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();

        if(options.hasKey("customerName") && options.hasKey("customerEmail")){
            //this is user guest call
            String customerName = options.getString("customerName");
            String customerEmail = options.getString("customerEmail");

            builder = builder.withNameIdentifier(customerName).withEmailIdentifier(customerEmail);
        }
        AnonymousIdentity anonymousIdentity = builder.build();
        Zendesk.INSTANCE.setIdentity(anonymousIdentity);
        // Locale(String) takes the whole string as the language part, so "en" gives English, while
        // a tag such as "en-GB" is not split into a language and a region.
        Locale newLocale = new Locale(locale);
        // Help-center content is then requested in this locale instead of the device locale.
        Support.INSTANCE.setHelpCenterLocaleOverride(newLocale);
        promise.resolve(null);
    }

    @ReactMethod
    public void setupIdentityClassic(ReadableMap options, String locale, final Promise promise) {

        // deviceId is used only for push registration below; the JWT identity is built from uuid
        // alone.
        String uuid = options.getString("uuid");
        String deviceId = options.getString("deviceId");

        JwtIdentity jwtIdentity = new JwtIdentity(uuid);
        Zendesk.INSTANCE.setIdentity(jwtIdentity);
        Locale newLocale = new Locale(locale);
        Support.INSTANCE.setHelpCenterLocaleOverride(newLocale);
        // use registerWithDeviceIdentifier for push
        Zendesk.INSTANCE.provider()
                .pushRegistrationProvider()
                .registerWithDeviceIdentifier(deviceId, new ZendeskCallback<String>() {
                    @Override
                    public void onSuccess(String deviceId) {
                        Log.d(TAG, "Success");
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        Log.d(TAG, "Failure");
                    }
                });

        promise.resolve(null);
    }

    @ReactMethod
    public void showHelpCenterClassic(boolean showContactUs, ReadableArray sectionIds, String articleId, ReadableArray tagsRN, ReadableMap customFieldsRN) {
        Activity activity = this.getReactApplicationContext().getCurrentActivity();

        // showContactUs drives both the conversations menu button and the contact-us button here,
        // and the same flag drives the article screens below.
        HelpCenterConfiguration.Builder hcBuilder = HelpCenterActivity.builder()
                .withShowConversationsMenuButton(showContactUs)
                .withContactUsButtonVisible(showContactUs);

        // Configuration for articles opened from inside the help center. It is handed to the
        // help-center intent and has no effect on the direct-article path further down.
        Configuration articleConfig = ViewArticleActivity.builder().withContactUsButtonVisible(showContactUs).config();

        // Tags
        ArrayList<String> tagList = new ArrayList<>();
        for(int i = 0 ; i < tagsRN.size(); i++){
            tagList.add(tagsRN.getString(i));
        }
        // "android" is always appended after the caller's tags, so ["billing"] becomes ["billing",
        // "android"], marking every ticket created from these screens with the platform.
        tagList.add("android");

        // Request Config
        RequestConfiguration.Builder requestBuilder = RequestActivity.builder();
        String[] tags = new String[tagList.size()];
        tags = tagList.toArray(tags);
        requestBuilder.withTags(tags);

        // Custom Fields
        Iterator iterator = customFieldsRN.getEntryIterator();
        List<CustomField> requestFields = new ArrayList<CustomField>();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry)iterator.next();
            CustomField field = new CustomField(Long.parseLong(pair.getKey()), pair.getValue());
            requestFields.add(field);
        }
        // With an empty map, withCustomFields is skipped and the builder keeps its defaults.
        if (requestFields.size() > 0) {
            requestBuilder.withCustomFields(requestFields);
        }

        Configuration requestConfiguration = requestBuilder.config();

        // Only a non-empty array narrows the help center to those sections; an empty one leaves
        // the builder unrestricted.
        if (sectionIds.toArrayList().size() > 0){
            // toLongArray expects every element to be a string, so section ids must come from
            // JavaScript as strings such as "123", the form getAllSectionsClassic returns.
            ArrayList<Long> ids = toLongArray(sectionIds.toArrayList());
            hcBuilder = hcBuilder.withArticlesForSectionIds(ids);
        }

        Intent intent;
        intent = hcBuilder.intent(this.getReactApplicationContext(), articleConfig, requestConfiguration);

        // A non-null articleId replaces the help-center intent entirely: the article opens
        // directly, sectionIds and articleConfig have no effect, and only the request
        // configuration carries over for contact-us.
        if (articleId != null) {
            intent = ViewArticleActivity.builder(Long.parseLong(articleId)).withContactUsButtonVisible(showContactUs).intent(this.getReactApplicationContext(), requestConfiguration);
        }

        // The flag is added to whichever intent was chosen above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void showSingleArticleClassic(String articleID) {
        Activity activity = this.getReactApplicationContext().getCurrentActivity();

        // hide contact us button
        Configuration articleConfig = ViewArticleActivity.builder().withContactUsButtonVisible(false).config();

        // The builder for this id sets no options of its own; the hidden contact-us button comes
        // from articleConfig passed in as a configuration. articleID must be a decimal string,
        // since it goes through Long.parseLong.
        Intent intent = ViewArticleActivity.builder(Long.parseLong(articleID)).intent(this.getReactApplicationContext(), articleConfig);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    @ReactMethod
    public void showNewTicketClassic(ReadableArray tagsRN, ReadableMap customFieldsRN) {
        Activity activity = this.getReactApplicationContext().getCurrentActivity();

        // Builds the same tags and custom fields as showHelpCenterClassic, but opens the
        // new-request screen directly instead of the help center.
        RequestConfiguration.Builder builder = RequestActivity.builder();

        ArrayList<String> tagList = new ArrayList<>();
        for(int i = 0 ; i < tagsRN.size(); i++){
            tagList.add(tagsRN.getString(i));
        }
        tagList.add("android");

        String[] tags = new String[tagList.size()];
        tags = tagList.toArray(tags);
        builder.withTags(tags);

        Iterator iterator = customFieldsRN.getEntryIterator();
        List<CustomField> requestFields = new ArrayList<CustomField>();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry)iterator.next();
            CustomField field = new CustomField(Long.parseLong(pair.getKey()), pair.getValue());
            requestFields.add(field);
        }
        if (requestFields.size() > 0) {
            builder.withCustomFields(requestFields);
        }

        Intent intent = builder.intent(this.getReactApplicationContext());

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void showTicketClassic(String requestID) {
        Activity activity = this.getReactApplicationContext().getCurrentActivity();
        RequestConfiguration.Builder builder = RequestActivity.builder();
        // The request id is passed on as the string JavaScript sent, without the parsing to long
        // that article and section ids get elsewhere.
        Intent intent = builder.withRequestId(requestID).intent(this.getReactApplicationContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void getAllSectionsClassic(final Promise promise) {
        // An empty HelpRequest asks for the default help-center listing. The callback keeps only
        // section items, so the promise resolves with an empty array when there are none.
        Support.INSTANCE.provider().helpCenterProvider()
                .getHelp(new HelpRequest.Builder().build(), new ZendeskCallback<List<HelpItem>>() {
                    @Override
                    public void onSuccess(List<HelpItem> helpItems) {
                        WritableArray array = new WritableNativeArray();
                        for (HelpItem item : helpItems) {
                            if (item.getViewType() == HelpItem.TYPE_SECTION) { // only section items are returned
                                WritableMap map = new WritableNativeMap();
                                // Ids go out as strings; getArticlesBySectionIdClassic and
                                // showHelpCenterClassic parse them back to long.
                                map.putString("id", item.getId().toString());
                                map.putString("name", item.getName());
                                array.pushMap(map);
                            }
                        }
                        promise.resolve(array);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Rejects with the error reason as the code and the raw response body as
                        // the message; every query below rejects the same way.
                        promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                    }
                });
    }


    @ReactMethod
    public void getArticlesBySectionIdClassic(String sectionId, final Promise promise) {
        // sectionId must be a decimal string, such as an id from getAllSectionsClassic; anything
        // else throws NumberFormatException before any request is made.
        Support.INSTANCE.provider().helpCenterProvider()
                .getArticles(Long.parseLong(sectionId),
                        new ZendeskCallback<List<zendesk.support.Article>>(){
                            @Override
                            public void onSuccess(List<zendesk.support.Article> articles) {
                                WritableArray array = new WritableNativeArray();
                                for(zendesk.support.Article article : articles) {
                                    WritableMap map = new WritableNativeMap();
                                    map.putString("id", article.getId().toString());
                                    map.putString("title", article.getTitle());
                                    map.putString("body", article.getBody());
                                    array.pushMap(map);
                                }
                                promise.resolve(array);
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                            }
                        });
    }


    @ReactMethod
    public void searchArticlesClassic(String query, final Promise promise) {
        Support.INSTANCE.provider().helpCenterProvider()
                .searchArticles(new HelpCenterSearch.Builder().withQuery(query).build(),
                        new ZendeskCallback<List<SearchArticle>>() {
                            @Override
                            public void onSuccess(List<SearchArticle> searchArticles) {
                                WritableArray array = new WritableNativeArray();
                                for(SearchArticle article : searchArticles) {
                                    WritableMap map = new WritableNativeMap();
                                    // Search results wrap the article, so each field is read
                                    // through getArticle(). The maps have the same id, title and
                                    // body keys as those from getArticlesBySectionIdClassic, so
                                    // JavaScript can treat both lists alike.
                                    map.putString("id", article.getArticle().getId().toString());
                                    map.putString("title", article.getArticle().getTitle());
                                    map.putString("body", article.getArticle().getBody());
                                    array.pushMap(map);
                                }
                                promise.resolve(array);
                            }
                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                            }
                        });
    }


    @ReactMethod
    public void getArticleByIdClassic(String articleId, final Promise promise) {
        Support.INSTANCE.provider().helpCenterProvider()
                .getArticle(Long.parseLong(articleId), new ZendeskCallback<zendesk.support.Article>() {
                    @Override
                    public void onSuccess(zendesk.support.Article article) {
                        // Resolves one map rather than an array, with the same three keys as the
                        // list methods.
                        WritableMap map = new WritableNativeMap();
                        map.putString("id", article.getId().toString());
                        map.putString("title", article.getTitle());
                        map.putString("body", article.getBody());
                        promise.resolve(map);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                    }
                });
    }




    @ReactMethod
    public void getAllTicketsClassic(final Promise promise) {
        // Lists the requests of the identity currently set, so setupIdentityClassic or
        // setupAnonymousIdentityClassic should have run first.
        Support.INSTANCE.provider().requestProvider()
                .getAllRequests(new ZendeskCallback<List<Request>>() {
                    @Override
                    public void onSuccess(List<Request> requests) {
                        WritableArray array = new WritableNativeArray();
                        for (Request request : requests) {
                            WritableMap map = new WritableNativeMap();
                            map.putString("id", request.getId());
                            map.putString("subject", request.getSubject());
                            map.putString("status", request.getStatus().toString());

                            // Date.getTime is in milliseconds, and integer division by 1000 keeps
                            // whole seconds and drops the remainder, so 1,234,567 ms becomes 1,234
                            // s. WritableMap has no long setter, so the seconds are sent as a
                            // double.
                            long updatedAtSec = request.getUpdatedAt().getTime() / 1000L;
                            map.putDouble("updateAt", updatedAtSec);

                            map.putString("lastComment", request.getLastComment().getBody());
                            long lastCommentSec = request.getLastComment().getCreatedAt().getTime() / 1000L;
                            map.putDouble("lastCommentTime", lastCommentSec);

                            map.putInt("commentCount", request.getCommentCount());
                            // Compares the author of the last comment with the author of the
                            // first, so this is true when whoever opened the request also wrote
                            // the latest comment; equals compares the id values rather than
                            // references.
                            map.putBoolean("lastCommentByUser", request.getLastComment().getAuthorId().equals(request.getFirstComment().getAuthorId()));

                            WritableArray commentingAgentsRN = new WritableNativeArray();
                            // Only agent names are sent; their ids are not.
                            for (zendesk.support.User user : request.getLastCommentingAgents()) {
                                commentingAgentsRN.pushString(user.getName());
                            }
                            map.putArray("commentingAgents", commentingAgentsRN);

                            array.pushMap(map);
                        }
                        promise.resolve(array);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                    }
                });
    }

    /**
     * Converts bridge array elements into longs for withArticlesForSectionIds. Each element is
     * cast to String and then parsed, so ["12", "34"] becomes [12, 34]. A numeric element throws
     * ClassCastException and a non-numeric string throws NumberFormatException. Empty input gives
     * an empty list, though the only caller passes non-empty arrays.
     */
    private static ArrayList<Long> toLongArray(ArrayList<Object> values) {
        ArrayList<Long> longs = new ArrayList<>(values.size());
        for (int i = 0; i < values.size(); i++) {
            longs.add(Long.parseLong((String)values.get(i)));
        }
        return longs;
    }
}
