package com.zenrotor.fancyswitcher.controllers.managers;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.tools.DictionnaryAppID;

public abstract class ThumbnailManager 
{
	
	public static void storeThumbnail(int taskId, Bitmap thumbnail) 
	{
		ThumbnailReceiverService.saveThumbnail(thumbnail, taskId);
	}
	
	
	/**
	 * this method retreives a preview of a specific application
	 * 
	 * @param rti 
	 * 			Recent task whose preview is requested
	 * @param suffix 
	 * 			String containing the suffix (_r for the ARGB_8888 one)
	 * @return a Bitmap representing the preview of the app if it was 
	 * already opened and taken from it.
	 */
	public static synchronized Bitmap getThumbnail(ActivityManager.RecentTaskInfo rti, String suffix){
		// Get the name of the App
		String name = null;
		// An id of -1 marks a task that is not currently running, so the package name is used
		// directly.
		if (rti.id == -1) {
			name = rti.baseIntent.getComponent().getPackageName();
		} else {
			name = DictionnaryAppID.getTaskName(rti.id);
		}
		// Falls back to the package name when no name is recorded for the task id.
		if (name == null || name.isEmpty()) name = rti.baseIntent.getComponent().getPackageName();
		
		return CacheManager.getBitmapFromCache(name+suffix);
	}
	
	/**
	 * this method retreives a preview of a specific application
	 * 
	 * @param packageName
	 * 			String representing the name of the app
	 * @param suffix
	 * 			String containing the suffix (_r for the ARGB_8888 one)
	 * @return a Bitmap representing the preview of the app if it was 
	 * already opened and taken from it.
	 */
	public static synchronized Bitmap getThumbnail(String packageName, String suffix) {
		return CacheManager.getBitmapFromCache(packageName+suffix);
	}
	
	public static Drawable createBottomUpGradient(int color)
	{
		// Each colour channel is divided by 3 and alpha is kept. For example, ARGB
		// (255,200,100,50) becomes (255,66,33,16).
		int secondColor = Color.argb(Color.alpha(color), Color.red(color)/3, Color.green(color)/3, Color.blue(color)/3);
		// The darkened colour sits at the bottom and fades to black at the top.
		return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {secondColor, Color.BLACK});
	}
	
	public static Drawable createTopDownGradient(int color)
	{
		int secondColor = Color.argb(Color.alpha(color), Color.red(color)/3, Color.green(color)/3, Color.blue(color)/3);
		// The darkened colour sits at the top and fades to transparent at the bottom.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {secondColor, Color.TRANSPARENT});
	}
	
}
