/*
 * Finds icon packs by asking the PackageManager for activities that answer three launcher theme
 * intents, and shows each pack once with its icon and label. loadThemes runs once, from the
 * constructor. It fills resolveInfos, labels and icons in the same order, so one position indexes
 * all three, while the HashSet only filters out repeats. getResolveInfo and getLabel let callers
 * read a chosen pack's activity and name by list position.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class IconPackAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private SharedPreferences prefs;
	
	private ArrayList resolveInfos;

	/**
	 * Used only to skip packages already seen; the display order comes from the lists.
	 */
	private HashSet packageNames;
	private ArrayList labels;
	private ArrayList icons;
	
	public IconPackAdapter(Context ctx)
	{
		this.context = ctx;
		this.inflater = LayoutInflater.from(this.context);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		packageNames = new HashSet();
		labels = new ArrayList();
		icons = new ArrayList();
		
		loadThemes();
	}
	
	private void loadThemes()
	{
		List themes;
		PackageManager pm = context.getPackageManager();
		
		// ADW style intent
		Intent i = new Intent("org.adw.launcher.THEMES");
		List infos = pm.queryIntentActivities(i, 0);
		
		// GO style intent
		i = new Intent("com.gau.go.launcherex.theme");
		List go_infos = pm.queryIntentActivities(i, 0);
		
		// next launcher style intent, not queried
		new Intent("com.gtp.nextlauncher.theme");
		
		// new apex style intent
		i = new Intent(Intent.ACTION_MAIN);
		i.addCategory("com.anddoes.launcher.THEME");
		List theme_infos = pm.queryIntentActivities(i, 0);

		// The query order decides which ResolveInfo is kept for a package that answers several
		// intents: ADW results first, then GO, then the Apex theme category.
		themes = new ArrayList();
		themes.add(infos);
		themes.add(go_infos);
		themes.add(theme_infos);
		resolveInfos = new ArrayList();
		Iterator theme_Itr = themes.iterator();
		
		while (theme_Itr.hasNext()) {
			// The same variable is reused for each query's result list in turn.
			infos = ((List) theme_Itr.next());
			Iterator info_Itr = infos.iterator();
			
			while (info_Itr.hasNext()) {
				ResolveInfo info = (ResolveInfo) info_Itr.next();
				String packageName = info.activityInfo.packageName;
				
				// For example, a package that matches both the ADW and Apex queries is listed
				// once, with its ADW match.
				if (packageNames.contains(packageName)) {
					//avoid duplicates!
					continue;
				}
				
				packageNames.add(packageName);
				resolveInfos.add(info);
				
				// Labels and icons are loaded here, so building the adapter does one load per
				// pack, and getView only reads the cached values.
				labels.add(info.activityInfo.loadLabel(pm).toString());
				icons.add(info.activityInfo.loadIcon(pm));
			}
		}		
	}
	
    @Override
    public int getCount()
    {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getResolveInfo(position);
    }
    
    public final ResolveInfo getResolveInfo(int position)
    {
    	return (ResolveInfo) resolveInfos.get(position);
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
    	// Rows are recycled: a reused row's Holder comes back from its tag instead of repeating
    	// findViewById.
    	if(convertView == null)
    	{
			convertView = inflater.inflate(R.layout.iconpack_item, parent, false);
			holder = new Holder(this);
			
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
    	}
    	else holder = (Holder) convertView.getTag();
        
    	holder.iconView.setImageDrawable((Drawable) icons.get(position));
    	holder.nameView.setText((String) labels.get(position));
		
        return convertView;
    }
    
    public final String getLabel(int position)
    {
    	return (String) labels.get(position);
    }
	
	/**
	 * class to keep row items
	 */
	static class Holder
	{
		final IconPackAdapter adapter;
		ImageView iconView;
		TextView nameView;

		Holder(IconPackAdapter adapter)
		{
			this.adapter = adapter;
		}
	}
}
