/*
 * Builds an explicit Intent aimed at an activity class within the host app's own package, carrying
 * the field JSON plus SDK identification extras. The constructor captures the application package
 * name and looks up an embedded browser by id. The analytics manager and the whitelist flag must
 * be set before buildIntent for their values to appear. buildIntent sets the component and the
 * fields extra, then setIntentExtras adds the developer and secret keys, package, version,
 * whitelist flag and a JSON summary string.
 */
package com.quatalor.browsersdk.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrIntentBuilder {
    
    /**
     * Stays null when the builder was given no context, and then the package extra and the
     * component are both missing.
     */
    private String mPackageName = null;

    private FillrAnalyticsManager mAnalyticsManager;

    private boolean whitelistDisabled = false;

    private final Context mContext;

    private final EmbeddedBrowser mEmbeddedBrowser;

    private static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";

    private static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    private static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    private static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    private static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    private static final String EXTRA_KEY_ADDITIONAL_INFO = "com.quatalor.additionalinfo";
    private static final String EXTRA_KEY_WHITELIST_DISABLED = "com.quatalor.whitelistdisabled";

    /**
     * Sent both as its own extra and inside the additional-info JSON.
     */
    private static final String EXTRA_VALUE_VERSION = "10.5.0";

    public FillrIntentBuilder(Context context, String embeddedBrowserId) {

        // The application context is held so the builder does not keep the caller's Activity
        // alive. With a null context, the package name stays null in the extras and the intent
        // gets no component.
        this.mContext = context == null ? null : context.getApplicationContext();

        if (mContext != null) {
            this.mPackageName = mContext.getPackageName();
        }

        this.mEmbeddedBrowser = EmbeddedBrowser.getEmbeddedBrowser(embeddedBrowserId);
    }

    public void setAnalyticsManager(FillrAnalyticsManager analyticsManager) {
        this.mAnalyticsManager = analyticsManager;
    }

    public void setWhitelistDisabled(boolean whitelistDisabled) {
        this.whitelistDisabled = whitelistDisabled;
    }

    public Intent buildIntent(String fieldsJson) {
        Intent fillrIntent = new Intent();

        String packageName = getFillrCorePackageName();

        // Without a context there is no package, so the intent gets no component.
        if (packageName != null) {
            fillrIntent.setComponent(new ComponentName(packageName, "com.quatalor.embedded.browsersdk.activity.FESDKMainActivity"));
        }

        fillrIntent.putExtra(FillrIntentBuilder.EXTRA_KEY_FIELDS, fieldsJson);

        setIntentExtras(fillrIntent);

        return fillrIntent;
    }

    public void setIntentExtras(Intent fillrIntent) {

        System.out.println("SDK SET INTENT EXTRAS");
        Fillr fillr = Fillr.getInstance();

        // Both keys are left out when there is no singleton, while the remaining extras are still
        // added.
        if (fillr != null) {
            fillrIntent.putExtra(FillrIntentBuilder.EXTRA_KEY_DEV_KEY, fillr.getDeveloperKey());
            fillrIntent.putExtra(FillrIntentBuilder.EXTRA_KEY_SECRET_KEY, fillr.getSecretKey());
        }

        fillrIntent.putExtra(EXTRA_KEY_SDK_PACKAGE, this.mPackageName);
        fillrIntent.putExtra(EXTRA_KEY_VERSION, EXTRA_VALUE_VERSION);
        // Always written, so the receiver sees false unless setWhitelistDisabled(true) was called
        // first.
        fillrIntent.putExtra(EXTRA_KEY_WHITELIST_DISABLED, this.whitelistDisabled);

        String additionalInfoString = getAdditionalInfo();
        if (additionalInfoString != null) {
            fillrIntent.putExtra(EXTRA_KEY_ADDITIONAL_INFO, additionalInfoString);
        }
    }

    /**
     * Builds a four-key JSON string. org.json drops a key whose value is null, so app_package is
     * absent without a context and developer_key is absent without the singleton. The analytics id
     * becomes an empty string when no manager is set. The result is null only if building the JSON
     * throws.
     */
    public String getAdditionalInfo () {
        String additionalInfoString = null;
        try {
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("app_package", this.mPackageName);
            additionalInfo.put("developer_key", Fillr.getInstance() == null ? null : Fillr.getInstance().getDeveloperKey());
            additionalInfo.put("version", EXTRA_VALUE_VERSION);
            additionalInfo.put("sdk_analytics_user_id", this.mAnalyticsManager != null ? this.mAnalyticsManager.getClientID() : "");
            additionalInfoString = additionalInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return additionalInfoString;
    }

    /**
     * Equal to the host application's own package, so the component built in buildIntent points
     * inside that app.
     */
    public String getFillrCorePackageName() {
        return mPackageName;
    }
}
