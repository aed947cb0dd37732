/*
 * Kills app processes off the main thread, using root force-stop commands or ActivityManager
 * depending on a preference. getInstance must run first: it stores the context and the root flag
 * in static fields that every instance and each AsyncKill task read. killPackage and killOtherApps
 * hand package lists to AsyncKill, which does the killing in the background and then, on the main
 * thread, may open AlertActivity and calls the optional callback.
 */
package com.zenrotor.fancyswitcher.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.views.AlertActivity;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;

public class ProcessTools {
	static boolean rootEnabled;
	static Context context;
	private static Object lock = new Object();

	/**
	 * Builds one "am force-stop <package>" command per entry and runs them as a single superuser
	 * batch; the lock keeps concurrent tasks from interleaving their batches. The shell's result
	 * is not inspected before returning true.
	 */
	static boolean killWithRoot(ArrayList packages) {
		synchronized (lock) {
			ArrayList<String> commands = new ArrayList<>();
			for (Object pn : packages) {
				String command = String.format("am force-stop %s", (String) pn);
				commands.add(command);
			}
			Shell.SU.run(commands);
		}
		return true;
	}

	public static ProcessTools getInstance(Context context) {
		ProcessTools.context = context;
		// Re-read on every call, defaulting to false, so a change to "pref_key_root" takes effect
		// for the next instance handed out.
		rootEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_root", false);
		return new ProcessTools();
	}

	public final void killPackage(String packageName, OnFinishCallback callback) {
		AsyncKill task = new AsyncKill(this);
		task.setTarget(context, packageName, callback).execute();
	}

	public final void killOtherApps(ArrayList blacklist) {
		Intent HomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityInfo ri = HomeIntent.resolveActivityInfo(context.getPackageManager(), 0);
		String currentHomePackage = ri.packageName;
		String myPackage = context.getApplicationInfo().packageName;

		String packageName;
		ArrayList myList = new ArrayList(blacklist);
		ArrayList killList = new ArrayList();
		// Entries are RecentTaskInfo, and the package comes from each task's base intent. Example:
		// tasks for the launcher, this app and a browser yield a kill list holding only the
		// browser package; a package with two tasks is listed twice.
		for (Object i : myList){
			//Kill all tasks except the home activity and ourselves
			packageName = ((ActivityManager.RecentTaskInfo)i).baseIntent.getComponent().getPackageName();
			if (!currentHomePackage.equals(packageName) && !myPackage.equals(packageName))
				killList.add(packageName);
		}
		AsyncKill task = new AsyncKill(this);
		task.setTargets(context, killList).execute();

	}

	public interface OnFinishCallback {
		void onFinished();
	}

	static class AsyncKill extends AsyncTask {
		private ArrayList packages;
		private Context context;
		private OnFinishCallback callback;
		final ProcessTools tools;

		AsyncKill(ProcessTools tools){
			super();
			this.tools = tools;
		}

		public final AsyncKill setTarget(Context context, String packageName, OnFinishCallback callback) {
			ArrayList ln = new ArrayList<>();
			ln.add(packageName);
			this.packages = ln;
			this.context = context;
			this.callback = callback;
			return this;
		}

		public final AsyncKill setTargets(Context context, ArrayList packages) {
			this.packages = packages;
			this.context = context;
			this.callback = null;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (tools.rootEnabled)
				tools.killWithRoot(packages);
			else {
				ActivityManager am = ((ActivityManager) tools.context.getSystemService(Context.ACTIVITY_SERVICE));
				for (Object i : packages){
					String name = (String)i;
					am.killBackgroundProcesses(name);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tools.context);
			// The alert is shown unless the user has set "warn_kill" to false.
			if(sp.getBoolean("warn_kill", true)){
				Intent intent = new Intent(tools.context, AlertActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}

			if(callback != null)
				callback.onFinished();
			super.onPostExecute(o);
		}
	}
}
