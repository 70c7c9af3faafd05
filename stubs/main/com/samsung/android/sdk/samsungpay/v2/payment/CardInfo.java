// Stand-in for the Samsung Pay SDK: the card a payment is made with.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Bundle;

public class CardInfo {
  private String cardId;
  private Bundle cardMetaData;

  public String getCardId() {
    return cardId;
  }

  public Bundle getCardMetaData() {
    return cardMetaData;
  }

  public static class Builder {
    private final CardInfo info = new CardInfo();

    public Builder setCardId(String cardId) {
      info.cardId = cardId;
      return this;
    }

    public Builder setCardMetaData(Bundle cardMetaData) {
      info.cardMetaData = cardMetaData;
      return this;
    }

    public CardInfo build() {
      return info;
    }
  }
}
