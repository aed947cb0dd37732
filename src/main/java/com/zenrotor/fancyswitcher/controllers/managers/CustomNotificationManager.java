/*
 * Builds the app's notification and posts or refreshes it. buildNotification opens MainActivity on
 * tap and, when the swipe-area preference is on, swaps in a custom layout whose button launches
 * PlayPauseSmartSliderActivity to toggle the floating view. The result is kept in the static
 * field, which the show and refresh methods post right after building it.
 */
package com.zenrotor.fancyswitcher.controllers.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.PlayPauseSmartSliderActivity;

public class CustomNotificationManager {

	private static Notification notification;
    
	public static Notification buildNotification(Context context, boolean showNotif) {
	    // Read once so the button's icon and its hide/show action always agree.
	    boolean isShown = ThumbnailReceiverService.isFloatingShown();

		Intent appCall = new Intent(context, MainActivity.class);
		appCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		appCall.putExtra("com.zenrotor.fancyswitcher.INTENT_LAUNCHED_BY_SELF", true);
		// Extras are ignored when the system matches PendingIntents, so this action is what sets
		// this intent apart.
		appCall.setAction(context.getApplicationInfo().packageName+".fakeAction");
		
		Intent shortCut = new Intent(context, PlayPauseSmartSliderActivity.class);
		shortCut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Shown floating view gives ".hide", hidden gives ".show", so a tap asks for the opposite
        // state.
        shortCut.setAction(context.getApplicationInfo().packageName+(isShown?".hide":".show"));
        
        PendingIntent call = PendingIntent.getActivity(context, 0, appCall, 0);
        // With flags 0 an existing matching PendingIntent is reused; the differing actions keep
        // the hide and show intents apart.
        PendingIntent trigg = PendingIntent.getActivity(context, 0, shortCut, 0);
        
        NotificationCompat.Builder build = new NotificationCompat.Builder(context)
        	.setContentTitle(context.getString(R.string.app_name))
	        .setContentText(context.getString(R.string.notif_desc))
	        .setSmallIcon(R.drawable.ic_notification)
	        .setContentIntent(call)
	        .setWhen(0);

        
        if (!showNotif){
        	build.setPriority(NotificationCompat.PRIORITY_MIN);
        } else {
        	build.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        notification = build.build();
        
        // Defaults to true, so the custom layout is used unless the preference was turned off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_swipearea_enabled", true)) {		        
        	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.custom_notif);
	        rv.setImageViewResource(R.id.image, R.drawable.ic_notification);
	        rv.setImageViewResource(R.id.pause, isShown?R.drawable.ic_pause:R.drawable.ic_play);
	        rv.setOnClickPendingIntent(R.id.pause, trigg);
	        rv.setTextViewText(R.id.title, context.getString(R.string.app_name));
	        rv.setTextViewText(R.id.text, context.getString(R.string.notif_desc));
	        
	        notification.contentView = rv;
        }
        
        
		return notification;
	}
	
	public static void showNotification(Context context, boolean showNotif) {
		if (context != null) {
			buildNotification(context, showNotif);
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both posting methods use the same id, so each post replaces the earlier notification
			// instead of adding one.
			nManager.notify(42, notification);
		}
	}
	
	public static void refreshNotification(Context context) {
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// An unset preference gives false, so the notification gets minimum priority.
			buildNotification(context, sp.getBoolean("pref_key_show_notif", false));
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(42, notification);
		}
	}
}
