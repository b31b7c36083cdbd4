/*
 * Carries a chosen coupon's id and name from SelectCardFragment to EventBus subscribers.
 */
package com.jalrodex.rent.order.confirm;

public class SelectCardEvent {
    public String cardId;
    public String cardName;

    public SelectCardEvent(String cardId, String cardName) {
        this.cardId = cardId;
        this.cardName = cardName;
    }
}
