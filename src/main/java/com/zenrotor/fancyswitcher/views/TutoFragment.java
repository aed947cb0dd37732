/*
 * Builds the view for one page of a tutorial, chosen by an integer position that newInstance
 * stores in the fragment's arguments. onCreateView inflates one of seven layouts for positions 0
 * to 6. For some pages it fills a text with a string formatted with the app name. It then sets the
 * regular typeface on the top and bottom texts and the light typeface on a centered text, if the
 * layout has one.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;

public class TutoFragment extends Fragment {

    /**
     * Created on the first onCreateView and kept for this instance, while the regular typeface is
     * static and shared by all instances.
     */
    private Typeface lightTypeface;

    private static final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * The position is read back in onCreateView under the same key, and only 0 to 6 select a
     * layout.
     */
    public static TutoFragment newInstance(int pos) {
        TutoFragment fragment = new TutoFragment();
        Bundle args = new Bundle();
        args.putInt("key_pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (lightTypeface == null)
            lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // key_pos in these arguments picks the page to build.
        Bundle arg = getArguments();
        Resources res = getResources();
        ViewGroup layout = null;

        // one layout per tutorial page
        switch (arg.getInt("key_pos")) {
            case 0:
                // For example, position 0 inflates fragment_tuto_0 and sets its top text to
                // tuto_notif, with the app name as the format argument.
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_0,
                        container, false);
                ((TextView) layout.findViewById(R.id.txt_tuto_top)).setText(res
                        .getString(R.string.tuto_notif, res.getString(R.string.app_name)));
                break;

            case 1:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_1,
                        container, false);
                ((TextView) layout.findViewById(R.id.txt_tuto_bottom)).setText(res
                        .getString(R.string.tuto_slide_bottom, res.getString(R.string.app_name)));
                break;

            case 2:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_2,
                        container, false);
                break;

            case 3:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_3,
                        container, false);
                break;

            case 4:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_4,
                        container, false);
                ((TextView) layout.findViewById(R.id.txt_tuto_top)).setText(res
                        .getString(R.string.tuto_nothumb, res.getString(R.string.app_name)));
                break;

            case 5:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_5,
                        container, false);
                ((TextView) layout.findViewById(R.id.txt_tuto_top)).setText(res
                        .getString(R.string.tuto_custom_top, res.getString(R.string.app_name)));
                break;

            case 6:
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_6,
                        container, false);
                break;
        }

        // The top and bottom texts are looked up without a null check, so every one of the seven
        // layouts must contain both ids.
        TextView textView = (TextView) layout.findViewById(R.id.txt_tuto_top);
        textView.setTypeface(regularTypeface);
        textView = (TextView) layout.findViewById(R.id.txt_tuto_bottom);
        textView.setTypeface(regularTypeface);

        // only some layouts have a centered final text
        textView = (TextView) layout.findViewById(R.id.txt_center_final);
        if (textView != null) {
            textView.setTypeface(lightTypeface);
        }


        return layout;

    }

}
