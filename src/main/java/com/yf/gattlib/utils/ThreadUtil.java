/*
 * Two sleep helpers that swallow InterruptedException: sleepWeak can return early on interrupt,
 * while sleep recomputes the remaining time from the wall clock after each wake.
 */
package com.yf.gattlib.utils;

public final class ThreadUtil {
    public static void sleepWeak(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static void sleep(long millis) {
        long c = System.currentTimeMillis();
        long r = millis;
        // keep sleeping until the full time has passed, even if interrupted
        do {
            try {
                Thread.sleep(r);
            } catch (InterruptedException e) {
            }
            r = c + millis - System.currentTimeMillis();
        } while (r > 0);
    }
}
