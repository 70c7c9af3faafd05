// Stand-in for Google's TapAndPay client. Answers come from the in-memory wallet in TapAndPay.
// The wallet's screens (push provisioning, wallet creation, token view) are activities started for
// a result; the intent carries what the wallet made, so whoever plays the screen returns it.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TapAndPayClient {
  public static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";
  public static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";
  public static final String ACTION_VIEW_TOKEN = "com.google.android.gms.tapandpay.VIEW_TOKEN";

  private final Activity activity;

  TapAndPayClient(Activity activity) {
    this.activity = activity;
  }

  /** Opens the provisioning screen; the wallet keeps the new token, active. */
  public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
    // The id is a name-based UUID of the opaque card bytes, so the same card always gets the same
    // id, and the token is stored before the screen opens, so it stays even if that screen is
    // cancelled.
    String issuerTokenId = UUID.nameUUIDFromBytes(request.getOpaquePaymentCard()).toString();
    synchronized (TapAndPay.class) {
      TapAndPay.tokens.add(new TokenInfo(issuerTokenId, request.getTokenServiceProvider(),
          request.getNetwork(), TapAndPay.TOKEN_STATE_ACTIVE, request.getDisplayName(),
          request.getLastDigits()));
    }
    activity.startActivityForResult(new Intent(ACTION_PUSH_TOKENIZE)
        .putExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID, issuerTokenId), requestCode);
  }

  public void createWallet(Activity activity, int requestCode) {
    synchronized (TapAndPay.class) {
      if (TapAndPay.activeWalletId == null) {
        // A wallet exists as soon as this runs, whatever result the screen later gives.
        TapAndPay.activeWalletId = UUID.randomUUID().toString();
      }
    }
    activity.startActivityForResult(new Intent(ACTION_CREATE_WALLET), requestCode);
  }

  public Task<String> getActiveWalletId() {
    synchronized (TapAndPay.class) {
      return TapAndPay.activeWalletId != null ? Tasks.forResult(TapAndPay.activeWalletId)
          : Tasks.forException(new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)));
    }
  }

  public Task<String> getStableHardwareId() {
    String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    return Tasks.forResult(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString());
  }

  public Task<List<TokenInfo>> listTokens() {
    synchronized (TapAndPay.class) {
      return Tasks.forResult(new ArrayList<>(TapAndPay.tokens));
    }
  }

  public Task<PendingIntent> viewToken(ViewTokenRequest request) {
    TokenInfo token = find(request.getTokenServiceProvider(), request.getIssuerTokenId());
    if (token == null) {
      return Tasks.forException(new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND)));
    }
    Intent view = new Intent(ACTION_VIEW_TOKEN).putExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID, token.getIssuerTokenId());
    return Tasks.forResult(PendingIntent.getActivity(activity, 0, view, PendingIntent.FLAG_IMMUTABLE));
  }

  /** The first active token of the wallet is the one selected for payments. */
  public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
    TokenInfo token = find(tokenServiceProvider, issuerTokenId);
    if (token == null) {
      return Tasks.forException(new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND)));
    }
    TokenInfo selected = null;
    synchronized (TapAndPay.class) {
      for (TokenInfo candidate : TapAndPay.tokens) {
        // Selected here just means the first active token in insertion order, not a default the
        // user picked in the wallet.
        if (selected == null && candidate.getTokenState() == TapAndPay.TOKEN_STATE_ACTIVE) {
          selected = candidate;
        }
      }
    }
    return Tasks.forResult(new TokenStatus(token.getTokenState(), token == selected));
  }

  private static TokenInfo find(int tokenServiceProvider, String issuerTokenId) {
    synchronized (TapAndPay.class) {
      for (TokenInfo token : TapAndPay.tokens) {
        if (token.getTokenServiceProvider() == tokenServiceProvider && token.getIssuerTokenId().equals(issuerTokenId)) {
          return token;
        }
      }
    }
    return null;
  }
}
