// Stand-in for Google's TapAndPay API: the status codes its failed tasks carry.
package com.google.android.gms.tapandpay;

public class TapAndPayStatusCodes {
  public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15002;
  public static final int TAP_AND_PAY_TOKEN_NOT_FOUND = 15003;
}
