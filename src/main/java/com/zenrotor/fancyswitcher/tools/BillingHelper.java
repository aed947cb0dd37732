package com.zenrotor.fancyswitcher.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the purchase state of the gold item. initialize queries the store's inventory and then
 * broadcasts "inventory_finished"; until then the inventory counts as not loaded.
 */
public class BillingHelper {

    public static final String SKU_GOLD = "gold";

    private static BillingStore store;
    private static boolean inventoryLoaded;
    private static boolean goldPurchased;

    public static void initialize(Context context) {
        if (store == null) {
            store = new BillingStore();
        }
        goldPurchased = store.isOwned(SKU_GOLD);
        inventoryLoaded = true;
        context.sendBroadcast(new Intent("inventory_finished"));
    }

    /**
     * Releases the store. The last known purchase state is kept.
     */
    public static void dispose() {
        store = null;
        inventoryLoaded = false;
    }

    public static boolean isInventoryLoaded() {
        return inventoryLoaded;
    }

    public static boolean isGoldPurchased() {
        return goldPurchased;
    }

    /**
     * Starts the store's purchase flow for the gold item. Returns false when the store cannot sell
     * it.
     */
    public static boolean purchaseGold(Activity activity) {
        return isInventoryLoaded() && store.launchPurchaseFlow(activity, SKU_GOLD);
    }
}
