/*
 * Checks rules the WebView integration rests on, each after starting the example host. The first
 * is which widget scripts the payload for a URL carries. The second is how the autofill prompt
 * controller decides that a mapping is new for a view. The third is when the toolbar stays hidden.
 * The toolbar test plays a page through ExamplePage: it shows the keyboard and focuses a field,
 * then reads the host toolbar's visibility after each change.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWidgetManager;
import com.quatalor.example.ExampleHostActivity;
import com.quatalor.example.ExamplePage;
import com.quatalor.example.FormAutofillExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the WebView part rests on: which widgets a page gets, the mapping cache, the toolbar's hiding. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest extends FormAutofillHarness {

  private static FillrMapping mapping(String json) throws Exception {
    return new FillrMapping(new JSONObject(json));
  }

  @Test
  public void widgetsAreChosenByUrlAndToggles() throws Exception {
    FormAutofillExample.startHost();
    FillrWidgetManager widgets = Fillr.getInstance().getWidgetManager();
    // For an ordinary shop URL the payload holds both PopWidgetInterface and FillrCartScraper,
    // with no $$platform text left in it.
    String shop = widgets.buildPayloadForUrl("https://shop.example/cart");
    assertTrue(shop.contains("PopWidgetInterface") && shop.contains("FillrCartScraper"));
    assertFalse(shop.contains("$$platform"));
    // DisableAutofillDevKeyDomain turns every widget off on the example key's "checkout" domains.
    String checkout = widgets.buildPayloadForUrl("https://checkout.shop.example/pay");
    // On the key's checkout domain neither widget is included, yet the payload still opens with
    // the same wrapper function.
    assertFalse(checkout.contains("PopWidgetInterface") || checkout.contains("FillrCartScraper"));
    assertTrue(checkout.startsWith("(function(arg1, arg2){"));
  }

  @Test
  public void mappingsAreCachedPerViewAndRefilledOnce() throws Exception {
    FormAutofillExample.startHost();
    AutofillPromptInterface prompt = Fillr.getInstance().getAutofillPromptController();
    FillrMapping one = mapping("{\"fields\":[{\"field\":\"f1\",\"param\":\"PersonalDetails.FirstName\"},{\"field\":\"f2\",\"param\":\"ignore\"}]}");
    FillrMapping two = mapping("{\"fields\":[{\"field\":\"f1\",\"param\":\"PersonalDetails.FirstName\"},{\"field\":\"f2\",\"param\":\"PersonalDetails.LastName\"}]}");

    // A mapping is new for a view until setFieldMappings saves it there. The same mapping on
    // another view, or a different mapping on the same view, still counts as new.
    assertTrue(prompt.isNewFields("view-a", one, false));
    prompt.setFieldMappings("view-a", one);
    assertFalse(prompt.isNewFields("view-a", one, false));
    assertTrue(prompt.isNewFields("view-b", one, false));
    assertTrue(prompt.isNewFields("view-a", two, false));
    // With the third argument true, the first call reports the cached mapping as new and the
    // second does not, so a refill is allowed once.
    assertTrue(prompt.isNewFields("view-a", one, true));
    assertFalse(prompt.isNewFields("view-a", one, true));
    // clearCache drops only view-a's entry, after which the same mapping is new again.
    prompt.clearCache("view-a");
    assertTrue(prompt.isNewFields("view-a", one, false));
    // The field mapped to "ignore" is left out, so mapping one has a single visible field.
    assertEquals(1, one.countVisibleFields(true));
  }

  @Test
  public void toolbarHidesWhenDismissedDisabledOrExcluded() throws Exception {
    ExampleHostActivity host = FormAutofillExample.startHost();
    ExamplePage page = new ExamplePage(host);
    Fillr fillr = Fillr.getInstance();
    // With a threshold of 1, a single dismissal marks the toolbar dismissed.
    fillr.setFillrToolbarDismissCountThreshold(1);
    page.load(FormAutofillExample.URL);
    page.widget().checkFields(FormAutofillExample.FIELDS);
    String view = "{\"view_id\":\"" + fillr.getFillrWebView().getViewId() + "\"}";
    page.keyboard(true);
    page.widget().fieldFocused(view, "f1");
    assertTrue(ExamplePage.await(() -> host.toolbar.getVisibility() == View.VISIBLE));

    // Hiding the keyboard while the toolbar shows counts as that dismissal, and the next focus
    // leaves it invisible.
    page.keyboard(false);
    assertEquals(View.INVISIBLE, host.toolbar.getVisibility());
    assertTrue(fillr.isToolbarDismissed());
    page.keyboard(true);
    page.widget().fieldFocused(view, "f1");
    assertEquals(View.INVISIBLE, host.toolbar.getVisibility());

    fillr.setFillrToolbarDismissCountThreshold(5);
    // Raising the threshold does not bring the toolbar back. The disabled SDK, and then the
    // blocked URL, each keep it invisible on focus.
    fillr.setEnabled(false);
    page.widget().fieldFocused(view, "f1");
    assertEquals(View.INVISIBLE, host.toolbar.getVisibility());
    fillr.setEnabled(true);
    page.load("https://blocked.example/login");
    page.widget().fieldFocused(view, "f1");
    assertEquals(View.INVISIBLE, host.toolbar.getVisibility());
  }
}
