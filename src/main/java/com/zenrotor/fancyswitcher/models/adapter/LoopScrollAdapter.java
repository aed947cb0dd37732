/*
 * Makes a finite task list scroll without end by reporting a huge count and folding every position
 * back onto the real tasks with modulo count.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LoopScrollAdapter extends CustomAdapter
{
    private int virtualCount = Integer.MAX_VALUE;
    /**
     * The middle of the virtual range, which leaves room to scroll in either direction.
     */
    private int startPosition = virtualCount / 2;

    private boolean hasItems;

    public LoopScrollAdapter(Context context, ArrayList tasks)
    {
        super(context, tasks);
        // The real task count, captured once at construction; every modulo below divides by it.
        count = super.getCount();
        hasItems = count > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return super.getView(position % count, convertView, parent);
    }

    @Override
    public int getCount()
    {
        // With no tasks this reports 0, so no position ever reaches a modulo by zero.
        return hasItems ? virtualCount : 0;
    }

    @Override
    public final ActivityManager.RecentTaskInfo getTask(int position)
    {
        return super.getTask(position % count);
    }

    @Override
    public Object getItem(int position)
    {
        return getTask(position);
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position % count);
    }

    @Override
    public final int getFirstPosition()
    {
        // Rounds down to a multiple of count so the first shown position maps to task 0. With 4
        // tasks, 1073741823 becomes 1073741820, and reverse scrolling steps back to 1073741819,
        // which maps to task 3.
        int position = hasItems ? startPosition - startPosition % count : 0;

        if (hasItems && scrollingReverse &&  position > 0)
        {
            position--;
        }

        return position;
    }

}
