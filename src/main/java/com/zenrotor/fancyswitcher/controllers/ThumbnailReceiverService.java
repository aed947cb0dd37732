/*
 * A long-running foreground service that watches which task is in front, keeps a cache of task
 * thumbnails with their reflections, and owns the floating swipe-area overlay. On its first start,
 * onStartCommand registers a broadcast receiver, adds the overlay, goes foreground, binds a
 * thumbnail receiver through the hidden ActivityManagerNative.getTasks call and loads the initial
 * bitmap cache, then starts MonitorRunnable. The runnable polls the top task every 200 ms on the
 * shared static Handler, rebinds the receiver when the user leaves an ordinary app, and can send
 * the system recents screen to MainActivity instead. All state is static, so the static helpers
 * other classes call depend on onStartCommand having set context and activityManager first.
 */
package com.zenrotor.fancyswitcher.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IThumbnailReceiver;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.CustomNotificationManager;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.BillingHelper;
import com.zenrotor.fancyswitcher.tools.DictionnaryAppID;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.widgets.FloatingArea;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ThumbnailReceiverService extends Service {

	/**
	 * Reflective handles into ActivityManagerNative, looked up again on every bindReceiver call.
	 */
	private static Method getDefaultMethod, getTasksMethod;
	private static Object activityManagerInstance;
	private static Class activityManagerNativeClass;
	/**
	 * Assigned in bindReceiver and read by the monitor, overrideMultitask and isTaskRunning; null
	 * until the first bind.
	 */
	static ActivityManager activityManager;
	/**
	 * Shared Handler that drives the monitor; set to null on screen off and recreated by
	 * startMonitor.
	 */
	public static Handler handler;
	private static BroadcastReceiver screenReceiver;
	private static FloatingArea floatingArea;
	private static ExtendedThumnailReceiver thumbnailReceiver;
	/**
	 * Raw list returned by the hidden getTasks call; saveThumbnail uses it to name tasks that
	 * DictionnaryAppID does not know.
	 */
	private static ArrayList recentTasks;
	private static boolean firstRun;
	/**
	 * Activity that the monitor finishes one second after the user leaves this app.
	 */
	public static Activity activity;
	/**
	 * Cached copy of pref_key_replace_switcher, read by the monitor on every tick.
	 */
	static boolean replaceSwitcher;
	/**
	 * The service itself, assigned at the top of each onStartCommand; null before the first start.
	 */
	static Context context;
	static Runnable monitorRunnable;
	static String homePackageName;

	public ThumbnailReceiverService() {
		// every new service instance runs the one-time setup again
		firstRun = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The monitor stops with the service; the next start begins a new one.
		if (handler != null)
			handler.removeCallbacks(monitorRunnable);
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);
		if (floatingArea != null)
			try {
				// removeView throws IllegalArgumentException when the view is not attached; that
				// case is swallowed.
				final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(floatingArea);
			} catch (IllegalArgumentException e) {}
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Must come first, because CacheManager, addFloatingArea and bindReceiver all read the
		// static context.
		context = this;
		// Resolved on every start so that a changed default launcher is seen; the monitor uses it
		// to skip rebinding when leaving home.
		homePackageName = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
	    		.resolveActivityInfo(getPackageManager(), 0).packageName;
		CacheManager.initCacheDir(this);
		BillingHelper.initialize(this);
		if (firstRun)
		{
			firstRun = false;
			// onStartCommand runs on the main thread, so this Handler and every monitor tick use
			// the main looper.
			handler = new Handler();
			thumbnailReceiver = new ExtendedThumnailReceiver();
			monitorRunnable = new MonitorRunnable(this);

			screenReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					final String action = intent.getAction();
					if (action.equals("service.intent.kill_all"))
					{
						// nothing to do here
					}
					else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
					{
						collapseFloatingArea();
					}
					else if (action.equals("com.zenrotor.fancyswitcher.intent.action.start_main"))
					{
						launchMainActivity();
					}
					else if (action.equals(Intent.ACTION_SCREEN_OFF))
					{
						// Screen off stops polling and drops the handler, so the next startMonitor
						// builds a fresh one.
						if (handler != null)
						{
							handler.removeCallbacks(monitorRunnable);
							handler = null;
						}
					}
					else if (action.equals(Intent.ACTION_SCREEN_ON))
					{
						startMonitor(context);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("service.intent.kill_all");
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction("com.zenrotor.fancyswitcher.intent.action.start_main");
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter);


			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean showSwipeArea = sharedPreferences.getBoolean("pref_key_swipearea_enabled", true);
			if (showSwipeArea)
				addFloatingArea();


			// Id 42 identifies the foreground notification; whether the visible notification is
			// shown comes from pref_key_show_notif.
			startForeground(42, CustomNotificationManager.buildNotification(this, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_notif", false)));

			// bindReceiver assigns activityManager, so it has to run before the getRecentTasks
			// call below, which would otherwise hit a null manager on the first start.
			bindReceiver();
			try {
				// An OutOfMemoryError while loading the initial cache is only logged, so the
				// monitor below still starts.
				CacheManager.initLocalBitmaps(this, activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		startMonitor(context);
		// START_STICKY lets the system restart the service after a kill; the new instance runs the
		// first-run setup again.
		return START_STICKY;
	}
    
    /**
     * Re-reads activityManager, replaces the thumbnail receiver, and calls the hidden
     * getTasks(maxNum, flags, receiver) by reflection with Integer.MAX_VALUE and 0. The new
     * receiver is passed to that call, and its return value is stored in recentTasks. Because
     * thumbnailReceiver.finished() runs on the old instance, this must only be called after
     * onStartCommand has created the first receiver. Any reflection failure is swallowed and
     * leaves recentTasks as it was.
     */
    public static void bindReceiver()
    {
    	
    	activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	
    	try {
    		thumbnailReceiver.finished(); // get rid of old instance of receiver
    		thumbnailReceiver = new ExtendedThumnailReceiver();
			// ActivityManagerNative is a hidden framework class that is not in the public SDK, so
			// it can only be reached by reflection.
			activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
    		final Class[] argsForGetTasksMethod = {int.class, int.class, IThumbnailReceiver.class};
    		final Object[] paramsGetTasksMethod = {Integer.MAX_VALUE, 0, thumbnailReceiver};
    	
	    	getDefaultMethod = activityManagerNativeClass.getMethod(
					"getDefault");
	    	getTasksMethod = activityManagerNativeClass.getMethod(
					"getTasks", argsForGetTasksMethod);
	    	// getDefault is static, so it is invoked with a null target.
	    	activityManagerInstance = getDefaultMethod.invoke(null);
			recentTasks = (ArrayList) getTasksMethod.invoke(activityManagerInstance, paramsGetTasksMethod);
			
    	} catch (InvocationTargetException e)
    	{
    		// failures of the hidden API are ignored
    	} catch (ClassNotFoundException e) {
    	} catch (IllegalArgumentException e) {
    	} catch (IllegalAccessException e) {
    	} catch (NoSuchMethodException e) {
    	} catch (RemoteException e) {
		}
		
    }
    /**
     * Resolves an app id for the task and writes the resized, bordered bitmap as a PNG to that
     * app's cache file and a reflection to "<path>_r". The in-memory cache is updated only when
     * the dictionary knows the task. On any failure, each intermediate bitmap that still exists is
     * recycled. PNG is lossless, so the quality arguments 100 and 30 do not change the output.
     */
    public static void saveThumbnail(Bitmap bitmap, int task_id)
    {
    	Bitmap resizedBmp = bitmap, cleanBitmap = null, reflection = null;
    	
    	FileOutputStream fos, fos_reflect;
    	try
    	{
    		String APPID = DictionnaryAppID.getTaskName(task_id); // appid from the dictionary, if known
    		if (APPID == null)
    			APPID = AppTools.getTaskActivityName(recentTasks,task_id); // otherwise derive it from the recent tasks
    		resizedBmp = AppTools.resizeToThumbnail(context,bitmap); // resize to thumbnail size
    		
    		final File cacheFile = CacheManager.getCacheFile(context, APPID); // cache file for this app
    		final Bitmap bitToDraw = AppTools.drawBorder(resizedBmp);
    		fos = new FileOutputStream(cacheFile);
    		bitToDraw.compress(Bitmap.CompressFormat.PNG, 100, fos);
    		fos.flush();
    		fos.close();

    		// The copy is taken before resizedBmp is recycled, because the reflection and the
    		// cache update below still need its pixels.
    		cleanBitmap = resizedBmp.copy(Bitmap.Config.ARGB_8888, false); // unmodified copy for the reflection

    		resizedBmp.recycle();
    		
    		final File cacheFile_reflection = new File(cacheFile.getPath() + "_r"); // reflection file (<cache file>_r)
    		reflection = AppTools.createReflection(cleanBitmap);
    		fos_reflect = new FileOutputStream(cacheFile_reflection);
    		reflection.compress(Bitmap.CompressFormat.PNG, 30, fos_reflect);
    		fos_reflect.flush();
    		fos_reflect.close();


			// A name found only through recentTasks names the file but never reaches the in-memory
			// cache.
			final String appId = DictionnaryAppID.getTaskName(task_id);
			if (appId != null)
			{
				CacheManager.updateThumbnail(context, appId, cleanBitmap, reflection);
			}
    		
    	} catch (FileNotFoundException e)
    	{
    		// Each bitmap is checked for null because the failure may come before it was made, and
    		// for isRecycled because resizedBmp is already recycled once the first file is
    		// written.
    		if (cleanBitmap != null && !cleanBitmap.isRecycled())
    			cleanBitmap.recycle();
    		if (resizedBmp != null && !resizedBmp.isRecycled())
    			resizedBmp.recycle();
    		if (reflection != null && !reflection.isRecycled())
    			reflection.recycle();
    	} catch (IOException e)
    	{
    		if (cleanBitmap != null && !cleanBitmap.isRecycled())
    			cleanBitmap.recycle();
    		if (resizedBmp != null && !resizedBmp.isRecycled())
    			resizedBmp.recycle();
    		if (reflection != null && !reflection.isRecycled())
    			reflection.recycle();
    	}catch (Exception e)
    	{
    		if (cleanBitmap != null && !cleanBitmap.isRecycled())
    			cleanBitmap.recycle();
    		if (resizedBmp != null && !resizedBmp.isRecycled())
    			resizedBmp.recycle();
    		if (reflection != null && !reflection.isRecycled())
    			reflection.recycle();
    	} catch (OutOfMemoryError e) {
    		if (cleanBitmap != null && !cleanBitmap.isRecycled())
    			cleanBitmap.recycle();
    		if (resizedBmp != null && !resizedBmp.isRecycled())
    			resizedBmp.recycle();
    		if (reflection != null && !reflection.isRecycled())
    			reflection.recycle();
    	}
    }

    /**
     * Removing any pending post before posting keeps a single monitor chain per handler, so
     * repeated starts (every onStartCommand and every screen-on) do not multiply the polling. The
     * replace setting is then refreshed.
     */
    public static void startMonitor(Context context)
    {
    	/*
    	 * Monitor runs every 200ms to get the activitymanager's topactivity.
    	 */
    	if (handler == null)
    	{
    		handler = new Handler();
    	}
    	else
    	{
    		handler.removeCallbacks(monitorRunnable);
    	}
    	handler.postDelayed(monitorRunnable, 200);
    	
    	replaceSwitcher = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_replace_switcher", false);
    	
    }
    public static void refreshReplaceSetting()
    {
    	// Without a started service there is nothing to refresh: startMonitor reads the setting.
    	if (context != null)
    		replaceSwitcher = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_replace_switcher", false);
    }
    
    /**
     * Runs from the monitor when the recents screen is in front. It makes up to 10 attempts, each
     * closing system dialogs, launching MainActivity and sleeping 100 ms, and stops as soon as
     * this app is the base of the top task. A final check follows another 100 ms later. In the
     * worst case this blocks the calling thread for 10 × 100 + 100 = 1100 ms.
     */
    public static void overrideMultitask()
    {
    	for (int i = 0; i < 10; i++)
    	{
    		if (!activityManager.getRunningTasks(1).get(0).baseActivity.getPackageName().equals(context.getPackageName()))
    		{
    			final Intent closeSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    			context.sendBroadcast(closeSystemDialogs);
    			launchMainActivity();
    			try {
    				Thread.sleep(100);
    			} catch (InterruptedException e) { /* not important */ }
    		}
    		else
    			break;
    	}

    	try {
    		Thread.sleep(100);
    	} catch (InterruptedException e) { /* not important */ }

    	if (!activityManager.getRunningTasks(1).get(0).baseActivity.getPackageName().equals(context.getPackageName()))
		{
    		launchMainActivity();
		}
    	
    }
    static void launchMainActivity()
    {
    	final Intent intent = new Intent(context, MainActivity.class);
    	// NEW_TASK is required when starting from a service context; CLEAR_TASK makes MainActivity
    	// the fresh root of its task.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    			| Intent.FLAG_ACTIVITY_CLEAR_TOP
    			| Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	// Marks the launch as coming from this app itself.
    	intent.putExtra("com.zenrotor.fancyswitcher.INTENT_LAUNCHED_BY_SELF", true);
    	context.startActivity(intent);
    	
    }
   
    public static boolean isFloatingShown()
    {
    	// True whenever an overlay object exists, whether or not it is currently expanded.
    	return (floatingArea != null);
    }
    public static void refreshFloatingArea()
    {
    	if (floatingArea != null)
    		floatingArea.refreshLayout();
    }
    
    public static void showFloatingArea()
    {
    	addFloatingArea();
    }
    
    public static boolean isFloatingAreaVisible()
    {
    	if (floatingArea == null)
    		return false;
    	// Reports the area's launchingMain flag rather than the view's visibility; false when
    	// there is no area.
    	return floatingArea.launchingMain;
    }
    
    public static void resetFloatingFlag()
	{
    	if (floatingArea != null)
    		floatingArea.launchingMain = false;
	}
    
    /**
     * Hiding removes the view and clears the reference, so isFloatingShown turns false. The
     * notification is refreshed in both cases.
     */
    public static void setFloatingAreaShown(boolean val)
	{
    	// Without a started service there is no area: onStartCommand adds it from the setting.
    	if (context == null)
    		return;
    	if (val)
		{
			addFloatingArea();
		}
    	else
		{
    		if (floatingArea != null)
			{
				final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				try {
					wm.removeView(floatingArea);
				} catch (IllegalArgumentException e)
				{

				}
				floatingArea = null;
			}
		}
		CustomNotificationManager.refreshNotification(context);
	}

    public static void resetFloatingArea()
	{
		if (floatingArea != null)
		{
			floatingArea.showNow();
		}
	}

    public static void editFloatingArea()
    {
    	if (floatingArea != null)
		{
    		floatingArea.setEditMode(true);
		}
    }

    public static void collapseFloatingArea()
    {
    	if (floatingArea != null)
		{
    		floatingArea.collapse();
		}
    }
    /**
     * Any existing overlay is removed first, so only one area stays attached to the window
     * manager. Requires context to be set.
     */
    private static void addFloatingArea()
	{
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (floatingArea != null)
		{
			try {
				wm.removeView(floatingArea);
			} catch (IllegalArgumentException e)
			{

			}
		}
		floatingArea = new FloatingArea(context);
		wm.addView(floatingArea, floatingArea.getWindowParams());
	}
    public static void setFloatingAreaEnabled(boolean val)
    {
    	if (floatingArea != null)
    		floatingArea.setAreaEnabled(val);
    }
    
    public static void setFloatingAreaActive(boolean val)
    {
    	if (floatingArea != null)
    		floatingArea.setActive(val);
    }

    public static void setSwipeStart(boolean val)
	{
		if (floatingArea != null)
		{
			floatingArea.setStartOnSwipe(val);
		}
	}

	public static void setInstantMode(boolean val)
	{
		if (floatingArea != null)
		{
			floatingArea.setInstant(val);
		}
	}

	public static void setRecentBarEnabled(boolean val)
	{
		if (floatingArea != null)
		{
			floatingArea.setRecentBarEnabled(val);
		}
	}

	public static void updateButtons()
	{
		if (floatingArea != null)
		{
			floatingArea.updateButtons();
		}
	}
    /**
     * A task id of -1 means no task. Before activityManager exists the task is assumed to be
     * running. Otherwise the task must be listed with numRunning > 0; for example, task 5 listed
     * with numRunning 0 gives false.
     */
    public static boolean isTaskRunning(int task_id)
    {
    	if (task_id == -1)
    		return false;
    	if (activityManager != null)
    	{
    		final ArrayList<ActivityManager.RunningTaskInfo> runningTasks= new ArrayList<ActivityManager.RunningTaskInfo>(activityManager.getRunningTasks(Integer.MAX_VALUE));
    		for (ActivityManager.RunningTaskInfo taskInfo : runningTasks)
    		{
    			if (taskInfo.id == task_id)
    			{
	    			if (taskInfo.numRunning > 0)
	    			{

	    				return true;
	    			}
    			}
    		}
    	}
    	else
    	{
    		return true;
    	}
    	return false;	    	
    }
   
    /**
     * Same test against a snapshot the caller already holds, which avoids a new query per task; a
     * null list falls back to a live isTaskRunning query.
     */
    public static boolean isTaskInList(ArrayList<ActivityManager.RunningTaskInfo> runningTasks, int task_id)
    {
    	if (task_id == -1)
    		return false;
    	if (runningTasks != null)
    	{
	     		for (ActivityManager.RunningTaskInfo taskInfo : runningTasks)
	    		{
	    			if (taskInfo.id == task_id)
	    			{
		    			if (taskInfo.numRunning > 0)
		    			{
		    				return true;
		    			}
	    			}
	    		}
    	}
    	else
    	{
    		return isTaskRunning(task_id);
    	}
    	return false;	    	
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }

    /**
     * Its fields persist across ticks. ownPackage reads the static context when the object is
     * built, so it must be created after onStartCommand sets context.
     */
    static class MonitorRunnable implements Runnable
    {
    	
    	final ThumbnailReceiverService service;
    	MonitorRunnable(ThumbnailReceiverService service_instance)
    	{
    		service = service_instance;
    	}
    	String currentPackage = "";
    	String lastPackage = "";
    	String ownPackage = context.getPackageName();
    	long lastSwitchTime = 0;
    	ComponentName baseActivity;
    	ActivityManager.RunningTaskInfo taskInfo;
    	@Override
    	public void run()
    	{
    		taskInfo = activityManager.getRunningTasks(1).get(0);
    		baseActivity = taskInfo.baseActivity;
    		currentPackage = baseActivity.getPackageName();
    		// The system recents screen is recognised as the systemui package with a short class
    		// name containing "recent".
    		if (replaceSwitcher &&
    				currentPackage.equals("com.android.systemui") &&
    				(baseActivity.getShortClassName().contains("recent")))
    		{
    			overrideMultitask();
    		}
    		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // reduce priority to save CPU
    		if (!currentPackage.equals(lastPackage))
    		{
    			// Rebinds when the user leaves any app other than home or this one; for example,
    			// going from a browser to home rebinds, but going from home to the browser does
    			// not.
    			if (!(lastPackage.equals(homePackageName) || lastPackage.equals(ownPackage)))
    			{
    				bindReceiver();
    			}

    			if (lastPackage.equals(ownPackage) && !currentPackage.equals(ownPackage))
    			{
    				// Leaving this app schedules at most one check per 2000 ms. If the user leaves
    				// at t=0 and comes back at t=0.5 s, the check at t=1 s sees this app's package
    				// and finishes nothing.
    				if ((System.currentTimeMillis() - this.lastSwitchTime) > 2000)// 2s
    				{
    					this.lastSwitchTime = System.currentTimeMillis();
	    				final MonitorRunnable monitor = this;
	    				final Handler handler = new Handler();
	    				handler.postDelayed(new Runnable() {
	    				    @Override
	    				    public void run() {
	    	    				if (!monitor.currentPackage.equals(monitor.ownPackage))
	    	    				{
	    	    					try {
	    	    						if (ThumbnailReceiverService.activity != null)
	    		    						ThumbnailReceiverService.activity.finish();
		    							ThumbnailReceiverService.activity = null;
									} catch (Exception e) {
										ThumbnailReceiverService.activity = null;
									}
	    	    				}
	    				    }
	    				}, 1000);
    				}
    			}

    			lastPackage = currentPackage;
    		}
        	// Reposts itself every 200 ms on the shared static handler, which keeps the loop
        	// running.
        	ThumbnailReceiverService.handler.postDelayed(this, 200);
        	
    	}
    };
}
