package com.zenrotor.fancyswitcher.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.views.AlertActivity;

import java.util.ArrayList;

/**
 * Kills the target packages off the main thread. Afterwards, on the main thread, it may show a
 * warning activity and then notifies the callback.
 */
class ProcessTools$AsyncKill extends AsyncTask {
    private ArrayList packages;
    private Context context;
    private ProcessTools$onFinishCallback callback;
    final ProcessTools tools;

    ProcessTools$AsyncKill(ProcessTools tools){
        super();
        this.tools = tools;
    }

    public final ProcessTools$AsyncKill setTarget(Context context, String packageName, ProcessTools$onFinishCallback callback) {
        ArrayList ln = new ArrayList<>();
        ln.add(packageName);
        this.packages = ln;
        this.context = context;
        this.callback = callback;
        return this;
    }

    /**
     * Clears any callback, so bulk kills report no completion.
     */
    public final ProcessTools$AsyncKill setTargets(Context context, ArrayList packages) {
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
        // The root flag is read when the task runs and comes from the latest getInstance call.
        if (tools.rootEnabled)
            tools.killWithRoot(packages);
        else {
            ActivityManager am = ((ActivityManager) tools.context.getSystemService(Context.ACTIVITY_SERVICE));
            for (Object i : packages){
                String name = (String)i;
                // Without root, only background processes are killed.
                am.killBackgroundProcesses(name);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tools.context);
        // Shows the warning unless "warn_kill" is false. The flags start the alert as a fresh task
        // and clear any earlier one.
        if(sp.getBoolean("warn_kill", true)){
            Intent intent = new Intent(tools.context, AlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Needs the context given to setTarget or setTargets.
            context.startActivity(intent);
        }

        if(callback != null)
            callback.onFinished();
        super.onPostExecute(o);
    }
}
