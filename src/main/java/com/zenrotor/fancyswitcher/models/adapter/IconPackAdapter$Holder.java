package com.zenrotor.fancyswitcher.models.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * class to keep row items
 */
class IconPackAdapter$Holder
{
	/**
	 * Cached row views, kept as the row's tag so recycled rows skip findViewById.
	 */
	final IconPackAdapter adapter;
	ImageView iconView;
	TextView nameView;

	IconPackAdapter$Holder(IconPackAdapter adapter)
	{
		this.adapter = adapter;
	}
}
