/*
 * Static helpers for a recent-apps switcher: reopening recent tasks, loading the recent-task list
 * in parallel, opening store, settings, uninstall and mail screens, choosing window transitions,
 * simple bitmap effects, and prompts about upgrades and rating. Most methods read the default
 * SharedPreferences, so keys such as "version", "last_rate", "excluded_apps" and "favs_apps" are
 * the state they share with the rest of the app. ThumbnailReceiverService.isTaskRunning decides
 * whether a task is brought to the front as it is or started again, and whether findRecentTask
 * accepts it. saveFavorites and loadFavorites write and read the same ';'-separated format. The
 * only mutable static state is the Paint reused by drawBorder.
 */
package com.zenrotor.fancyswitcher.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

public class AppTools {
    
    /**
     * Compares the stored "version" with the installed version code and shows one-time dialogs. A
     * stored 0 means nothing was recorded, so 67 is written and no dialog appears. Otherwise, for
     * a stored 40 and a package code of 70, only the what's-new dialog shows (40 is not below 37),
     * and 67 is written. Any exception, including NameNotFoundException from the package lookup,
     * is swallowed, so the method never throws.
     */
    public static void checkVersion(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            final int prefsv = prefs.getInt("version", 0);
            int packagev = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (prefsv == 0) {
                prefs.edit().putInt("version", 67).commit();
                return;
            }
            if (prefsv < packagev) {

                if (prefsv < 37) {
                    // The backup offer is shown only to users with gold unlocked, because it
                    // concerns preferences being written in a new encoded form.
                    if (GoldTools.isGoldUnlocked()) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setTitle(
                                context.getResources().getString(R.string.warning))
                                .setMessage(R.string.new_pref_enc)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // The toast reports the folder the backup was written to,
                                        // built the same way backupPreferences builds its path.
                                        if (backupPreferences(context)) {
                                            CustomToasts.showToast(context, context.getResources().getString(
                                                    R.string.pref_save_finish)
                                                    + " " + Environment.getExternalStorageDirectory().getPath()
                                                    + "/FancySwitcher", Toast.LENGTH_SHORT);

                                        } else {
                                            CustomToasts.showToast(context,
                                                    context.getResources().getString(R.string.error_sendreport),
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }

                                })
                                .setNegativeButton(R.string.later,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }
                
                if (prefsv < 61) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                        .setView(inflater.inflate(R.layout.alert_whatsnew, null))
                        .setTitle(context.getResources().getString(R.string.whatsnew_title, "3.0"))
                            .setPositiveButton(R.string.awesome, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            }).show();
                }
                // Writing the version only after the dialogs are shown keeps them from appearing
                // again on the next start. The value written is the constant 67, not packagev.
                prefs.edit().putInt("version", 67).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * "last_rate" is a small state machine: 0 means never set, so the timer starts now. -1 means
     * the user rated or declined, so the dialog never shows again. Any other value is the time of
     * the last prompt in milliseconds. The dialog appears once more than 432,000,000 ms have
     * passed.
     */
    public static void showRateDialog(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        final long lastRate = prefs.getLong("last_rate", 0);
        if (lastRate == 0)
            editor.putLong("last_rate", System.currentTimeMillis()).commit();
        else if (lastRate != -1) {
            final long msSinceLastRate = System.currentTimeMillis() - lastRate;
            if (msSinceLastRate > 432000000 /* 5 days */) {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setTitle(R.string.rate_title)
                        .setMessage(R.string.rate_message)
                        .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putLong("last_rate", -1).commit();
                                AppTools.openStorePage(context, context.getPackageName());
                            }
                        })
                        .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // "Later" restarts the countdown from now instead of disabling the
                                // prompt.
                                editor.putLong("last_rate", System.currentTimeMillis()).commit();
                            }
                        })
                        .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putLong("last_rate", -1).commit();
                            }
                        }).show();
            }
        }
    }
    
    /**
     * Copies the app's default preferences XML, encoded by CryptoTools, into a folder named
     * FancySwitcher on external storage. It does nothing unless the storage root is writable and
     * the preferences file is readable. On any exception the partial file is deleted. The result
     * tells whether the backup file exists afterwards, not whether this call wrote it.
     */
    public static boolean backupPreferences(Context context) {
            File sdCard = new File(Environment.getExternalStorageDirectory().getPath());
            File backupDir = new File(sdCard.getPath()+"/FancySwitcher");
            File backupFile = new File(sdCard.getPath()+"/FancySwitcher/backup_data");
            File prefs = new File(context.getApplicationInfo().dataDir + "/shared_prefs/com.zenrotor.fancyswitcher_preferences.xml");
            if (sdCard.exists() && sdCard.canWrite() && prefs.exists() && prefs.canRead()) {
                try {
                    // mkdir creates only the last folder level, which is enough because the
                    // storage root was just checked to exist.
                    if (!backupDir.exists())
                        backupDir.mkdir();
                    backupFile.createNewFile();
                    CryptoTools.writeEncodedFile(new PrintStream(backupFile), prefs);
                } catch (IOException e) {
                    if (backupFile.exists())
                        backupFile.delete();
                } catch (Exception e) {
                    if (backupFile.exists())
                        backupFile.delete();
                }
            }
        return backupFile.exists();
    }

    /*
     * Open the specified app from a RecentTaskInfo
     */
    @SuppressLint("NewApi")
    public static void launchRecentTask(Activity act, Context context, RecentTaskInfo rti, Bundle optsBundle) {
        Intent intent = null;
        // A package name passed in the options bundle takes priority over the package of the
        // task's base intent. This lets callers launch by package even when rti is null.
        String packagen = optsBundle != null && optsBundle.containsKey("bundle_id_pckg") ? optsBundle.getString("bundle_id_pckg") : null;
        if (packagen == null) {
            if (rti == null) {
                CustomToasts.showResourceToast(context, R.string.error, Toast.LENGTH_SHORT);
                return;
            }
            packagen = rti.baseIntent.getComponent().getPackageName();
        }
        
        PackageManager pm = context.getPackageManager();
        boolean hasException = false;
        boolean froMActivity = act != null;
        // This launch intent is used only by the halo branch below. Later paths replace it with an
        // intent rebuilt from the task or fetched again for the fallback.
        intent = pm.getLaunchIntentForPackage(packagen);
        int sdk = Build.VERSION.SDK_INT;

        if (optsBundle != null) {
            try {
                // Halo launches bypass the task logic entirely: they start a fresh task cleared of
                // old activities and return. A null launch intent throws here, which the catch
                // turns into a normal launch attempt.
                boolean isHalo = optsBundle.getBoolean("bundle_id_halo", false);
                if (isHalo) {
                    intent.addFlags(0x00002000);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    return;
                }
            } catch (Exception lol) {
            }
        }
        if (rti != null) {
            rti.baseIntent.getComponent().getClassName();
            
            // Rebuilds the task's own base intent and prefers origActivity when the task was
            // started through an alias, so the same activity is restored.
            intent = new Intent(rti.baseIntent);
            if (rti.origActivity != null) {
                intent.setComponent(rti.origActivity);
            }

            // Drop FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and make sure FLAG_ACTIVITY_NEW_TASK is set
            intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            int id = rti.id;
            
            try {
                // A task that is still running is moved to the front as it is, keeping its back
                // stack. moveTaskToFront with an options bundle needs Jelly Bean, so older
                // releases always start the intent again.
                if (ThumbnailReceiverService.isTaskRunning(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    am.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME, optsBundle);
                else {
                    // Starting from the Activity keeps the caller's window for transition
                    // animations. The Context path relies on FLAG_ACTIVITY_NEW_TASK set above.
                    if (froMActivity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            act.startActivity(intent, optsBundle);
                        else
                            ActivityCompat.startActivity(act, intent, optsBundle);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            context.startActivity(intent, optsBundle);
                        else
                            ContextCompat.startActivities(context, new Intent[] {intent}, optsBundle);
                    }
                }                    
            } catch (Exception ex) {
                // Any failure is recorded here so the package launch intent below is tried as a
                // second chance.
                hasException = true;
                ex.printStackTrace();
            }
        }

        // Fall back to the package launch intent
        if (hasException || rti == null) {
            // The package launch intent is null when the package has no launcher activity.
            intent = context.getPackageManager().getLaunchIntentForPackage(packagen);
            if (intent == null) {
                CustomToasts.showResourceToast(context, R.string.error, Toast.LENGTH_SHORT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                if (froMActivity) {
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
                        act.startActivity(intent, optsBundle);
                    else
                        ActivityCompat.startActivity(act, intent, optsBundle);
                } else {
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
                        context.startActivity(intent, optsBundle);
                    else
                        ContextCompat.startActivities(context, new Intent[] {intent}, optsBundle);
                }                
            }
        }
    }
    
    /* Open the Play Store page of the package */
    public static void openStorePage(Context context, String packageName) {
        try {
            // Tries the store app's own URI scheme first. If no activity handles it,
            // ActivityNotFoundException leads to the web page for the same package.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(intent);
        }
    }

    /* Uninstall the app */
    public static void uninstallPackage(Context context, String packageName) {
        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation for
        // that package. NEW_TASK is added because the caller may not be an Activity.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        context.startActivity(intent);
    }
    
    /**
     * Opens the system's app details screen for the package. The package is passed as the
     * scheme-specific part of a package: URI.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        context.startActivity(intent);
    }

    /* Select the appropriate open transition */
    public static void applyOpenTransition(Activity activity) {
        // Maps the "pref_key_transition" value to an enter animation. "Zoom" and any unknown value
        // both give fade_in. The exit animation is always fade_out.
        int resTransition;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String transition = prefs.getString("pref_key_transition", "Zoom");
        if (transition.equals("Zoom"))
            resTransition = R.anim.fade_in;
        else if (transition.equals("Slide"))
            resTransition = R.anim.slide_from_top;
        else if (transition.equals("open_vertical"))
            resTransition = R.anim.scale_in_vertical;
        else if (transition.equals("open_horizontal"))
            resTransition = R.anim.scale_in_horizontal;
        else
            resTransition = R.anim.fade_in;
        
        activity.overridePendingTransition(resTransition, R.anim.fade_out);
    }
    
    /* Select the appropriate swipe transition */
    public static void applySwipeTransition(Activity activity) {
        // Picks the slide pair from the side of the swipe area. "bottom" reuses the left pair. Any
        // other value overrides nothing, so the system default transition is used.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String direction = prefs.getString("pref_key_swipe_area_side", "left");
        if (direction.equals("left"))
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        else if (direction.equals("right"))
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        else if (direction.equals("bottom"))
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    
    /* Apply the settings open transition */
    public static void animateSettingsOpen(Activity activity) {
        activity.overridePendingTransition(R.anim.settings_open_enter, R.anim.settings_open_exit);
    }

    /* Apply the settings close transition */
    public static void animateSettingsClose(Activity activity) {
        activity.overridePendingTransition(R.anim.settings_close_enter, R.anim.settings_close_exit);
    }
    
    /**
     * Falls back to the id as text when no running task matches. For a match,
     * ComponentName.toString() has the form "ComponentInfo{pkg.name/.Main}". Splitting on "/"
     * gives "ComponentInfo{pkg.name", and dropping the 14 characters of "ComponentInfo{" leaves
     * "pkg.name", the package rather than the activity.
     */
    public static String getTaskActivityName(ArrayList<RunningTaskInfo> runningTasks, int id) {
        String ret = String.valueOf(id);

        for (RunningTaskInfo rti : runningTasks) {
            if (rti.id == id) {
                ret = rti.baseActivity.toString().split("/")[0].substring(14);
                break;
            }
        }

        return ret;
    }
    
    /**
     * Locks the activity to the orientation the configuration currently reports, so it does not
     * rotate while shown. Any value not matched by the first three tests locks it to landscape.
     */
    public static void applyOrientation(Activity act, Resources res) {
        if (res.getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else if (res.getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (res.getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else 
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    public static int getScreenHeight(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
    
    public static int getScreenWidth(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
    
    public static void goHome(Activity act) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        act.startActivity(intent);
    }
    
    /**
     * The activity-less version: NEW_TASK is required when starting from a plain Context, and a
     * fade-in/fade-out options bundle animates the switch to the home screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void goHomeAnimated(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.fade_in, R.anim.fade_out).toBundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            context.startActivity(intent, b);
        else
            ContextCompat.startActivities(context, new Intent[] {intent}, b);
    }
    
    /**
     * Builds a mirrored, fading copy of the bottom half of src. For a height of 100, rows 50 to 99
     * are copied. A DST_IN gradient keeps alpha 0xb0 at the bottom row, falling to 0 at row 12 and
     * above. The copy is then flipped vertically, so the edge that touched the original bottom
     * becomes the top, most opaque row.
     */
    public static Bitmap createReflection(Bitmap src) {
        int hSrc = src.getHeight();
        int wSrc = src.getWidth();
        int hRefl = hSrc/2;
        
        Matrix matrix = new Matrix();
        // A y scale of -1 mirrors the rows. It is applied only when the final bitmap is created,
        // after the gradient is drawn.
        matrix.preScale(1, -1);

        Bitmap bRefl = Bitmap.createBitmap(src, 0, hSrc/2, wSrc, hRefl);

        Canvas canvas = new Canvas(bRefl);
        Paint pref = new Paint();
        Shader shader = new LinearGradient(0, hRefl, 0, hRefl/4, 0xb0ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        pref.setShader(shader);
	    // DST_IN keeps the existing pixels and multiplies their alpha by the gradient's alpha. The
	    // white colour of the gradient does not tint the image.
	    pref.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawRect(0, 0, wSrc, hRefl, pref);

        Bitmap rBitmap = Bitmap.createBitmap(bRefl, 0, 0, wSrc, hRefl, matrix, false);

        return rBitmap;
    }
    
    /**
     * Scales by densityDpi/160 and rounds to the nearest pixel. For example, at 320 dpi, 8 dp
     * gives 2 × 8 + 0.5 = 16.5, which truncates to 16 px.
     */
    public static int dpToPx(Context ctx, double dp) {
        Resources r = ctx.getResources();
        return (int) ((r.getDisplayMetrics().densityDpi/160f)*dp+.5);
    }    
    

    /*
     * Returns a readable device name made of the manufacturer and the model.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it: maker "acme" and model
        // "acme X1" give "Acme X1", while model "X1" gives "Acme X1" built from both parts.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }    

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * gives "" rather than throwing.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    public static int[] rgbToYiq(int r, int g, int b) {
        /**
         * Splits the color into its luminance (Y) and two chrominance parts.
         */

        int[] yiq = new int[3];
        // Each result is truncated toward zero by the int cast. For pure red (255, 0, 0): Y =
        // (int) 76.245 = 76, I = (int) (0.492 × -76) = -37, and Q = (int) (0.877 × 179) = 156.
        int Y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        int I = (int) (0.492f * (b - Y));
        int Q = (int) (0.877f * (r - Y));
        yiq[0] = Y;
        yiq[1] = I;
        yiq[2] = Q;
        return yiq;
    }

    /**
     * Returns opaque black when the drawable is null, is not a BitmapDrawable (the failed cast is
     * caught), or has no bitmap.
     */
    public static int getAverageColor(Drawable d) {
        int color = Color.BLACK;
        if (d == null)
            return color;
        BitmapDrawable bd = null;
        try {
            bd = ((BitmapDrawable)d);
        } catch (Exception e) {}
        if (bd == null)
            return color;
        Bitmap b = bd.getBitmap();
        if (b == null)
            return color;

        int factor = 3;
        int[][] pixels = new int[factor][factor];
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;

        // Downscaling to 3×3 without filtering samples nine pixels across the image instead of
        // reading every pixel. The channel sums are then divided by 9 with integer division.
        b = Bitmap.createScaledBitmap(b, factor, factor, false);
        for (int i = 0; i < factor; i++)
            for (int j = 0; j < factor; j++) {
                pixels[i][j] = b.getPixel(i, j);
                redBucket += Color.red(pixels[i][j]);
                greenBucket += Color.green(pixels[i][j]);
                blueBucket += Color.blue(pixels[i][j]);
            }
        b.recycle();
        color = Color.argb(255, redBucket / (factor * factor), greenBucket / (factor * factor), blueBucket / (factor*factor));
        return color;
    }
    
    /**
     * Fits a bitmap onto a canvas of the system thumbnail size, centred horizontally and placed at
     * the top, without scaling. A 160-wide source on a 200-wide thumbnail is drawn at x = 20. A
     * wider source gets a negative offset and is cropped on both sides. The source is recycled
     * when replaced, so callers must only use the returned bitmap.
     */
    public static Bitmap resizeToThumbnail(Context context, Bitmap b) {
        Resources res = context.getResources();
        float thumbnailWidth = res.getDimension(android.R.dimen.thumbnail_width);
        float thumbnailHeight = res.getDimension(android.R.dimen.thumbnail_height);
        int width = b.getWidth();
        int height = b.getHeight();
        if (width != thumbnailWidth || height != thumbnailHeight) {
            Bitmap workBitmap = android.graphics.Bitmap.createBitmap((int) thumbnailWidth, (int) thumbnailHeight, b.getConfig());
            Canvas canvas = new Canvas(workBitmap);

            // center the source horizontally
            canvas.drawBitmap(b, (int) (thumbnailWidth - width) / 2, 0, null);

            // recyle the source bitmap - we don't need it anymore
            b.recycle();
            b = workBitmap;
        }
        return b;
    }   

    
    /**
     * Shared by every drawBorder call and reconfigured with the same colour, style and width each
     * time.
     */
    private static Paint borderPaint = new Paint();
    
    /**
     * Draws in place on b, so b must be mutable. The 2 px stroke is centred on the bitmap's edges,
     * so only the inner half is visible.
     */
    public static Bitmap drawBorder(Bitmap b) {
        Canvas canvas = new Canvas(b);
        if (borderPaint == null)
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        canvas.drawRect(0, 0, b.getWidth(), b.getHeight(), borderPaint);
        return b;
    }
    
    /* Just a method that will always return true whatever what happens */
    public static boolean alwaysTrue() {
        return true;
    }
    
    /**
     * Empties the extras and writes the emptied bundle back, so the intent no longer carries its
     * earlier extras. The floating flag in ThumbnailReceiverService is reset for any non-null
     * intent, even one without extras.
     */
    public static void clearIntentExtras(Intent i) {
        if (i != null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                extras.clear();
                i.replaceExtras(extras);
            }
            ThumbnailReceiverService.resetFloatingFlag();
        }
    }
    
    /**
     * Wraps a list row in a RelativeLayout so a badge can overlap it. The badge is added only
     * while gold is locked. -1 in addRule is RelativeLayout.TRUE, which pins the badge to the
     * top-right corner.
     */
    public static RelativeLayout addGoldLabel(final Context context, final LinearLayout item) {
        RelativeLayout rl = new RelativeLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(params);
        rl.addView(item);
        if (!GoldTools.isGoldUnlocked()) {
            // We want a gold label
            ImageView label = new ImageView(context);
            label.setId(R.id.gold_label);
            label.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gold_label));
            RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rlLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            label.setLayoutParams(rlLayout);
            rl.addView(label);
        }
        return rl;
    }
    
    /* Load the recent tasks in parallel, filling the optional label, icon and package lists */
    public static ArrayList loadAppList(Context context, ArrayList<RecentTaskInfo> tasks, ArrayList labels, ArrayList icons, ArrayList packages) {
        // Starts one AsyncAppListLoader per recent task on a thread pool. Each loader writes its
        // icon, package and label into slot i of the shared arrays. The futures are then read in
        // task order so the result keeps the recent-tasks order.
        TraceLog loadingTraceLog = new TraceLog("applist");
        int nbThreads = tasks.size();
        ArrayList<RecentTaskInfo> rtis = new ArrayList<RecentTaskInfo>(nbThreads);
        PackageManager pm = context.getPackageManager();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showClosedApps = prefs.getBoolean("pref_key_show_closed_app", true);
        final boolean loadLabels = labels != null;
        final boolean loadIcons = icons != null;
        final boolean loadPackageNames = packages != null;
        final String iconpack = prefs.getString("icon_pack_package", "");
        // nbTasks caps how many task infos are returned. It does not cap the label, icon and
        // package lists gathered below.
        int nbTasks = prefs.getInt("pref_key_number_tasks", context.getResources().getInteger(R.integer.pref_default_nb_tasks));
        HashSet<String> blacklistedPackagesSet = new HashSet<String>(prefs.getStringSet("excluded_apps", new HashSet<String>(0)));

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Running tasks are read once and given to every loader, rather than each thread querying
        // ActivityManager.
        final ArrayList<ActivityManager.RunningTaskInfo> runningTasks= new ArrayList<ActivityManager.RunningTaskInfo>(am.getRunningTasks(Integer.MAX_VALUE));
        
        Intent localIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        // The home-screen and own packages are passed to the loaders, which use them along with
        // the excluded set and showClosedApps to decide which tasks to keep.
        String packageLauncher = localIntent.resolveActivityInfo(
                context.getPackageManager(), 0).packageName;

        String packageSelf = context.getApplicationInfo().packageName;

        loadingTraceLog.log("End init");

        AsyncTask[] threads = new AsyncTask[nbThreads];
        Drawable[] icns = new Drawable[nbThreads];
        String[] pcks = new String[nbThreads];
        String[] lbls = new String[nbThreads];
        for (int i=0;i<nbThreads;++i) {
            AsyncAppListLoader aall = new AsyncAppListLoader(IconManager.getInstance(context), tasks.get(i), pm, loadLabels, loadIcons, loadPackageNames, showClosedApps, blacklistedPackagesSet, runningTasks, packageSelf, packageLauncher, icns, pcks, lbls, iconpack, i);
            threads[i] = aall.runOnThreadPool();
        }
        
        int i = 0;
        int nbAppsLoaded = 0;
        boolean gtaSkipMode = false;
        for (AsyncTask t : threads) {
            RecentTaskInfo rti = null;
            if (!gtaSkipMode) {
                try {
                    // get() blocks until loader i finishes. A loader returning null means the task
                    // was filtered out. An interrupted or failed loader is treated the same way.
                    rti = (RecentTaskInfo) t.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // With nbTasks 2 and loaders giving A, null, B, C: A and B are added, the null is
                // skipped, and C arrives with the cap already reached. That sets skip mode, C is
                // dropped, and any later loaders are cancelled without waiting.
                if (rti != null && nbAppsLoaded < nbTasks) {
                    rtis.add(rti);
                    nbAppsLoaded++;
                } else
                    if (nbAppsLoaded >= nbTasks)
                        gtaSkipMode = true;
            } else {
                // Stop remaining threads
                t.cancel(true);
            }
            i++;
        }

        // get icons from array to collection
        if (loadIcons) {
            // The arrays are copied in task order, skipping empty slots. Any loader that wrote
            // before finishing or being cancelled still contributes, so these lists may not line
            // up one-to-one with the returned task infos.
            for (Drawable d : icns)
                if (d != null)
                    icons.add(d);
        }

        if (loadPackageNames) {
            for (String p : pcks)
                if (p != null)
                    packages.add(p);
        }

        if (loadLabels) {
            for (String l : lbls)
                if (l != null)
                    labels.add(l);
        }

         loadingTraceLog.log("finished settings missing icon from iconpack, if any");
        
        loadingTraceLog.end();
        return rtis;
    }
    
    /**
     * Returns the most recent task the user could switch to, or null. Recent tasks are scanned in
     * the order ActivityManager gives them. The home screen, this app, excluded packages and the
     * foreground app are skipped. A task that is not running is also skipped unless bypassRunning
     * is true. The first remaining package with a launch intent wins.
     */
    public static RecentTaskInfo findRecentTask(Context context, boolean bypassRunning) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        
        PackageManager pm = context.getPackageManager();
        
        ArrayList<ActivityManager.RecentTaskInfo> tasks = (ArrayList<ActivityManager.RecentTaskInfo>) am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        
        
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityInfo resolveInfo =  intent.resolveActivityInfo(context.getPackageManager(), 0);
        String defaultLauncherPackageName = resolveInfo.packageName;

        String selfPackageName = context.getApplicationInfo().packageName;
        
        // The package at the top of the running tasks counts as the foreground app, so the method
        // never offers the app already on screen.
        String foregroundPackageName = am.getRunningTasks(1).get(0).baseActivity.getPackageName();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> excludedAppsSet = new HashSet<String>(prefs.getStringSet("excluded_apps", new HashSet<String>(0)));
        
        boolean isTaskRunning;
        
        RecentTaskInfo recentTaskInfo = null;
        Iterator<RecentTaskInfo> it = tasks.iterator();
        while (it.hasNext()) {
            RecentTaskInfo rti = it.next();
            String taskPackageName = rti.baseIntent.getComponent().getPackageName();
            
            if (defaultLauncherPackageName.equals(taskPackageName))
                continue;
            if (selfPackageName.equals(taskPackageName))
                continue;
            if (excludedAppsSet.contains(taskPackageName))
                continue;
            if (taskPackageName.equals(foregroundPackageName))
                continue;
            isTaskRunning = ThumbnailReceiverService.isTaskRunning(rti.id);
            if (!isTaskRunning && !bypassRunning)
                continue;
            
            // If we can launch it, we've found our recent task
            try {
                // A package without a launcher activity has no launch intent and could not be
                // reopened, so the search moves on to the next task.
                Intent packageIntent = pm.getLaunchIntentForPackage(taskPackageName);
                if (packageIntent != null) {
                    recentTaskInfo = rti;
                    break;
                }
            } catch (Exception e) {}
        }
        return recentTaskInfo;
    }
    
    /* Start the Samsung task manager, or the Android running services activity as a fallback. */
    public static void openRunningServices(Context context) {
        // Tries a vendor control-panel activity first, then the system Settings running-services
        // screen. Only a failure of both reaches the outer catch and shows the error toast.
        try {
            String packageName = "com.sec.android.app.controlpanel";
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString(packageName + "/" + ("com.sec.android.app.controlpanel.activity.JobManagerActivity")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setComponent(ComponentName.unflattenFromString("com.android.settings/com.android.settings.Settings$RunningServicesActivity"));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            CustomToasts.showResourceToast(context, R.string.error_sendreport, Toast.LENGTH_LONG);
        }
    }    
    
    /**
     * Only the body is percent-encoded with Uri.encode. The subject is inserted as given, so
     * characters such as '&' in it would change how the query is split. NEW_TASK lets the chooser
     * start from a non-Activity context.
     */
    public static void sendFeedbackEmail(Context context, String subject, String body, String chooserTitle) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:feedback@fancyswitcher.example?subject=" + subject + "&body="
                + Uri.encode(body)));
        Intent chooser = Intent.createChooser(i, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
    
    /**
     * Appends each package followed by ';', so ["a", "b"] is stored as "a;b;". commit writes
     * synchronously, and an empty list is stored as "".
     */
    public static void saveFavorites(SharedPreferences.Editor editor, ArrayList<String> favoritesList) {
        final char separator_app = ';';
        StringBuilder favs = new StringBuilder();
        for (String p : favoritesList)
            favs.append(p + separator_app);
        editor.putString("favs_apps", favs.subSequence(0, favs.length()).toString()).commit();
    }    
    
    /**
     * Parses the ';'-separated "favs_apps" string and drops packages that are no longer installed.
     * The pruned list is written back, so uninstalled entries disappear from storage. For example,
     * "a;;b;" with b uninstalled returns ["a"] and stores "a;".
     */
    public static ArrayList<String> loadFavorites(Context context, SharedPreferences prefs) {
        final char separator_app = ';';
        ArrayList<String> favoritesList = new ArrayList<String>();
        StringTokenizer stringTokenizer = new StringTokenizer(prefs.getString("favs_apps", ""), "" + separator_app);
        while (stringTokenizer.hasMoreTokens()) {
            String packageName = stringTokenizer.nextToken();
            if (packageName.isEmpty() || !isPackageInstalled(context, packageName))
                continue;
            favoritesList.add(packageName);
        }
        saveFavorites(prefs.edit(), favoritesList);

        return favoritesList;
    }

    /**
     * Installed means getPackageInfo finds the package. Only NameNotFoundException marks it as
     * missing.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException exception) {
            appInstalled = false;
        }
        return appInstalled;
    }
    
    /*
     * @param angleDegre angle en degrés
     */
    public static LightingColorFilter createColorFilter(float angleDegre) {
        // Builds a filter that darkens or brightens with the angle, peaking at 38°. At 38°, curve
        // = 1: lum = 310 and white = 70, and the doubled lum is clamped to 255. At 128°, curve ≈
        // 0: lum = 55, the doubled value is 110 and white is 0. At 218°, curve = -1: lum = -200
        // and white = -70, which both clamp to 0, giving black.
        double curve = 0;
        // Constants
        final int NG = 38;
        final int light = 255;
        float degre = angleDegre;
        double h = (Math.PI * (degre - NG)) / 180.0;
        curve = Math.cos(h);

        int lum = (int) (light * curve) + 55;
        // Raising the cosine to the 255th power leaves a white boost only very near the peak
        // angle. An odd power keeps the sign, so negative curves give negative values that are
        // clamped to 0 below.
        int white = (int) (70 * Math.pow(curve, 255));

        if (lum > 255)
            lum = 255;
        if (white > 255)
            white = 255;

        int alpha = 2;

        int paramR = lum;
        int paramG = lum;
        int paramB = lum;

        paramR *= alpha;
        paramG *= alpha;
        paramB *= alpha;
        // Each channel is kept within 0..255, so it cannot spill into its neighbours.
        paramR = Math.max(0, Math.min(255, paramR));
        paramG = Math.max(0, Math.min(255, paramG));
        paramB = Math.max(0, Math.min(255, paramB));
        
        final int paramW = Math.max(0, white);
        final int multi = Color.rgb(paramR, paramG, paramB);
        final int plus = Color.rgb(paramW, paramW, paramW);
        // LightingColorFilter multiplies each channel by multi/255 and then adds plus. Multi
        // therefore sets the brightness and plus adds the grey highlight.
        final LightingColorFilter lightingColorFilter = new LightingColorFilter(multi, plus);
        return lightingColorFilter;
    }
    
    /**
     * Adds up file lengths recursively through subdirectories. A missing directory counts as 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.exists())
            for (int i=0, count=dir.listFiles().length;i<count;++i)
                if (dir.listFiles()[i].isDirectory())
                    size += getFolderSize(dir.listFiles()[i]);
                else
                    size += dir.listFiles()[i].length();
        return size;
    }
    
}
