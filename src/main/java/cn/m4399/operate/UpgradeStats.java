/*
 * Keeps one count per upgrade way in a static array and logs each new total. Ways must be 0 to 3,
 * because record indexes the array directly. synchronized keeps increments from different threads
 * from being lost.
 */
package cn.m4399.operate;

/**
 * Counts the ways players take to upgrade outside the game: the game box from the redirect (0),
 * native (1) or external (2) dialog, and the external dialog's web page.
 */
public final class UpgradeStats {
    private static final int WAY_WAP = 3;
    private static final int[] COUNTS = new int[WAY_WAP + 1];

    private UpgradeStats() {
    }

    public static synchronized void record(int way) {
        COUNTS[way]++;
        Logger.debug("[UpgradeStats] way %d taken %d time(s)", way, COUNTS[way]);
    }

    public static void recordWap() {
        record(WAY_WAP);
    }
}
