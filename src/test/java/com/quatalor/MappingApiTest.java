/*
 * Builds a signed mapping payload from form-field JSON and sends it through Repository and
 * ConsumerAPIClientImp. The test itself is the listener, so data models and errors land in
 * answers. request() blocks until at least one answer has arrived, so each test reads
 * answers.get(0). A success answer is then handed to FillrMappingProcessor for namespaces, groups
 * and profile data.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingPayloadBuilder;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.PayloadSigningUtil;
import com.quatalor.example.ExamplePage;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fill's mapping request: built and signed, sent through Repository to the API, its answer processed. */
@RunWith(RobolectricTestRunner.class)
public class MappingApiTest extends FormAutofillHarness implements ConsumerAPIClientListener {
  /**
   * f2 and f3 both look like email fields, and the coupon field f5 has no profile meaning.
   */
  private static final String FIELDS = "{\"url\":\"https://shop.example/checkout\",\"fields\":["
      + "{\"field\":\"f1\",\"label\":\"First name\"},{\"field\":\"f2\",\"autocomplete\":\"email\"},"
      + "{\"field\":\"f3\",\"name\":\"email\"},{\"field\":\"f4\",\"autocomplete\":\"postal-code\"},{\"field\":\"f5\",\"name\":\"coupon\"}]}";
  /**
   * Holds FillrMappedFields on success or ConsumerClientException on failure, in arrival order.
   */
  private final List<Object> answers = new ArrayList<>();

  private void request(String fields, String devKey) throws Exception {
    // A null dev key makes the API answer 401.
    JSONObject json = new FillrMappingPayloadBuilder(app, fields).setDevKey(devKey).setSecretKey("secret")
        .setMappingFlow(FillrMappedFields.MappingsFlow.FILL).buildJson();
    new Repository(new ConsumerAPIClientImp(this)).getMappingFields("getting mapping data", 1, json, app);
    assertTrue(ExamplePage.await(() -> !answers.isEmpty()));
  }

  @Test
  public void formFieldsMapToNamespacesGroupedIntoProfileElements() throws Exception {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    // Only the postcode has data, so getFieldsWithData holds just that namespace.
    profile.setData("AddressDetails.Address[0].Postcode", "2000");
    request(FIELDS, "example-dev-key");

    FillrMappingProcessor processor = new FillrMappingProcessor(app, (FillrMappedFields) answers.get(0));
    // The domain is the host of the url in FIELDS.
    assertEquals("shop.example", processor.getDomain());
    // Keys go through a TreeSet so the check doesn't depend on map order. The first email field
    // gets a key with no index, the second gets Email[1], and coupon maps to nothing.
    assertEquals(Arrays.asList("AddressDetails.Address.Postcode", "ContactDetails.Emails.Email.Address",
        "ContactDetails.Emails.Email[1].Address", "PersonalDetails.FirstName"),
        new ArrayList<>(new java.util.TreeSet<>(processor.getFieldNamespaces().keySet())));
    assertEquals("f3", processor.getFieldNamespaces().get("ContactDetails.Emails.Email[1].Address").getField());
    // Groups drop the last part and any index, so Email[1].Address falls under
    // ContactDetails.Emails.Email. This map keeps the order shown, so it is compared unsorted.
    assertEquals(Arrays.asList("PersonalDetails.FirstName", "ContactDetails.Emails.Email", "AddressDetails.Address"),
        new ArrayList<>(processor.groupFieldsIntoElements(false).keySet()));
    assertEquals(Arrays.asList("AddressDetails.Address.Postcode"), new ArrayList<>(processor.getFieldsWithData().keySet()));
  }

  @Test
  public void theRequestIsSignedWithTheSecretKey() throws Exception {
    JSONObject json = new FillrMappingPayloadBuilder(app, FIELDS).setDevKey("k").setSecretKey("secret").buildJson();
    // setMappingFlow is not called here, yet the hmac matches a signature over the fields plus
    // mapping_flow FILL.
    JSONObject signed = new JSONObject(FIELDS).put("mapping_flow", "FILL");
    assertEquals(PayloadSigningUtil.calculateMappingRequestSignature(signed, "secret"), json.getJSONObject("signature").getString("hmac"));
    // A different secret gives a different hmac.
    assertFalse(json.getJSONObject("signature").getString("hmac").equals(PayloadSigningUtil.calculateMappingRequestSignature(signed, "other")));
    assertEquals("k", json.getJSONObject("sdk").getString("dev_key"));
  }

  @Test
  public void noMappedFieldsAndNoKeyAreTheApisErrors() throws Exception {
    // A payload whose only field maps to nothing gets code 450.
    request("{\"fields\":[{\"field\":\"f5\",\"name\":\"coupon\"}]}", "example-dev-key");
    ConsumerClientException noFields = (ConsumerClientException) answers.get(0);
    assertEquals(450, noFields.getResponseCode());
    // The exception message turns into the no-fields text the user sees.
    assertEquals(app.getString(com.quatalor.core.R.string.no_fields_detected_message),
        FillrMappingsHelper.getErrorMessage(Arrays.asList(noFields.getMessage()), app));
    // answers is cleared so the next await waits for the new answer.
    answers.clear();
    request(FIELDS, null);
    assertEquals(401, ((ConsumerClientException) answers.get(0)).getResponseCode());
  }

  @Override public boolean onBeforeAPICallback() { return true; }
  @Override public void onConsumerAPICallProgressStart(int nCallType, String strMessage) { }
  @Override public void onConsumerAPICallProgressEnd(int nCallType, ConsumerAPIResponse response) { }
  /**
   * Success and failure go into one list, and each test casts answers.get(0) to the type it
   * expects.
   */
  @Override public void onConsumerAPIData(int id, APIEndpoint endpoint, ModelBase modelData) { answers.add(modelData); }
  @Override public void onConsumerAPIError(int id, APIEndpoint endpoint, ConsumerClientException e) { answers.add(e); }
  @Override public void onConsumerAPILog(int nLogType, String strMessage) { }
}
