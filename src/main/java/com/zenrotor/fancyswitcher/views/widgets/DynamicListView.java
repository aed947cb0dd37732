/*
 * A ListView subclass that adds no behaviour of its own, since each constructor only forwards its
 * arguments to the matching ListView constructor.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the icon pack screen (iconpack_activity's list_view).
 */
public class DynamicListView extends ListView {

	public DynamicListView(Context context) {
		super(context);
	}

	/**
	 * Inflating this view from an XML layout calls this two-argument constructor, so removing it
	 * would break those layouts.
	 */
	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
