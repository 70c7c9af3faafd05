// Stand-in for the Samsung Pay SDK: starts a payment with a card of the wallet.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;

public class PaymentManager extends SpaySdk {
  public PaymentManager(Context context, PartnerInfo partnerInfo) {
    super(partnerInfo);
  }

  /** Pays with an active card of the wallet that belongs to the issuer the request names. */
  public void startSimplePay(CardInfo cardInfo, StatusListener listener) {
    Card card = CardManager.find(cardInfo.getCardId());
    Bundle meta = cardInfo.getCardMetaData();
    if (card == null || !Card.ACTIVE.equals(card.getCardStatus())
        || !card.getCardInfo().getString("issuerName").equals(meta.getString("issuerName"))) {
      listener.onFail(ERROR_CARD_NOT_FOUND, reason("no active card " + cardInfo.getCardId()));
      return;
    }
    listener.onSuccess(ERROR_NONE, new Bundle());
  }
}
