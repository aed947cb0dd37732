package com.zenrotor.fancyswitcher.tools;

/**
 * Answers whether the paid "gold" options are unlocked. The answer comes from the billing state
 * only; nothing else (keys, settings, dates) can unlock them.
 */
public class GoldTools {

    public static boolean isGoldUnlocked() {
        return BillingHelper.isGoldPurchased();
    }
}
