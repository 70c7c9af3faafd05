// Stand-in for the Samsung Pay SDK: status and wallet information for a partner app.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

public class SamsungPay extends SpaySdk {
  private final Context context;

  public SamsungPay(Context context, PartnerInfo partnerInfo) {
    super(partnerInfo);
    this.context = context;
  }

  /** Ready for a partner that names its service for app-to-app use; not supported otherwise. */
  public void getSamsungPayStatus(StatusListener listener) {
    // Readiness depends only on the partner's data here, while the real SDK asks the Samsung Pay
    // app on the device.
    boolean app2app = ServiceType.APP2APP.toString().equals(partnerInfo.getData().getString("PartnerServiceType"));
    if (partnerInfo.getServiceId() == null || partnerInfo.getServiceId().isEmpty() || !app2app) {
      listener.onSuccess(SPAY_NOT_SUPPORTED, new Bundle());
    } else {
      listener.onSuccess(SPAY_READY, new Bundle());
    }
  }

  /** Answers the keys asked for: the device and the wallet user, both tied to this device. */
  public void getWalletInfo(List<String> keys, StatusListener listener) {
    if (keys == null || keys.isEmpty()) {
      listener.onFail(ERROR_INVALID_PARAMETER, reason("no keys"));
      return;
    }
    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    Bundle info = new Bundle();
    for (String key : keys) {
      if (key.equals("deviceId")) {
        info.putString(key, deviceId);
      } else if (key.equals("walletUserId")) {
        // Both ids are name-based UUIDs of ANDROID_ID, so they stay the same on one device but are
        // not ids held by a wallet.
        info.putString(key, UUID.nameUUIDFromBytes(("user:" + deviceId).getBytes()).toString());
      } else if (key.equals("walletDMId")) {
        info.putString(key, UUID.nameUUIDFromBytes(("dm:" + deviceId + partnerInfo.getServiceId()).getBytes()).toString());
      }
    }
    listener.onSuccess(ERROR_NONE, info);
  }
}
