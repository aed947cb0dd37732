package com.zenrotor.fancyswitcher.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;

import java.util.HashMap;

/**
 * Static dictionary of task id -> package name, refilled from the recent tasks. The service reads it
 * from its own threads, so every access is synchronized on the map.
 */
public class DictionnaryAppID {
	
	private static final HashMap<Integer, String> taskNames = new HashMap<Integer, String>();
	
	/**
	 * Replaces the dictionary with the current recent tasks. Tasks without an id (-1) are skipped.
	 */
	public static void loadTaskNames(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		synchronized (taskNames) {
			taskNames.clear();
			for (RecentTaskInfo rti : am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE)) {
				if (rti.id == -1)
					continue;
				taskNames.put(rti.id, rti.baseIntent.getComponent().getPackageName());
			}
		}
	}
	
	/**
	 * Returns the package name of the task, or null when the task is unknown.
	 */
	public static String getTaskName(int taskId) {
		synchronized (taskNames) {
			return taskNames.get(taskId);
		}
	}
}
