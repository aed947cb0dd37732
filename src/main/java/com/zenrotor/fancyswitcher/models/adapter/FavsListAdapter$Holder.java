package com.zenrotor.fancyswitcher.models.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** class to keep row items */
class FavsListAdapter$Holder
{
	/**
	 * Cached row views, kept as the row's tag so recycled rows skip findViewById.
	 */
	final FavsListAdapter adapter;
	ImageView iconView;
	TextView nameView;

	FavsListAdapter$Holder(FavsListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
