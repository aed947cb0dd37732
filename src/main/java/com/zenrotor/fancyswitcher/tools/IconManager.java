package com.zenrotor.fancyswitcher.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Resolves app icons from the icon pack named in preferences and falls back to the app's own icon.
 * The component-to-drawable-name cache is static, so every instance shares it until clearCache.
 */
public class IconManager {
	//Class for fetching third party icon packs
	private Context context;
	private static Map iconCache;
	/**
	 * Guards iconCache across instances. fillIcons holds it for the whole lookup, so concurrent
	 * icon tasks run their scans one at a time.
	 */
	private static Object lock = new Object();

	private IconManager(Context context) {
		this.context = context;
		if(iconCache == null)
			iconCache = new HashMap();
	}

	
	public static IconManager getInstance(Context context) {
		return new IconManager(context);
	}

	public static void clearCache(){
		synchronized (lock){
			if(iconCache != null)
				iconCache.clear();
			// Setting the cache to null after clearing makes the next constructor or fillIcons
			// allocate a fresh map.
			iconCache = null;
		}
	}

	/**
	 * Writes into iconArray at the same index as ComponentList, so iconArray must already have
	 * that many slots. Slots with no pack icon keep their old value. A null or empty pack name
	 * returns at once.
	 */
	private void fillIcons(String IconPackageName, PackageManager packageManager, ArrayList ComponentList, ArrayList iconArray) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException{
		Drawable d;
		if (IconPackageName == null || (IconPackageName != null && IconPackageName.isEmpty()))
			return;
		synchronized (lock) {
			TraceLog log = new TraceLog("icon");
			Context iconPackContext = context.createPackageContext(IconPackageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources iconPackRes = packageManager.getResourcesForApplication(IconPackageName);

			int i, iCount = 0;
			String componentName;
			if (iconCache == null)
				iconCache = new HashMap();
			ArrayList tempComponents = new ArrayList();
			for (i = 0; i < ComponentList.size(); i++){
				componentName = (String) ComponentList.get(i);
				if(componentName == null)
					continue;
				// Cache values are drawable names, or the NOT_IN_PACK marker for components
				// already found absent.
				String cached = (String) iconCache.get(componentName);
				if (cached != null){
					log.log(componentName + " status = CACHED [" + cached + "]");
				} else {
					log.log(componentName + " status = UNFOUND");
					tempComponents.add(componentName);
					iCount++;
				}
			}
			if (iCount > 0) {
				log.logMessage("Need to find " + iCount + " icons in XML");
				XmlPullParser parser = null;
				InputStream appfilterStream = null;
				try {
					//could throw Resources.NotFoundException, if appfilter does not exist in this pack
					parser = iconPackRes.getXml(iconPackRes.getIdentifier("appfilter", "xml", IconPackageName));
				} catch (Resources.NotFoundException e){
					//packs which do not have their own 'appfilter' file, but like bundle their assets.
					appfilterStream = iconPackContext.getAssets().open("appfilter.xml");
					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
					parserFactory.setNamespaceAware(true);
					parser = parserFactory.newPullParser();
					parser.setInput(appfilterStream, "UTF-8");
				}
				if (parser == null) {
					return;
				}
				for (int eventType = parser.getEventType();
					 eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					// skip first event and safety check for unknown codes.
					if (eventType == XmlPullParser.START_DOCUMENT
							|| eventType == XmlPullParser.END_DOCUMENT) {
						continue;
					}
					if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
						String component = parser.getAttributeValue(null, "component");
						// Items without a component attribute are skipped. Dropping 14 characters
						// turns "ComponentInfo{com.a/com.a.Main}" into "com.a/com.a.Main}".
						if (component != null) {
							//hack off Componentinfo labels
							if (component.startsWith("Compo"))
								component = component.substring(14);
						} else {
							continue;
						}
						for (i = 0; i < iCount; i++) {
							// save away "drawable", whatever string we find
							componentName = (String) tempComponents.get(i);
							if (componentName.isEmpty()) {
								continue;
							}
							// This is a substring match, so a bare package name matches any
							// component that contains it. The first such item in the file wins.
							if (component.contains(componentName)) {
								String iconName = parser.getAttributeValue(null, "drawable");

								if(iconName == null){
									continue;
								}


								log.log("Found in XML : " + iconName + " -> Cached (" + (iCount - 1) + " more to find)");


								iconCache.put(componentName, iconName);
								iCount--;
								// Removing at i and stepping i back keeps the entry that shifts
								// into slot i from being skipped. iCount stays equal to the list
								// size.
								tempComponents.remove(i);
								i--;
							}
						}

					}
					// Stop parsing once every requested component is resolved.
					if(iCount == 0){
						break;
					}

				}
				// Releases the resource parser's XML block, or the asset stream.
				if (parser instanceof XmlResourceParser)
					((XmlResourceParser) parser).close();
				if (appfilterStream != null)
					appfilterStream.close();
			}
			log.log("End fetching xml");
			if (iCount > 0) {
				log.log("Still " + iCount + " missing icons ! Filling with NOT_IN_PACK marker...");
				// Caching the misses lets later calls skip the XML scan for these components.
				for (String missing : (ArrayList<String>) tempComponents){
					log.log(missing  + " -> NOT_IN_PACK");
					//putting non-found icons as done into the cache
					iconCache.put(missing, "FS.NOT_IN_PACK");
				}
			}

			// fill array
			int ind = -1;
			log.logMessage("Filling final array with drawables");
			for (String component : (ArrayList<String>)ComponentList){
				ind++;
				String cached = (String) iconCache.get(component);
				if(cached == null || cached.equals("FS.NOT_IN_PACK"))
					continue;

				try {
					int id = iconPackRes.getIdentifier(cached, "drawable", IconPackageName);
					log.log(cached + " [id= 0x" + Integer.toString(id, 16) + "]");
					if (id != 0 ){
						// The direct resource lookup below is the fallback when this yields null.
						TypedArray attr = iconPackContext.obtainStyledAttributes(new int[]{id});
						d = attr.getDrawable(0);
						attr.recycle();

						if(d == null){
							d = iconPackRes.getDrawable(id);
						}
						if (d != null)
							iconArray.set(ind, d);
					}
				} catch (Exception e) {
					// A failing drawable leaves its slot unchanged, and the loop moves on to the
					// next one.
					log.note("IconPackHelper, fillarray: " +  e.getLocalizedMessage());
					continue;
				}
			}
			log.end();
		}
		return;



	}

	/**
	 * Returns null without a context. Falls back to the application icon on a pack miss or when
	 * reading the pack throws, or returns null if that lookup also fails.
	 */
	public final Drawable getIcon(String packageName){
		if(context == null)
			return null;
		PackageManager pm = context.getPackageManager();
		Drawable ret = null;
		ArrayList packages = new ArrayList<>();
		packages.add(packageName);
		ArrayList icons = new ArrayList<>();
		// One null slot so fillIcons has index 0 to write into.
		icons.add(null);

		//Find preferred icon pack settings
		String preferredPack = PreferenceManager.getDefaultSharedPreferences(context).getString("icon_pack_package", "");

		try {
			fillIcons(preferredPack, pm, packages, icons);


		} catch (Exception e){
			// An unreadable or missing pack leaves the app's own icon to the lookup below.
		}
		ret = (Drawable)icons.get(0);
		if(ret == null){
			try{
				ret =  pm.getApplicationIcon(packageName);
			} catch (Exception e){}
		}

		return ret;
	}

	/**
	 * Loads icons on the shared thread pool and reports each one with its position in packageNames.
	 * onIconLoaded runs on the main thread.
	 */
	public final void getIcons(final ArrayList<String> packageNames, final OnGetIconListener listener){
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				int index = 0;
				for(String packageName : packageNames){
					Drawable d = getIcon(packageName);
					publishProgress(index, d);
					index++;
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				int place = (int)values[0];
				Drawable d = (Drawable)values[1];
				listener.onIconLoaded(place, d);
				super.onProgressUpdate(values);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Receives one icon per requested package. index is its position in the request list, and icon may
	 * be null.
	 */
	public interface OnGetIconListener {
		void onIconLoaded(int index, Drawable icon);
	}
}
