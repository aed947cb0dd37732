/*
 * Lists favorite apps by package name, each with the app's icon and label, and lets the user
 * reorder or remove them. The constructor looks up every icon and label once through the
 * PackageManager. It stores them in two lists that stay index-aligned with the package-name list,
 * and getView reads all three by position. moveItem and removeItem change the three lists in step,
 * pass the package-name list to AppTools.saveFavorites, and then refresh the view.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;

public class FavsListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * This is the caller's own list, not a copy, so moveItem and removeItem change it in place.
	 */
	private ArrayList packageNames;
	private ArrayList icons;
	private ArrayList labels;
	private int count;
	private Context context;
	
	public FavsListAdapter(Context context, ArrayList packageNames)
	{
		this.count = packageNames.size();
		this.packageNames = packageNames;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		
		icons = new ArrayList();
		labels = new ArrayList();
		PackageManager pm = context.getPackageManager();
		for(Object pkgObj : this.packageNames)
		{
			String pkg = (String) pkgObj;

			try
			{
				icons.add(pm.getApplicationIcon(pkg));
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// A null entry keeps icons aligned with packageNames when the package cannot be
				// found; that row then shows no image.
				icons.add(null);
				e.printStackTrace();
			}
			
			try
			{
				labels.add(pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES)).toString());
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// A null label keeps the index alignment when the package cannot be found; that
				// row's text is then set to null.
				labels.add(null);
				e.printStackTrace();
			}
		}
	}
	
    @Override
    public int getCount()
    {
        return packageNames.size();
    }

    @Override
    public Object getItem(int position)
    {
        return packageNames.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	Holder holder;
    	// Rows are recycled: the Holder stored as the view's tag saves repeating findViewById when
    	// a row is reused.
    	if(convertView == null)
    	{
    		holder = new Holder(this);
			convertView = inflater.inflate(R.layout.favs_list_row, parent, false);
			
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);

    		convertView.setTag(holder);
    	}
    	else
    	{
    		holder = (Holder) convertView.getTag();
    	}
    	
    	holder.iconView.setImageDrawable((Drawable) icons.get(position));
    	holder.nameView.setText((String) labels.get(position));
		
        return convertView;
    }
	
	public final void moveItem(int from, int to)
	{
		// The 'to' index refers to the list after removal, so for [A, B, C], moveItem(0, 2) gives
		// [B, C] and then [B, C, A]. All three lists get the same two steps, so they stay aligned.
		Drawable icon = (Drawable) icons.remove(from);
		icons.add(to, icon);		
		
		String label = (String) labels.remove(from);
		labels.add(to, label);
		
		String packageName = (String) packageNames.remove(from);
		packageNames.add(to, packageName);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		// Hands the new order to AppTools together with an editor on the default shared
		// preferences.
		AppTools.saveFavorites(edit, packageNames);
		
		notifyDataSetChanged();
	}
	
	public final void removeItem(int itemToRemove)
	{
		// The same index is removed from all three lists, because removing from only one would
		// shift the icons and labels onto the wrong rows.
		icons.remove(itemToRemove);
		labels.remove(itemToRemove);
		packageNames.remove(itemToRemove);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		AppTools.saveFavorites(edit, packageNames);
		
		notifyDataSetChanged();
	}

	/** class to keep row items */
	static class Holder
	{
		final FavsListAdapter adapter;
		ImageView iconView;
		TextView nameView;

		Holder(FavsListAdapter adapter)
		{
			this.adapter = adapter;
		}
	}
}
