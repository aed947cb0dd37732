package com.zenrotor.fancyswitcher.models.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** class to keep row items */
class PopupAdapter$Holder
{
	/**
	 * Cached row views, kept as the row's tag for recycled rows.
	 */
	final PopupAdapter adapter;
	TextView textView;
	ImageView iconView;

	PopupAdapter$Holder(PopupAdapter adapter)
	{
		this.adapter = adapter;
	}
}
