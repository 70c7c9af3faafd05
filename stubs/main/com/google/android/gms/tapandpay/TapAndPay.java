// Stand-in for Google's TapAndPay API (not served by the registries here). The wallet it stands
// for is not rebuilt: it is kept in memory for the process, as the device's one wallet.
package com.google.android.gms.tapandpay;

import android.app.Activity;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public class TapAndPay {
  public static final int TOKEN_PROVIDER_MASTERCARD = 3;
  public static final int TOKEN_PROVIDER_VISA = 4;
  public static final int CARD_NETWORK_MASTERCARD = 3;
  public static final int CARD_NETWORK_VISA = 4;
  public static final int TOKEN_STATE_ACTIVE = 5;
  public static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";

  static String activeWalletId;
  /**
   * Tokens live only as long as the process, whereas the real API reads them from the device's
   * wallet.
   */
  static final List<TokenInfo> tokens = new ArrayList<>();

  public static TapAndPayClient getClient(Activity activity) {
    return new TapAndPayClient(activity);
  }
}
