// Stand-in for the ad-mediation host: the bid price an adapter reports before its load success.
package com.velrilio.sdk.models;

public class BidPrice {

    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "BidPrice(" + price + ")";
    }
}
