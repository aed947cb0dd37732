package com.zenrotor.fancyswitcher.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;

/**
 * Kills apps through su when the root preference is set, otherwise through ActivityManager. Its
 * state is static, so each getInstance call overwrites the context and root flag for all
 * instances.
 */
public class ProcessTools {
	static boolean rootEnabled;
	static Context context;
	private static Object lock = new Object();

	/**
	 * Sends all force-stop commands in one su call. The lock keeps concurrent kill tasks from
	 * interleaving. Always returns true.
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
		rootEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_root", false);
		return new ProcessTools();
	}

	public final void killPackage(String packageName, ProcessTools$onFinishCallback callback) {
		ProcessTools$AsyncKill task = new ProcessTools$AsyncKill(this);
		task.setTarget(context, packageName, callback).execute();
	}

	/**
	 * Entries must be ActivityManager.RecentTaskInfo. The current launcher and this app are never
	 * added to the kill list, and no callback is set.
	 */
	public final void killOtherApps(ArrayList blacklist) {
		Intent HomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityInfo ri = HomeIntent.resolveActivityInfo(context.getPackageManager(), 0);
		String currentHomePackage = ri.packageName;
		String myPackage = context.getApplicationInfo().packageName;

		String packageName;
		ArrayList myList = new ArrayList(blacklist);
		ArrayList killList = new ArrayList();
		for (Object i : myList){
			//Kill all tasks except the home activity and ourselves
			packageName = ((ActivityManager.RecentTaskInfo)i).baseIntent.getComponent().getPackageName();
			if (!currentHomePackage.equals(packageName) && !myPackage.equals(packageName))
				killList.add(packageName);
		}
		ProcessTools$AsyncKill task = new ProcessTools$AsyncKill(this);
		task.setTargets(context, killList).execute();

	}
}
