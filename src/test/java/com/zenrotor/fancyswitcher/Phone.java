package com.zenrotor.fancyswitcher;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.CustomNotificationManager;
import com.zenrotor.fancyswitcher.models.adapter.CustomAdapter;
import com.zenrotor.fancyswitcher.tools.BillingHelper;
import com.zenrotor.fancyswitcher.tools.IconManager;
import com.zenrotor.fancyswitcher.tools.ProcessTools;
import com.zenrotor.fancyswitcher.views.widgets.CustomPopup;
import com.zenrotor.fancyswitcher.views.widgets.FloatingArea;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host as a phone has it: a few installed apps, each with a recent and a running task. */
public final class Phone {
	public static final String[] APPS = {"com.example.mail", "com.example.maps", "com.example.music"};

	private Phone() {
	}

	/** Android hands the recent tasks over as an ArrayList (the app casts them to one); the host as well. */
	@Implements(ActivityManager.class)
	public static class RecentTasksAsArrayList extends ShadowActivityManager {
		@Implementation
		@Override
		protected List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags) {
			return new ArrayList<ActivityManager.RecentTaskInfo>(super.getRecentTasks(maxNum, flags));
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The classes that keep the app process's state in static fields. */
	private static final Class<?>[] PROCESS_STATE = {ThumbnailReceiverService.class, CustomNotificationManager.class,
			CacheManager.class, FloatingArea.class, CustomPopup.class, CustomAdapter.class, ProcessTools.class,
			IconManager.class, BillingHelper.class};

	/**
	 * Each test runs in a new app process: the static state that an earlier test left starts empty again (the
	 * plain Object fields are locks, made once).
	 */
	private static void newProcess() {
		for (Class<?> cls : PROCESS_STATE) {
			for (Field field : cls.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != Object.class) {
					field.setAccessible(true);
					try {
						field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Installs a home screen and the apps, and gives each app a task, the first one the most recent. */
	public static void withApps(String... packages) {
		newProcess();
		// As with the developer option "Animator duration scale: off": each animation jumps to its end.
		ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
		Context context = context();
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
		List<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>();
		List<ActivityManager.RunningTaskInfo> running = new ArrayList<ActivityManager.RunningTaskInfo>();
		int id = 100;
		for (String pkg : packages) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
			shadowOf(context.getPackageManager()).installPackage(info);
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
			shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff3366cc + id));
			Intent base = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(main);
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.id = id;
			task.persistentId = id;
			task.taskId = id;
			task.baseIntent = base;
			task.baseActivity = main;
			task.topActivity = main;
			recent.add(task);
			ActivityManager.RunningTaskInfo run = new ActivityManager.RunningTaskInfo();
			run.id = id;
			run.taskId = id;
			run.baseActivity = main;
			run.topActivity = main;
			running.add(run);
			id++;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(recent);
		shadowOf(am).setTasks(running);
	}

	/**
	 * Starts the activity as Android does, then follows each activity it starts while the one before finishes,
	 * until one stays; returns that one.
	 */
	public static Activity launch(Intent intent) throws Exception {
		Activity activity = null;
		for (int hop = 0; hop < 10 && intent != null; hop++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			activity = controller.get();
			Intent next = shadowOf(activity).getNextStartedActivity();
			intent = activity.isFinishing() && next != null && context().getPackageName().equals(next.getComponent().getPackageName()) ? next : null;
		}
		return activity;
	}

	/** The launcher intent of this app, as read from its manifest. */
	public static Intent launcherIntent() {
		Context context = context();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
