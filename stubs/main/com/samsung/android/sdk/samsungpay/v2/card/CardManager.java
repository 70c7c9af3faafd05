// Stand-in for the Samsung Pay SDK: the wallet's cards of this issuer, kept in memory.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.ArrayList;
import java.util.List;

public class CardManager extends SpaySdk {
  static final List<Card> CARDS = new ArrayList<>();

  public CardManager(Context context, PartnerInfo partnerInfo) {
    super(partnerInfo);
  }

  /** The cards whose issuer is the one the filter names. */
  public void getAllCards(Bundle filter, GetCardListener listener) {
    String issuerName = filter == null ? null : filter.getString("issuerName");
    List<Card> cards = new ArrayList<>();
    synchronized (CARDS) {
      for (Card card : CARDS) {
        // A missing filter or issuerName returns every card in the list.
        if (issuerName == null || issuerName.equals(card.getCardInfo().getString("issuerName"))) {
          cards.add(card);
        }
      }
    }
    listener.onSuccess(cards);
  }

  /** Adds a card of a known type with a provisioning payload; it is active for this partner's issuer. */
  public void addCard(AddCardInfo info, AddCardListener listener) {
    String payload = info.getCardDetail() == null ? null : info.getCardDetail().getString("provisionPayload");
    if (info.getCardType() == null || info.getTokenizationProvider() == null || payload == null || payload.isEmpty()) {
      listener.onFail(ERROR_INVALID_PARAMETER, reason("card type, provider and payload are needed"));
      return;
    }
    Bundle cardInfo = new Bundle();
    cardInfo.putString("issuerName", partnerInfo.getData().getString("issuerName"));
    cardInfo.putString("cardType", info.getCardType());
    cardInfo.putString("tokenizationProvider", info.getTokenizationProvider());
    Card card;
    synchronized (CARDS) {
      // Ids run card-1, card-2 and so on in the order cards are added, and every card starts
      // ACTIVE without any provisioning round trip.
      card = new Card("card-" + (CARDS.size() + 1), Card.ACTIVE, cardInfo);
      CARDS.add(card);
    }
    listener.onProgress(1, 1, new Bundle());
    listener.onSuccess(ERROR_NONE, card);
  }

  /** A card of the wallet by its id, or null. */
  public static Card find(String cardId) {
    synchronized (CARDS) {
      for (Card card : CARDS) {
        if (card.getCardId().equals(cardId)) {
          return card;
        }
      }
    }
    return null;
  }
}
