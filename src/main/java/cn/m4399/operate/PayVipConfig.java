/*
 * A plain data holder for the pay page's VIP settings. Offer's fields are public and are filled
 * and read directly, with no checks.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VIP settings of the pay page.
 */
public class PayVipConfig {

    /**
     * The VIP offer shown for an order: the user's level ("0" when not VIP) and score, the score
     * each yuan earns, and per level above ("1", "2", ...) the score it needs and its offer fields.
     */
    public static class Offer {
        public boolean enabled;
        public String level;
        public String levelName;
        public boolean isMember;
        public int score;
        /**
         * The score earned per yuan of the order; with a rate of 10, a 6-yuan order earns 60.
         */
        public int scoreRate;
        public JSONObject levelScores;
        /** One or two field names of a level entry whose values fill {@link #offerFormat}. */
        public JSONArray offerKeys;
        public String offerFormat;
        public String notVipOffer;
        public String maxLevelOffer;
    }
}
