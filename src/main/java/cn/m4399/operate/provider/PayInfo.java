/*
 * Wraps one commodity name in a Commodity. Both objects have only final fields, so a different
 * commodity needs a new PayInfo.
 */
package cn.m4399.operate.provider;

/**
 * What the game is selling in the current payment.
 */
public class PayInfo {

    public final Commodity commodity;

    public PayInfo(String commodityName) {
        this.commodity = new Commodity(commodityName);
    }

    public static class Commodity {
        public final String name;

        Commodity(String name) {
            this.name = name;
        }
    }
}
