// Stand-in for the Samsung Pay SDK (not served by the registries here). The wallet app it talks to
// is not rebuilt: its state is kept in memory for the process, as the device's one wallet.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class SpaySdk {
  public static final int SPAY_NOT_SUPPORTED = 0;
  public static final int SPAY_READY = 2;
  public static final int ERROR_NONE = 0;
  public static final int ERROR_INVALID_PARAMETER = -4;
  public static final int ERROR_CARD_NOT_FOUND = -7;
  public static final String EXTRA_ERROR_REASON = "errorReason";

  public enum ServiceType {
    INAPP_PAYMENT,
    APP2APP
  }

  protected final PartnerInfo partnerInfo;

  protected SpaySdk(PartnerInfo partnerInfo) {
    this.partnerInfo = partnerInfo;
  }

  protected static Bundle reason(String reason) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_ERROR_REASON, reason);
    return bundle;
  }
}
