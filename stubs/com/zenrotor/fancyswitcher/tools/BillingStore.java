package com.zenrotor.fancyswitcher.tools;

import android.app.Activity;

import java.util.HashSet;

/**
 * Billing stand-in: the store behind BillingHelper. It sells nothing and answers "not paid" for
 * every item. Only a test's own call to setOwned may mark an item owned; the app never calls it.
 */
public class BillingStore {

    private static final HashSet<String> ownedItems = new HashSet<String>();

    /**
     * For tests only: marks an item owned (or not) in this stand-in store.
     */
    public static void setOwned(String sku, boolean owned) {
        if (owned) {
            ownedItems.add(sku);
        } else {
            ownedItems.remove(sku);
        }
    }

    final boolean isOwned(String sku) {
        return ownedItems.contains(sku);
    }

    /**
     * This store cannot sell: no purchase flow is launched.
     */
    final boolean launchPurchaseFlow(Activity activity, String sku) {
        return false;
    }
}
