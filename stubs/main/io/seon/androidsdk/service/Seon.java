// Stand-in for Seon's Android SDK (not served by the registries here). The fingerprint is the
// device data it gathers for the session, as Base64 JSON.
package io.seon.androidsdk.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Seon {
  private Context context;
  private String sessionId;
  private boolean loggingEnabled;
  private boolean includeVersionCode;

  public void setLoggingEnabled(boolean loggingEnabled) {
    this.loggingEnabled = loggingEnabled;
  }

  public void setIncludeVersionCode(boolean includeVersionCode) {
    this.includeVersionCode = includeVersionCode;
  }

  public Seon withContext(Context context) {
    this.context = context;
    return this;
  }

  public Seon withSessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  public String getFingerprintBase64() throws JSONException {
    if (context == null) {
      throw new IllegalStateException("Seon needs a context before a fingerprint");
    }
    // Only these seven fields are gathered in this stub, plus app_version_code when asked for;
    // Seon's SDK gathers far more device data.
    JSONObject fingerprint = new JSONObject()
        .put("session_id", sessionId)
        .put("platform", "android")
        .put("os_version", Build.VERSION.RELEASE)
        .put("device_brand", Build.BRAND)
        .put("device_model", Build.MODEL)
        .put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
        .put("app_package", context.getPackageName());
    if (includeVersionCode) {
      try {
        fingerprint.put("app_version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
      } catch (Exception e) {
        fingerprint.put("app_version_code", JSONObject.NULL);
      }
    }
    if (loggingEnabled) {
      android.util.Log.d("Seon", "fingerprint " + fingerprint);
    }
    return Base64.encodeToString(fingerprint.toString().getBytes(), Base64.NO_WRAP);
  }
}
