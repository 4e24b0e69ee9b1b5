/* Stand-in for China Mobile's game base SDK, which the payment plugins probe by name (its
   presence selects China Mobile's game base payment) and whose music setting StandardPlugin reads. */
package cn.cmgame.billing.api;

public class GameInterface {
    /**
     * Always true here; the real SDK reports the game's music setting.
     */
    public static boolean isMusicEnabled() {
        return true;
    }
}
