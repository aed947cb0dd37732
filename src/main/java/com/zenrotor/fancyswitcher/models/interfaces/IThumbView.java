package com.zenrotor.fancyswitcher.models.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenrotor.fancyswitcher.views.MainActivity;

import java.util.ArrayList;

/**
 * A switcher style shown by MainActivity: the horizontal list (Classic, Coverflow), the grid and
 * the card stack. Settings travel in Bundles under the bundle_ithumbview_* keys.
 */
public interface IThumbView {

    /* Sets up the view before it is added to the activity */
    void loadActivityState(Activity activity, Bundle bundle);

    /* Applies scrolling, spacing and stacking settings */
    void restoreState(Bundle bundle);

    /* Hooks the activity's listeners (swipe to close) */
    void addMainActivity(MainActivity activity, Bundle bundle);

    /* Sizes the view for the activity's screen */
    void addActivity(Activity activity, Bundle bundle);

    /* Shows the given recent tasks */
    void addThumbnails(Context context, ArrayList tasks, Bundle bundle);

    /* A new thumbnail arrived for the given package */
    void addThumbnail(Context context, String packageName, Bundle bundle);

    View getView();

    int getCount();

    /* The tasks shown, in data order */
    ArrayList getTasks();

    View getViewAt(int index);

    /* Animates the remaining views into place after a removal (call removeView first) */
    void clearViews();

    /* Remembers where the views other than the removed one stand */
    void removeView(View view);
}
