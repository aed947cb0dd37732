package com.zenrotor.fancyswitcher.models.interfaces;

/**
 * A preference that can be locked behind gold. The style screens pass View.GONE (8) to
 * setGoldValue when gold is unlocked and View.VISIBLE (0) when it is locked.
 */
public interface IGoldPreference {

    void setGoldValue(int value);

    void setEnabled(boolean enabled);
}
