/*
 * Supplies rows for a popup menu, each pairing a text label with an icon resource id taken from
 * the same index of two parallel lists.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends ArrayAdapter
{
	private LayoutInflater inflater;
	private ArrayList labels;
	private ArrayList iconResIds;

	
	/**
	 * create PopupAdapter
	 * 
	 * @param context
	 *        parent Context
	 * @param labels_ArrayList
	 *        List of menu labels
	 * @param icons_ArrayList
	 *        ArrayList of menu icon resource ids
	 */
	public PopupAdapter(Context context, List labels_ArrayList,
			ArrayList icons_ArrayList)
	{
		super(context, R.layout.popup_item, labels_ArrayList);
		// This copy is the list getView reads labels from.
		labels = new ArrayList(labels_ArrayList);
		// The list is stored as given. It needs an Integer for every label position, in the same
		// order, or getView fails on that row.
		iconResIds = icons_ArrayList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = new Holder(this);

		// A recycled row already carries its Holder in the tag, so the views are looked up only
		// when a row is first inflated.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.popup_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.popup_txt);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.popup_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		holder.textView.setText((String) labels.get(position));
		// Unboxes the stored Integer into the drawable resource id.
		holder.iconView.setImageResource(((Integer) iconResIds.get(position))
				.intValue());

		return convertView;
	}

	/** class to keep row items */
	static class Holder
	{
		final PopupAdapter adapter;
		TextView textView;
		ImageView iconView;

		Holder(PopupAdapter adapter)
		{
			this.adapter = adapter;
		}
	}
}
