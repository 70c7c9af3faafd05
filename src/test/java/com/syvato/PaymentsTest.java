/*
 * Drives the payment modules from JS and answers the screens they start, as a user would.
 * AfterpayCardHelper push provisioning starts a screen for a result, and its promise settles only
 * once answerScreen returns from that screen. The token ID it resolves is then found by
 * listTokens, getTokenStatus and viewToken. SamsungPayModule adds cards, lists them and pays with
 * them, all within single js calls. noWallet clears TapAndPay's static activeWalletId so that a
 * test starts with no wallet.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.android.gms.tapandpay.TapAndPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends AppHarness {
  /**
   * Builds a startTokenization call with a fixed name, address and phone number, where only the
   * card string, the network and the provider vary; e.g. tokenize("opc", "Amex", ...) is rejected
   * on the network.
   */
  private static String tokenize(String card, String network, String provider) {
    return "AfterpayCardHelper.startTokenization [\"Ann Lee\", \"1 Main St\", \"\", \"Sydney\", \"NSW\", \"2000\", \"AU\", "
        + "\"0400000000\", \"" + card + "\", \"Card\", \"4242\", \"" + network + "\", \"" + provider + "\"]";
  }

  @Test
  public void pushProvisioningResolvesTheIssuerTokenAndTheWalletKnowsIt() throws Exception {
    // Nothing reaches JS yet, because the promise waits for the provisioning screen's result.
    assertEquals(List.of(), js(tokenize("opc-visa", "visa_credit", "token_provider_visa")));
    // Uses peek rather than getNext, so the screen stays queued for answerScreen to take.
    Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
    // The token ID is read from the started screen's intent and sent back in the result; the
    // promise resolves with this ID.
    String tokenId = screen.getStringExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID);
    assertEquals(List.of("AfterpayCardHelper.startTokenization resolve \"" + tokenId + "\""),
        answerScreen(Activity.RESULT_OK, new Intent().putExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID, tokenId)));

    // The new token shows up in the wallet's list with tokenStatus 5.
    assertTrue(js("AfterpayCardHelper.listTokens").get(0).contains("{\"tokenId\":\"" + tokenId + "\",\"tokenStatus\":5}"));
    assertEquals(List.of("AfterpayCardHelper.getTokenStatus resolve true"),
        js("AfterpayCardHelper.getTokenStatus [\"TOKEN_PROVIDER_VISA\", \"" + tokenId + "\"]"));
    assertEquals(List.of("AfterpayCardHelper.isCardInWalletInactive resolve false"),
        js("AfterpayCardHelper.isCardInWalletInactive [\"TOKEN_PROVIDER_VISA\", \"" + tokenId + "\"]"));
    assertEquals(List.of("AfterpayCardHelper.viewToken resolve true"),
        js("AfterpayCardHelper.viewToken [\"TOKEN_PROVIDER_VISA\", \"" + tokenId + "\"]"));
    // The same token ID under the Mastercard provider is not found, so lookups are made per
    // provider.
    assertEquals(List.of("AfterpayCardHelper.getTokenStatus resolve false"),
        js("AfterpayCardHelper.getTokenStatus [\"TOKEN_PROVIDER_MASTERCARD\", \"" + tokenId + "\"]"));
  }

  @Test
  public void tokenizationRejectsUnsupportedNetworksAndProviders() throws Exception {
    // The rejection arrives within the js call itself, with no screen to answer, because the
    // network is checked first.
    assertEquals(List.of("AfterpayCardHelper.startTokenization reject E_UNSUPPORTED_CARD_NETWORK Unsupported Card Network: Amex"),
        js(tokenize("opc", "Amex", "TOKEN_PROVIDER_VISA")));
    // Here the network ("Mastercard Debit") passes and only the provider fails, so each check is
    // seen on its own.
    assertEquals(List.of("AfterpayCardHelper.startTokenization reject E_UNSUPPORTED_TOKEN_PROVIDER Unsupported Token Provider: TOKEN_PROVIDER_AMEX"),
        js(tokenize("opc", "Mastercard Debit", "TOKEN_PROVIDER_AMEX")));
  }

  @Test
  public void activityResultsRouteToTheMatchingFlow() throws Exception {
    js(tokenize("opc-cancel", "MASTERCARD", "TOKEN_PROVIDER_MASTERCARD"));
    // RESULT_CANCELED rejects as User Cancelled; RESULT_FIRST_USER rejects as Tokenization Failed.
    assertEquals(List.of("AfterpayCardHelper.startTokenization reject E_TOKENIZE_FAILURE User Cancelled"),
        answerScreen(Activity.RESULT_CANCELED, null));
    js(tokenize("opc-fail", "MASTERCARD", "TOKEN_PROVIDER_MASTERCARD"));
    assertEquals(List.of("AfterpayCardHelper.startTokenization reject E_TOKENIZE_FAILURE Tokenization Failed"),
        answerScreen(Activity.RESULT_FIRST_USER, null));

    // With no active wallet, getActiveWalletId starts a wallet-creation screen instead of
    // answering right away.
    noWallet();
    js("AfterpayCardHelper.getActiveWalletId");
    assertEquals(List.of("AfterpayCardHelper.getActiveWalletId reject E_NO_WALLET User Cancelled"),
        answerScreen(Activity.RESULT_CANCELED, null));
    // A stray result with request code 99 leaves the E_NO_WALLET rejection as the last JS line.
    activity.onActivityResult(99, Activity.RESULT_OK, null);
    assertTrue(manager.getJsLog().get(manager.getJsLog().size() - 1).contains("E_NO_WALLET"));
  }

  @Test
  public void activeWalletIdCreatesAWalletWhenThereIsNone() throws Exception {
    noWallet();
    // Output is empty: the wallet ID arrives only after the creation screen returns OK.
    assertEquals(List.of(), js("AfterpayCardHelper.getActiveWalletId"));
    List<String> out = answerScreen(Activity.RESULT_OK, null);
    // The new wallet ID is 36 lower-case hex digits and dashes, the UUID form.
    assertTrue(out.toString(), out.get(0).matches("AfterpayCardHelper.getActiveWalletId resolve \"[-0-9a-f]{36}\""));
    // A second call answers with the same ID at once, so the created wallet is kept.
    assertEquals(out, js("AfterpayCardHelper.getActiveWalletId"));
    assertEquals(1, ((ReactContextBaseJavaModule) manager.getModules().get("AfterpayCardHelper")).getConstants().get("LONG"));
  }

  @Test
  public void samsungPayAddsACardListsItAndPaysWithIt() throws Exception {
    // The status resolves as 2 here; the cards added next are then listed and used to pay.
    assertEquals(List.of("SamsungPayModule.getSamsungPayStatus resolve 2"), js("SamsungPayModule.getSamsungPayStatus"));
    String added = js("SamsungPayModule.addCard [\"PAYMENT\", \"VI\", \"payload-1\"]").get(0);
    // Pulls cardId out of the resolve line; e.g. ..."cardId":"c-1",... yields c-1.
    String cardId = added.replaceAll(".*\"cardId\":\"([^\"]+)\".*", "$1");
    assertTrue(added.endsWith("\"cardStatus\":\"ACTIVE\"}"));
    assertTrue(js("SamsungPayModule.getCards").get(0).contains("{\"cardId\":\"" + cardId + "\",\"cardStatus\":\"ACTIVE\"}"));
    assertEquals(List.of("SamsungPayModule.startSimplePay resolve 0"), js("SamsungPayModule.startSimplePay [\"" + cardId + "\"]"));
    // An unknown card ID rejects with -7, and an empty payload makes addCard reject with -4; both
    // rejections come within the call.
    assertEquals(List.of("SamsungPayModule.startSimplePay reject -7 Failed to start payment."), js("SamsungPayModule.startSimplePay [\"card-x\"]"));
    assertEquals(List.of("SamsungPayModule.addCard reject -4 Failed to add card"), js("SamsungPayModule.addCard [\"PAYMENT\", \"VI\", \"\"]"));
    // Both the wallet user ID and the DM ID have the 36-character UUID form.
    assertTrue(js("SamsungPayModule.getWalletInfo").get(0).matches(".*\"walletUserId\":\"[-0-9a-f]{36}\",\"walletDMId\":\"[-0-9a-f]{36}\"}"));
  }

  @Test
  public void buyButtonsOpenTheWalletOrItsSettings() throws Exception {
    js("AfterpayCardHelper.showBuyWithSamsungPay");
    // showBuyWithSamsungPay starts no activity, while showBuyWithGooglePay opens the TapAndPay
    // settings activity.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    js("AfterpayCardHelper.showBuyWithGooglePay");
    assertEquals("com.google.android.gms.tapandpay.settings.TapAndPaySettingsActivity",
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Reset by reflection because the field is private; null is the state in which getActiveWalletId
   * starts wallet creation.
   */
  private static void noWallet() throws Exception {
    Field wallet = TapAndPay.class.getDeclaredField("activeWalletId");
    wallet.setAccessible(true);
    wallet.set(null, null);
  }
}
