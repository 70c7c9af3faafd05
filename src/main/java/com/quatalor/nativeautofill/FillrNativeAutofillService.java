/*
 * Runs an Android autofill service that answers fill requests in two steps. It parses the newest
 * screen structure and sends the detected fields to a remote mapping endpoint through the
 * Repository. It then replies when onConsumerAPIData or onConsumerAPIError arrives with the id of
 * the stored request. mRequest and mCallback hold that request across the round trip, so a newer
 * request replaces the one being waited on. Offered datasets need authentication: picking one
 * starts an activity whose PendingIntent carries the field JSON and SDK extras. Save requests
 * collect the entered values and hand them to CaptureFieldsMappingService, and enable, chip-shown
 * and save events are sent to analytics.
 */
package com.quatalor.nativeautofill;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ResultReceiver;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.util.Log;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.RemoteViews;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;
import com.quatalor.service.CaptureFieldsMappingService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The autofill APIs used here exist only from Android O, so the class is marked for that API
 * level.
 */
@TargetApi(Build.VERSION_CODES.O)
public class FillrNativeAutofillService extends AutofillService implements ConsumerAPIClientListener {

    private static final String LOGTAG = "FillrSDK";
    private static final String SDK_VERSION = "8.7.8";
    public static final String SECRET_KEY = "YOUR_FILLR_SECRET_KEY";
    /**
     * The save UI's negative action starts this service with this action, and handleStart matches
     * it to record a declined save.
     */
    public static final String NATIVE_SAVE_CANCELED_ACTION = "com.quatalor.action.save.canceled";
    /**
     * The API client gets this service as its listener, so mapping results come back through the
     * ConsumerAPIClientListener methods at the end of the class.
     */
    private Repository repository = new Repository(new ConsumerAPIClientImp(this));
    /**
     * Only the latest fill request is kept; a mapping result is used only if its request id equals
     * this request's id, so results for replaced requests are dropped.
     */
    private FillRequest mRequest;
    /**
     * The callback of the stored request, answered later from the API listener methods rather than
     * inside onFillRequest.
     */
    private FillCallback mCallback;

    /**
     * Both the authentication activity intent and the capture service intent get the same SDK
     * extras here, so both receive the same key, package and version data. The additional-info
     * extra is added only when its JSON could be built.
     */
    public static void setIntentExtras(Context context, Intent intent, String jsonFields) {
        String devKey = getResourceDevKey(context);
        intent.putExtra("com.quatalor.devkey", devKey);
        intent.putExtra("com.quatalor.secretkey", SECRET_KEY);
        intent.putExtra("com.quatalor.sdkpackage", "com.quatalor.core");
        intent.putExtra("com.quatalor.integratorpackage", analyticsPackageName(context));
        intent.putExtra("com.quatalor.sdkversion", SDK_VERSION);
        intent.putExtra("com.quatalor.jsonfields", jsonFields);
        intent.putExtra("com.quatalor.native.autofill", true);
        String analyticsInfo = getAdditionalInfo(devKey);
        if (analyticsInfo != null) {
            intent.putExtra("com.quatalor.additionalinfo", analyticsInfo);
        }
    }

    /**
     * Every intent built here uses request code 0 and differs only by action and target class.
     */
    public static PendingIntent getFillIntenerSenderForResponse(Context context, String jsonFields, String action) {
        String canonicalClassName = FESDKMainActivity.class.getCanonicalName();
        // The com.quatalor package uses its approve activity, looked up by name. If that class cannot
        // be loaded, FESDKMainActivity is used instead.
        if (context.getApplicationInfo().packageName.equals("com.quatalor")){
            canonicalClassName = "com.quatalor.browsersdk.activities.FillrBSDKProfileDataApproveActivity";
        }
        Class mainClass = null;

        // A failed class lookup is only logged; the null check below then falls back to
        // FESDKMainActivity.
        try {
            mainClass = Class.forName(canonicalClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mainClass == null) {
            mainClass = FESDKMainActivity.class;
        }

        // An explicit intent, so it can only start the chosen activity inside this app.
        Intent intent = new Intent(context, mainClass);
        if (action != null) {
            intent.setAction(action);
        }
        setIntentExtras(context, intent, jsonFields);

        // Extras do not distinguish PendingIntents, so FLAG_CANCEL_CURRENT replaces any earlier
        // one with the same action and class. This ensures the current jsonFields are sent.
        // Mutable: the OS adds the screen's structure to the intent when it starts it.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The enable state is checked on both connect and disconnect, so a change made in system
     * settings is noticed whichever way the service is bound next.
     */
    @Override
    public void onConnected() {
        checkEnablementStatus();
        Log.d("Autofill", "onConnected");
    }

    @Override
    public void onDisconnected() {
        checkEnablementStatus();
        Log.d("Autofill", "onDisconnected");
    }

    /**
     * A null context or package name falls back to the fixed SDK package, so analytics always gets
     * a package name.
     */
    private static String analyticsPackageName(Context context) {
        String packageName = context == null ? null : context.getPackageName();
        return packageName != null ? packageName : "com.quatalor.core";
    }

    /**
     * Every mapping request, intent extra and analytics event reads the developer key from this
     * string resource.
     */
    private static String getResourceDevKey(Context context) {
        return context.getString(R.string.fillr_sdk_dev_key);
    }

    /**
     * With key "abc" the result is
     * {"app_package":"com.quatalor.core","developer_key":"abc","version":SDK_VERSION}. A
     * JSONException returns null, and setIntentExtras then leaves the extra out.
     */
    private static String getAdditionalInfo(String devKey) {
        try {
            JSONObject root = new JSONObject();
            root.put("app_package", "com.quatalor.core");
            root.put("developer_key", devKey);
            root.put("version", SDK_VERSION);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The FillRequest id is passed as the API request id, so the result can be matched to mRequest
     * in onConsumerAPIData or onConsumerAPIError. The added "flow" key marks the body as a fill
     * request.
     */
    private void sendMappingRequest(String jsonFields, FillRequest request) throws JSONException {
        FillrMappingsHelper helper = new FillrMappingsHelper(this);
        JSONObject requestJson = helper.buildRequest(this, jsonFields, HelperFunctions.getSchemaVersion(this), SDK_VERSION, getResourceDevKey(this), SECRET_KEY, false);
        if (requestJson != null) {
            requestJson.put("flow", "fill");
            // The call returns before the result arrives, so onFillRequest ends without answering
            // the callback.
            repository.getMappingFields("getting mapping data", request.getId(), requestJson, this);
        }
    }

    /**
     * setPackage limits the service intent to this app. The values JSON comes from createPayload,
     * and the disable-prompt and new-page extras are sent as true with each save.
     */
    private void sendServiceRequest(String jsonFields, JSONObject values) {
        Intent intent = new Intent(this, CaptureFieldsMappingService.class);
        intent.setPackage(getPackageName());
        intent.putExtra("receiver", profileFeedResultReceiver);
        setIntentExtras(this, intent, jsonFields);
        intent.putExtra("com.quatalor.jsonvalues", values.toString());
        intent.putExtra("com.quatalor.disable.prompt", true);
        intent.putExtra("com.quatalor.isnewpage", true);
        startService(intent);
    }

    ResultReceiver profileFeedResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Do nothing
        }
    };

    /**
     * An event is sent only when the OS state differs from the stored flag, and the flag is then
     * updated, so repeated connects give one event per change. Example: stored false, OS now true,
     * so ANDROID_SETTINGS_ENABLE is sent and true is stored.
     */
    private void checkEnablementStatus() {
        String key = getResourceDevKey(this);
        if (key != null) {
            AppPreferenceStore store = new AppPreferenceStore(this);
            AutofillManager autofillManager = getSystemService(AutofillManager.class);
            FillrAnalyticsAction action;
            // in case state of autofill has changed, update it in preferences
            if (autofillManager != null) {
                boolean wasEnabled = store.isAutofillServiceEnabled();
                boolean isEnabled = autofillManager.hasEnabledAutofillServices();
                if (isEnabled != wasEnabled) {
                    if (isEnabled) {
                        action = FillrAnalyticsAction.ANDROID_SETTINGS_ENABLE;
                    } else {
                        action = FillrAnalyticsAction.ANDROID_SETTINGS_DISABLE;
                    }
                    dispatchAnalyticsEvent(FillrAnalyticsScreen.ANDROID_SETTINGS, FillrAnalyticsCategory.OS_SETTINGS, action);
                    store.setAutofillServiceEnabled(isEnabled);
                }
            }
        }
    }

    /**
     * parseForSave loads the screen's current field data, and then every hint of the detected
     * fields gets the same fixed string. The result goes into a one-entry map under the dataset
     * name.
     */
    private void createMockData(StructureParser parser, AutofillFieldMetadataCollection fields, String jsonFields, FillResponse.Builder responseBuilder) {
        parser.parseForSave(this);
        FilledAutofillFieldCollection data = parser.getClientFormData();
        data.setDatasetName("fillr data");
        for (String hint : fields.getAllHints()){
            data.populateValues(hint, "mock data");
        }
        Map<String, FilledAutofillFieldCollection> datasets = new HashMap<>();
        datasets.put("fillr data", data);
        boolean defaultAutofillUiShown = false;
        Map<String, FilledAutofillFieldCollection> clientDataset = datasets;
        // Each non-null dataset becomes a service dataset only if fillrDataset applied at least
        // one field.
        for (String name : clientDataset.keySet()) {
            FilledAutofillFieldCollection dataset = clientDataset.get(name);
            if (dataset != null) {
                Dataset serviceDataset = fillrDataset(jsonFields, fields, dataset);
                if (serviceDataset != null) {
                    responseBuilder.addDataset(serviceDataset);
                    defaultAutofillUiShown = true;

                }
            }
        }
        // The chip-shown event is sent only when at least one dataset was added to the response.
        if (defaultAutofillUiShown){
            dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INFIELD_CHIP, FillrAnalyticsAction.INFIELD_SHOWN);
        }
    }

    /**
     * Runs when the mapping endpoint answers. The mapped fields are grouped into elements first,
     * and a response is built only if the result belongs to the stored request and holds at least
     * one element.
     */
    @Override
    public void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model) {
        if (model instanceof FillrMappedFields) {
            FillrMappedFields mappedFields = (FillrMappedFields) model;
            LinkedHashMap<String, Element> elements = new FillrMappingProcessor(this, mappedFields).groupFieldsIntoElements(false);
            FillRequest request = mRequest;
            // only answer the fill request this mapping response belongs to
            if (request != null && request.getId() == requestId && elements.size() > 0) {
                try {
                    FillResponse.Builder responseBuilder = new FillResponse.Builder();
                    // The last fill context is the screen that triggered the current request;
                    // earlier contexts belong to previous requests in the same session.
                    int index = mRequest.getFillContexts().size() - 1;
                    AssistStructure structure = mRequest.getFillContexts().get(index).getStructure();
                    StructureParser parser = new StructureParser(structure);
                    // The structure is parsed again here because no parse result from
                    // onFillRequest is kept.
                    parser.parseForFill(this);
                    AutofillFieldMetadataCollection autofillFields = parser.getAutofillFields();
                    AutofillId[] autofillIds = autofillFields.getAutofillIds();
                    String jsonFields = autofillFields.constructFillrMappingRequestData(parser);
                    // A response needs both autofill ids and field JSON. Otherwise onSuccess(null)
                    // tells the OS there is nothing to offer for this screen.
                    if (autofillIds != null && autofillIds.length > 0 && jsonFields != null) {
                        createMockData(parser, autofillFields, jsonFields, responseBuilder);
                        // SaveInfo uses the same ids, so the OS offers to save them later. The
                        // negative action starts this service with the save-canceled action.
                        responseBuilder.setSaveInfo(new SaveInfo.Builder(autofillFields.getSaveType(), autofillIds)
                                .setNegativeAction(0, saveCanceledIntentSender()).build());
                        mCallback.onSuccess(responseBuilder.build());
                    } else {
                        mCallback.onSuccess(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (request != null && request.getId() == requestId) {
                // No field was mapped: the request is answered with no data.
                mCallback.onSuccess(null);
            }
        }
    }

    /**
     * Answers immediately only when the key is missing, the toggle is off, or the screen is
     * ignored. Otherwise the answer comes later from the API listener methods.
     */
    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
        String key = getResourceDevKey(this);
        // Without a dev key or with the feature toggle off, the request is answered with no data.
        if (key == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; " +
                    "you need to override the String resource <string name='fillr_dev_key' />" +
                    " or provide a build parameter FILLR_SDK_DEV_KEY");
            callback.onSuccess(null);
            return;
        }
        try {
            // Stored before the mapping call so the asynchronous reply can find the request and
            // its callback.
            mRequest = request;
            mCallback = callback;
            int index = mRequest.getFillContexts().size() - 1;
            AssistStructure mostRecentRequest = mRequest.getFillContexts().get(index).getStructure();
            Bundle data = request.getClientState();
            Log.d("Autofill","onFillRequest(): data=" + CommonUtil.bundleToString(data));
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.w("Autofill", "Cancel autofill not implemented in this sample.");
                }
            });
            // Screens whose package or activity class is in the ignore resources are not mapped;
            // the manager's cancel is called instead.
            ComponentName componentName = mostRecentRequest.getActivityComponent();
            if(!isNotValid(componentName.getPackageName(),componentName.getClassName())) {
                StructureParser parser = new StructureParser(mostRecentRequest);
                parser.parseForFill(this);
                AutofillFieldMetadataCollection autofillFields = parser.getAutofillFields();
                String jsonFields = autofillFields.constructFillrMappingRequestData(parser);
                sendMappingRequest(jsonFields,request);
            }else{
                AutofillManager autofillManager = getSystemService(AutofillManager.class);
                if(autofillManager != null) {
                    autofillManager.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReportHandler.reportException(new Exception("Autofill Service Failed "+ e.getMessage()));
        }
    }

    /**
     * Returns true if the package matches an ignored package or the class matches an ignored
     * class; either match is enough. Example: a listed package with an unlisted class gives true.
     * A null name returns false, so that screen is processed.
     */
    private boolean isNotValid(String packageName, String className){
        Resources resources = this.getResources();
        String[] ignorePackages = resources.getStringArray(R.array.native_autofill_packages_ignore);
        String[] ignoreClasses = resources.getStringArray(R.array.native_autofill_classes_ignore);

        if(className == null || packageName == null){
            return false;
        }
        for (String ignorePackage : ignorePackages) {
            if (ignorePackage.equals(packageName)) {
                return true;
            }
        }
        for (String ignoreClass : ignoreClasses) {
            if(className.equals(ignoreClass)){
                return true;
            }
        }
        return false;
    }

    /**
     * Like fill requests, save requests fail early when the key is missing or the toggle is off.
     */
    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        String key = getResourceDevKey(this);
        if (key == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; " +
                    "you need to override the String resource <string name='fillr_dev_key' />" +
                    " or provide a build parameter FILLR_SDK_DEV_KEY");
            callback.onFailure("Native autofill is off");
            return;
        }
        List<FillContext> context = request.getFillContexts();
        // With no fill contexts nothing is sent, yet the save still reports success.
        if (context != null && context.size() > 0) {
            try {
                // The confirmed event is sent before parsing, so it is recorded even if building
                // the payload then fails.
                dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INAPP_SAVE, FillrAnalyticsAction.INAPP_SAVE_CONFIRMED);
                AssistStructure structure = context.get(context.size() - 1).getStructure();
                StructureParser parser = new StructureParser(structure);
                createPayload(parser);
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
                callback.onFailure(e.getMessage());
                // The return keeps onSuccess from running after onFailure has answered the
                // callback.
                return;
            }
        }
        callback.onSuccess();
    }

    /**
     * Events are dropped with a warning when the key is null or empty. Otherwise each event
     * carries the SDK version and is sent with the application context and the key-bound analytics
     * service.
     */
    private void dispatchAnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        String key = getResourceDevKey(this);
        if (key == null || "".equals(key)) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; " +
                    "you need to override the String resource <string name='fillr_dev_key' />" +
                    " or provide a build parameter FILLR_SDK_DEV_KEY");
        } else {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent(screen, category, action);
            analyticsEvent.setEmbeddedSdkVersion(SDK_VERSION);
            Context context = getApplicationContext();
            FillrAnalyticsServiceBuilder.build(key, analyticsPackageName(context)).sendEvent(context, analyticsEvent);
        }
    }

    /**
     * The structure is parsed twice: the fill pass gives the field description JSON, and the save
     * pass collects entered values keyed by field id. The values are wrapped as
     * {"is_initial_page_getvalues":true,"values":{...},"perf":{"w_getValues":0}} and sent with the
     * fields to the capture service.
     */
    private void createPayload(StructureParser parser) throws JSONException {
        parser.parseForFill(this);
        String jsonFields = parser.getAutofillFields().constructFillrMappingRequestData(parser);
        parser.parseForSave(this);
        JSONObject jsonValues = parser.getClientFormData().getValuesWithIds();
        JSONObject wrapper = new JSONObject();
        wrapper.put("is_initial_page_getvalues", true);
        wrapper.put("values", jsonValues);
        JSONObject perfData = new JSONObject();
        perfData.put("w_getValues", 0);
        wrapper.put("perf", perfData);
        sendServiceRequest(jsonFields, wrapper);
    }

    /**
     * Only the save-canceled action leads to an event; other actions and null intents are ignored.
     */
    private void handleStart(Intent intent) {
        if ((getString(R.string.fillr_sdk_dev_key) != null) && (intent != null)) {
            String action = intent.getAction();
            if (NATIVE_SAVE_CANCELED_ACTION.equals(action)) {
                dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INAPP_SAVE, FillrAnalyticsAction.INAPP_SAVE_CANCELED);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent);
    }

    /**
     * START_STICKY lets the OS restart the service with a null intent, which the null check in
     * handleStart covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        return START_STICKY;
    }

    /**
     * The intent sender targets this service with the cancel action. FLAG_ONE_SHOT allows it to
     * fire once, and FLAG_IMMUTABLE keeps its intent from being changed by the sender.
     */
    private IntentSender saveCanceledIntentSender() {
        Intent intent = new Intent(NATIVE_SAVE_CANCELED_ACTION);
        intent.setClass(this, FillrNativeAutofillService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent.getIntentSender();
    }

    /**
     * Returns null when the data has no dataset name or when applyToFields adds no field. The chip
     * shows the prompt string and icon.
     */
    private Dataset fillrDataset(String jsonFields, AutofillFieldMetadataCollection collection, FilledAutofillFieldCollection clientFormData) {
        if (clientFormData.getDatasetName() != null) {
            String packageName = getPackageName();
            String prompt = getString(R.string.autofill_prompt);
            RemoteViews presentation = AutofillHelper.newRemoteViews(packageName, prompt,
                    R.drawable.native_autofill_icon);
            Dataset.Builder builder = new Dataset.Builder(presentation);
            // With authentication set, picking the chip starts this activity intent instead of
            // filling the values directly; its action marks a chip tap.
            PendingIntent authenticationIntent = getFillIntenerSenderForResponse(FillrNativeAutofillService.this, jsonFields, "com.quatalor.action.chip.tapped");
            builder.setAuthentication(authenticationIntent.getIntentSender());
            // Fills the builder from the collected values for the matching detected fields, and
            // reports whether anything was added.
            boolean added = clientFormData.applyToFields(collection, builder);
            if (added) {
                return builder.build();
            }
        }
        return null;

    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestId, ConsumerAPIResponse response) {
    }

    @Override
    public void onConsumerAPICallProgressStart(int requestId, String message) {
    }

    @Override
    public void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e) {
        // A failed mapping request fails the fill request it belongs to.
        FillRequest request = mRequest;
        if (request != null && request.getId() == requestId) {
            mCallback.onFailure(e.getMessage());
        }
    }

    @Override
    public void onConsumerAPILog(int requestId, String message) {
    }

}
