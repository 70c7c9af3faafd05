/*
 * Calls two fraud-signal modules from JS. SeonHelper.getDeviceInfo answers with a Base64 JSON
 * fingerprint that carries the session ID passed in. ThreatmetrixHelper.doProfileRequest, once
 * configure has run, calls back with the session ID it was given.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FraudSignalsTest extends AppHarness {

  @Test
  public void seonFingerprintIsForTheGivenSession() throws Exception {
    List<String> out = js("SeonHelper.getDeviceInfo [\"seon-session-1\"]");
    String prefix = "SeonHelper.getDeviceInfo callback ";
    // Strips the callback prefix, parses the rest as a JSON array and takes its first string, the
    // Base64 fingerprint.
    String base64 = new JSONArray(out.get(0).substring(prefix.length())).getString(0);
    JSONObject fingerprint = new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP)));
    assertEquals("seon-session-1", fingerprint.getString("session_id"));
    // 5200 is the same version code that appears in the app's User-Agent in NetworkingTest.
    assertEquals(5200, fingerprint.getInt("app_version_code"));
  }

  @Test
  public void threatmetrixProfilingAnswersItsSessionId() throws Exception {
    js("ThreatmetrixHelper.configure [{\"orgId\": \"org-1\", \"fingerprintServer\": \"fp.syvato.example\"}]");
    assertEquals(List.of("ThreatmetrixHelper.doProfileRequest callback [\"tmx-9\"]"),
        js("ThreatmetrixHelper.doProfileRequest [\"tmx-9\"]"));
  }
}
