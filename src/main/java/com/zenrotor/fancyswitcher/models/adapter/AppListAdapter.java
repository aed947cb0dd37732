/*
 * Shows every launcher activity as a row with icon, label and checkbox, sorted case-insensitively
 * by label, and tracks which rows are checked. The constructor queries the package manager, sorts
 * the results, starts a background task that loads icons and labels in that sorted order, marks
 * rows whose package is in the given set, and then waits for the task to finish. Rows, icons,
 * labels, checked states and selections all share the same position index. Checkbox clicks,
 * including those forwarded from a row click, update both checkedStates and selectedInfos.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener {

    private int count;
    private Context context;
    private List resolveInfos;
    private SparseArray selectedInfos;
    private LayoutInflater inflater;
    private final String excludeListName = "ExcludeList";
    private ArrayList checkedStates;
    PackageManager packageManager; 
    ArrayList icons, labels;
    private Async loadTask;


    public AppListAdapter(Context context, ArrayList<String> excludedApps) {
        // Copies the list into a set so membership checks are constant-time; duplicate names
        // collapse into one entry.
        HashSet<String> set = new HashSet<String>(excludedApps.size());
        for (String packageName : excludedApps)
            set.add(packageName);
        initialize(context, set);
    }

    public AppListAdapter(Context context, HashSet<String> excludedApps) {
        initialize(context, excludedApps);
    }

    private void initialize(Context context, HashSet<String> excludedApps) {
        packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The row count is fixed here; apps installed or removed later are not reflected.
        count = resolveInfos.size();
        icons = new ArrayList();
        labels = new ArrayList();

        // Keyed by sorted position, holding the ResolveInfo of each checked row.
        selectedInfos = new SparseArray(count);
        final PackageManager manager = this.packageManager;
        // Compares labels ignoring case, so "apple" sorts before "Banana"; labels are loaded again
        // on every comparison.
        Collections.sort(resolveInfos, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                ResolveInfo resolveInfo1 = (ResolveInfo) lhs;
                ResolveInfo resolveInfo2 = (ResolveInfo) rhs;
                String label1 = resolveInfo1.loadLabel(manager).toString();
                String label2 = resolveInfo2.loadLabel(manager).toString();
                return label1.compareToIgnoreCase(label2);
            }
        });
        // Sorting must finish before the task starts, because the task appends icons and labels in
        // list order and getView reads them by that same position.
        loadTask = new Async(this, resolveInfos);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        checkedStates = new ArrayList(count);
        // TODO maybe a better data structure?
        int i = 0;
        // Runs while the task is loading; this loop touches only checkedStates and selectedInfos,
        // not the lists the task fills.
        for (ResolveInfo ri : (List<ResolveInfo>)resolveInfos) {
            // Every activity whose package is in the set starts checked, so two launcher
            // activities of one package are both checked.
            if (excludedApps.contains(ri.activityInfo.packageName)) {
                checkedStates.add(true);
                selectedInfos.put(i, ri);
            } else {
                checkedStates.add(false);
            }
            i++;
        }

        // make sure load async task is done
        try {
            // Blocks until all icons and labels are loaded so getView finds a full list; an
            // interruption or task failure is only printed, and the lists may then be short.
            loadTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public final SparseArray getSelectedInfos() {
        return selectedInfos;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Fills the adapter's icon and label lists off the calling thread, one entry per ResolveInfo
     * in order.
     */
    class Async extends AsyncTask<Void, Integer, Void> {

        final AppListAdapter adapter;
        private List resolveInfos;
        boolean finished = false;

        public Async(AppListAdapter listAdapter, List resolveInfos) {
            adapter = listAdapter;
            this.resolveInfos = resolveInfos;
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (ResolveInfo ri : (List<ResolveInfo>)resolveInfos) {
                adapter.icons.add(ri.loadIcon(adapter.packageManager));
                adapter.labels.add(ri.loadLabel(adapter.packageManager).toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Set on the UI thread once loading has completed.
            finished = true;
            super.onPostExecute(result);
        }
    }

    /**
     * getView indexes both lists, so they are needed for as long as rows are bound.
     */
    public final void clearLoadedData() {
        icons = null;
        labels = null;
    }

    private ResolveInfo getResolveInfo(int position) {
        return (ResolveInfo) resolveInfos.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getResolveInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which holds because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        // Inflates and wires a row only once; recycled rows reuse the Holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exclude_list_item, parent, false);
            holder = new Holder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.checkBox.setOnClickListener(this);
            // A tap on the row clicks its checkbox, which toggles it and reaches onClick below, so
            // both paths share one update.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    holder.checkBox.performClick();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.icon.setImageDrawable((Drawable) icons.get(position));
        holder.name.setText((CharSequence) labels.get(position));
        // A recycled checkbox moves between rows, so its tag is reset to the current position for
        // onClick to read.
        holder.checkBox.setTag(position);
        // Restores this row's state, since a recycled checkbox still shows the previous row's
        // state.
        holder.checkBox.setChecked((Boolean) checkedStates.get(position));

        return convertView;
    }

    @Override
    public void onClick(View v) {

        CheckBox cb = (CheckBox)v;
        // The checkbox has already toggled when this runs, so this is the new state.
        boolean isChecked = cb.isChecked();
        Integer pos = (Integer)v.getTag();
        checkedStates.set(pos, isChecked);

        if (isChecked) {
            selectedInfos.put(pos, getResolveInfo(pos));
        } else {
            // Removes by key, so a position that was never selected is left as is.
            selectedInfos.remove(pos);
        }
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    public class Holder {

        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        final AppListAdapter adapter;

        public Holder(AppListAdapter listAdapter) {
            adapter = listAdapter;
        }
    }
}
