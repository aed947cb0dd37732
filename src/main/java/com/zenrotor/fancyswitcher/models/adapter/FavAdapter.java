/*
 * Lists favourite package names as icon cells plus one extra "+" cell, which comes last normally
 * and first when scrolling is reversed. Icons load asynchronously through IconManager: each one is
 * stored in the icons list by index and, if its row is on screen, faded into that row at once.
 * Rows drawn later read the icon from the list.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AnimationFactory;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.IconManager;
import com.zenrotor.fancyswitcher.tools.TraceLog;

import java.util.ArrayList;

public class FavAdapter extends BaseAdapter {

    boolean scrollingReverse;
    ArrayList icons;
    private LayoutInflater inflater;

    private ArrayList items;
    private IconManager iconManager;
    private Typeface typeface;
    private int itemCount;

    private boolean showIcon2;

    private final boolean disabled = false;

    public FavAdapter(final Context context, ListView listView, ArrayList packageNames) {
        TraceLog log = new TraceLog("smadapter");

        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");

        iconManager = IconManager.getInstance(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.items = packageNames;

        prefs.getBoolean("pref_key_icon_3d", false);
        // The 3D icon is forced off here whatever the preference holds, so getView takes its plain
        // branch.
        this.showIcon2 = false; // disable 3d

        this.scrollingReverse = prefs.getBoolean("pref_key_scrolling_reverse", false);

        this.inflater = LayoutInflater.from(context);
        this.itemCount = items.size();

        this.icons = new ArrayList(itemCount);
        // Prefilling with nulls lets the callback call set at any index before all icons arrive,
        // since ArrayList.set fails beyond the current size.
        for (int i = 0; i < itemCount; i++) icons.add(null);

        final ListView view = listView;

        iconManager.getIcons(items, new IconManager.OnGetIconListener() {
            @Override
            public final void onIconLoaded(int position, Drawable icon) {
                icons.set(position, icon);
                // Converts the data index to a list position: reversed mode puts "+" at row 0, so
                // data index 2 shows at row 3.
                if (scrollingReverse) position+=1;
                // Only rows currently on screen are updated, with the child offset taken from the
                // first visible row, e.g. first visible 4 and position 6 gives child 2.
                if (view != null && view.getFirstVisiblePosition() <= position && position <= view.getLastVisiblePosition()) {
                    final View itemView = view.getChildAt(position - view.getFirstVisiblePosition());
                    if (itemView != null) {

                        // Cross-fades from a transparent drawable to the icon over 200 ms.
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{context.getResources().getDrawable(R.drawable.transparent1), icon});
                        FavHolder holder = (FavHolder) itemView.getTag();

                        holder.icon.setImageDrawable(td);
                        td.setCrossFadeEnabled(true);
                        td.startTransition(200);

                    }
                }
            }
        });

        log.log("End init");
        log.end();

    }

    @Override
    public int getCount() {
        // One extra cell for the "+" entry.
        return itemCount + 1;
    }

    @Override
    public Object getItem(int position) {
        // With 3 items, normal mode gives rows 0 to 2 as packages and row 3 as "+"; reversed mode
        // gives row 0 as "+" and rows 1 to 3 as items 0 to 2.
        return (position == itemCount && !scrollingReverse || position == 0 && scrollingReverse) ? "+" : (String) items.get(scrollingReverse ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fav_list_item, parent, false);
            holder = new FavHolder(convertView);
            holder.txt.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (FavHolder) convertView.getTag();
        }

        if (position == itemCount && !scrollingReverse || position == 0 && scrollingReverse) {
            // Clears the icon so a recycled row does not keep a previous app's icon under the "+".
            holder.icon.setImageDrawable(null);
            holder.txt.setText("+");

        } else {
            position = scrollingReverse ? position - 1 : position;
            // May still be null if this icon has not loaded yet; the load callback fills the row
            // later.
            Drawable drawable = (Drawable) icons.get(position);
            holder.icon.setImageDrawable(drawable);
            holder.txt.setText("");

            if (showIcon2) {
                holder.icon2.setVisibility(View.VISIBLE);
                AnimationFactory.animateFlipPair(holder.icon2, holder.icon2.getLayoutParams().width, holder.icon, holder.icon.getLayoutParams().width);

                int mainColor = AppTools.getAverageColor(drawable);
                int fgColor = Color.argb(255, Math.max(0, Color.red(mainColor) - 30), Math.max(0, Color.green(mainColor) - 30), Math.max(0, Color.blue(mainColor) - 30));

                holder.icon2.setVisibility(View.VISIBLE);
                holder.icon2.setImageDrawable(drawable);
                holder.icon2.setBackgroundColor(fgColor);
                holder.icon.setBackgroundColor(fgColor);
            } else {
                // Resets the second icon, both backgrounds and any flip animation left on a
                // recycled row.
                holder.icon2.setVisibility(View.GONE);
                holder.icon2.setImageDrawable(null);
                holder.icon2.setBackgroundColor(0);
                holder.icon.setBackgroundColor(0);

                holder.icon2.setVisibility(View.GONE);
                AnimationFactory.clearAnimation(holder.icon);
                AnimationFactory.clearAnimation(holder.icon2);
            }

        }

        return convertView;
    }
}
