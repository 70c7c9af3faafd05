// Stand-in for Google's TapAndPay API: a token the wallet holds.
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
  private final String issuerTokenId;
  private final int tokenServiceProvider;
  /**
   * Stored with no getter here, unlike Google's TokenInfo, which offers getNetwork.
   */
  private final int network;
  private final int tokenState;
  private final String displayName;
  private final String lastDigits;

  public TokenInfo(String issuerTokenId, int tokenServiceProvider, int network, int tokenState,
      String displayName, String lastDigits) {
    this.issuerTokenId = issuerTokenId;
    this.tokenServiceProvider = tokenServiceProvider;
    this.network = network;
    this.tokenState = tokenState;
    this.displayName = displayName;
    this.lastDigits = lastDigits;
  }

  public String getIssuerTokenId() {
    return issuerTokenId;
  }

  public int getTokenServiceProvider() {
    return tokenServiceProvider;
  }

  public int getTokenState() {
    return tokenState;
  }
}
