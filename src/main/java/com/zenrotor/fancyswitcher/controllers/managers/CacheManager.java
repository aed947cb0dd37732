package com.zenrotor.fancyswitcher.controllers.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static cache of preview bitmaps keyed by package name. Keys ending in "_r" belong in argbBitmaps
 * (ARGB_8888) and all other keys in rgbBitmaps (RGB_565). Both maps are null until
 * initLocalBitmaps runs, and null again after clearCache.
 */
public class CacheManager {
	
	private static String cacheDir;
	private static HashMap<String, Bitmap> rgbBitmaps;
	private static HashMap<String, Bitmap> argbBitmaps;
	
	/**
	 * Get the path to the cache directory
	 * 
	 * @return A String containing the path to the CacheDir
	 */
	public static String getCacheDir() {
		return cacheDir;
	}
	
	/**
	 * Get the cacheDir if exists (fast), otherwise initialize the cacheDir and returns it (slower).
	 * 
	 * @param context Reference to ApplicationContext or Activity
	 * @return A string pointing to the cache Directory of the application
	 */
	public static String getOrInitCacheDir(Context context){
		// An empty string also counts as uninitialised here, while getCacheFile re-initialises
		// only on null.
		if (cacheDir == null || cacheDir.isEmpty()) initCacheDir(context);
		return cacheDir;
	}
	
	/**
	 * Gets a file from the application cache
	 * 
	 * @param context Reference to ApplicationContext or Activity (Must be non-null only if !cacheIntialized)
	 * @param fileName Name of the file requested
	 * @return The file in the cache directory
	 */
	public static File getCacheFile(Context context, String fileName){
		if (cacheDir == null) initCacheDir(context);
		return new File(cacheDir+"/"+fileName);
	}
	
	/**
	 * Loads bitmap from the cache
	 * 
	 * @param key Name of the bitmap (package)
	 * @return The bitmap representing the previews or null
	 */
	public static Bitmap getBitmapFromCache(String key) {
		return getBitmapFromCache(key, true);
	}
	
	/**
	 * Loads bitmap from the cache
	 * 
	 * @param key Name of the bitmap (package)
	 * @param saveInHash If the bitmap is found in the storage, specifies if it must be saved back into the cache.
	 * @return The bitmap representing the previews or null
	 */
	public static Bitmap getBitmapFromCache(String key, boolean saveInHash) {
		Bitmap bmp = null;
		if (key == null || key.isEmpty()) return bmp;
		// If _r, then it's an argb8888 bitmap, otherwise rgb565
		if (key.endsWith("_r") && argbBitmaps != null) {
			if (argbBitmaps.containsKey(key)) {
				bmp = argbBitmaps.get(key);
			}
		} else {
			if (rgbBitmaps != null && rgbBitmaps.containsKey(key)) {
				bmp =  rgbBitmaps.get(key);
			}
		}
		
		// A recycled bitmap cannot be drawn, so it is reloaded from disk. With saveInHash the
		// reloaded copy replaces the stale map entry.
		if (bmp == null || (bmp != null && bmp.isRecycled())) {
			bmp = getBitmapFromStorage(key, saveInHash); 
		}
		
		return bmp;
	}
	
	
	/**
	 * Finds and return a bitmap from storage.
	 * 
	 * @param key			String representing name of bitmap (package name)
	 * @param saveInHash	Boolean specifying if the bitmap shall be saved back into the HashMap or not.
	 * @return				The bitmap found, or null.
	 */
	public static Bitmap getBitmapFromStorage(String key, boolean saveInHash){
		Bitmap bmp = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decode config follows the same suffix rule as the maps. For example, "com.app_r"
		// decodes as ARGB_8888 and "com.app" as RGB_565.
		opts.inPreferredConfig = (key.endsWith("_r")) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		opts.inDither = true;
		opts.inScaled = true;
		
		// Before initCacheDir has run, no file is read and null is returned.
		if (cacheDir != null) {
			// Look in storage
			String imgFilePath = cacheDir+"/"+key;
			File imgFile = new  File(imgFilePath);
			if(imgFile.exists()){
				bmp = BitmapFactory.decodeFile(imgFilePath, opts);
				// Decoded bitmaps are returned either way, but are cached only while the maps
				// exist.
				if (bmp != null && saveInHash) {
					if (key.endsWith("_r") && argbBitmaps != null){
						argbBitmaps.put(key, bmp);
					} else if (rgbBitmaps != null){
						rgbBitmaps.put(key, bmp);
					}
				}
			}
		}
		return bmp;
	}

	/**
	 * Initialize the cacheDir variable
	 * 
	 * @param context Reference to ApplicationContext or Activity
	 */
	public static void initCacheDir(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File preCacheDir = context.getExternalCacheDir();
		if (preCacheDir == null) {
			cacheDir = context.getCacheDir().getPath();
		} else {
			cacheDir = preCacheDir.getPath();
		}
	}

	/** 
	 * this method populates the bitmapsHashMaps
	 * 
	 * @param context An application Context or an Activty
	 * @param toLoad A List of the recent tasks whose bitmaps are put in the HashMap
	 */
	public static void initLocalBitmaps(Context context, List<ActivityManager.RecentTaskInfo> toLoad){
		// The ArrayList argument selects the private overload. Passing the List itself would call
		// this method again forever.
		initLocalBitmaps(context, new ArrayList<ActivityManager.RecentTaskInfo>(toLoad));
	}
	
	
	/** 
	 * this method populates the bitmapsHashMaps
	 * 
	 * @param context An application Context or an Activty
	 * @param toLoad An ArrayList of the recent tasks whose bitmaps are put in the HashMap
	 */
	private static void initLocalBitmaps(Context context, ArrayList<ActivityManager.RecentTaskInfo> toLoad){
		// initialize the arrays
		rgbBitmaps = new HashMap<String, Bitmap>(toLoad.size());
		// Any previous maps are replaced without recycling their bitmaps.
		argbBitmaps = new HashMap<String, Bitmap>(toLoad.size());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = true;
		
		// Initialize the cacheDir
        initCacheDir(context);
		
        // Populate the arrays
        for(ActivityManager.RecentTaskInfo ele: toLoad){ 
			// A failure for one task, such as a baseIntent with no component, is logged and skips
			// only that task.
			try {
				// Get the packageName
				String packageName = new Intent(ele.baseIntent).getComponent().getPackageName();
	            File img = new File(cacheDir+"/"+packageName);
	            // Only the plain file is checked. The "_r" load still runs and returns null if its
	            // file is absent.
	            if (img.exists() && img.isFile()) {
	            	getBitmapFromStorage(packageName, true);
	            	getBitmapFromStorage(packageName+"_r", true);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
     }
	}
	
	/** 
	 * this method broadcasts that a new preview of the key is available
	 * and replaces the cached bitmaps of the key with the new ones.
	 * 
	 * @param context 
	 * 			Current Context
	 * @param key 
	 * 			String representing the packageID of the preview to be updated
	 * @param newThumbnail
	 * 			Bitmap of the new preview
	 * @param newThumbnail_r
 	 * 			Bitmap of the new "_r" preview in ARGB_8888
	 */
	public static void updateThumbnail(Context context, String key, Bitmap newThumbnail, Bitmap newThumbnail_r){
		// First send a broadcast that a new thumbnail is available
		Intent it = new Intent("com.zenrotor.fancyswitcher.INTENT_NEW_THUMBNAIL");
		it.putExtra("key_id", key);
		context.sendBroadcast(it);
		
		// Now update the cache for the preview
		if (rgbBitmaps != null) {
			// The old ones are only checked, not recycled
			Bitmap old = rgbBitmaps.get(key);
			if (old != null) old.isRecycled(); 
			old = argbBitmaps.get(key+"_r");
			if (old != null) old.isRecycled();
			// Store the new ones			
			rgbBitmaps.put(key, newThumbnail);
			argbBitmaps.put(key+"_r", newThumbnail_r);
		} else {
			// With no maps, nothing would hold the new bitmaps, so they are recycled here. Callers
			// must not use them afterwards.
			if (newThumbnail != null && !newThumbnail.isRecycled()) newThumbnail.recycle();
			if (newThumbnail_r != null && !newThumbnail_r.isRecycled()) newThumbnail_r.recycle();
		}
	}
	
	/**
	 * this method remove all the thumbnails objects from the cache and the 
	 * HashMaps
	 */
	public static void clearCache(){
		if (rgbBitmaps != null){
			// Each "_r" bitmap is reached through its plain key. An "_r" entry with no plain
			// partner is not recycled here.
			for (String key : rgbBitmaps.keySet()) {
				try {
					rgbBitmaps.get(key).recycle();
					argbBitmaps.get(key+"_r").recycle();
				} catch (Exception e) {
					// Missing bitmap in one of the arrays, ignored
				}
			}
			
			rgbBitmaps.clear();
			argbBitmaps.clear();
			// While the maps are null, nothing is cached, and updateThumbnail recycles incoming
			// bitmaps until initLocalBitmaps runs again.
			rgbBitmaps = null;
			argbBitmaps = null;
		}
		
		File[] toDelete;
		File cacheD = new File(cacheDir);
		// Only direct children are deleted. File.delete fails quietly on non-empty subdirectories.
		if (cacheD.isDirectory()) {
			toDelete = cacheD.listFiles();
			for (File del : toDelete) {
				del.delete();
			}
		}
	}
	
}
