// Stand-in for the ad-mediation host: price parsing for bids.
package com.velrilio.sdk.base;

public final class WMBidUtil {

    private WMBidUtil() {
    }

    /**
     * Reads a number, a numeric string or a decimal string (truncated: "12.9" gives 12). Null,
     * blank or unparsable values give 0.
     */
    public static int parseInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        String text = String.valueOf(value).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
