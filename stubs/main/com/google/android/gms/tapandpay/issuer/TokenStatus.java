// Stand-in for Google's TapAndPay API: a token's state, and whether it is selected for payments.
package com.google.android.gms.tapandpay.issuer;

public class TokenStatus {
  private final int tokenState;
  private final boolean selected;

  public TokenStatus(int tokenState, boolean selected) {
    this.tokenState = tokenState;
    this.selected = selected;
  }

  public int getTokenState() {
    return tokenState;
  }

  public boolean isSelected() {
    return selected;
  }
}
