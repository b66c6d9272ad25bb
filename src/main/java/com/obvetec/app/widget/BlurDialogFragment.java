/*
 * Shows a non-cancelable dialog with no title bar and a transparent window background, whose
 * single text comes from a string resource. newInstance packs that resource id and fixed blur
 * settings into the arguments bundle. onAttach copies them into fields, and onCreateView then
 * inflates the layout and applies the stored text.
 */
package com.obvetec.app.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obvetec.app.R;

/**
 * Non-cancelable dialog that shows a title text; blur settings are read from its arguments.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlurDialogFragment extends DialogFragment {

    /**
     * Blur settings copied from the arguments in onAttach; newInstance always supplies radius 8,
     * scale factor 4.0 and both flags false.
     */
    private int blurRadius;

    private float downScaleFactor;

    private boolean dimmingEffect;

    private boolean debugEffect;

    /**
     * String resource id shown by onCreateView; filled in onAttach, which the fragment lifecycle
     * runs before onCreateView.
     */
    private int titleResId;

    /**
     * Retrieve an instance of BlurDialogFragment
     *
     * @return an instance of BlurDialogFragment
     */
    public static BlurDialogFragment newInstance(int titleId) {
        BlurDialogFragment fragment = new BlurDialogFragment();
        Bundle args = new Bundle();

        int argRadius = 8;
        float argDownScaleFactor = 4.0f;
        boolean argDimming = false;
        boolean argDebug = false;

        // These key strings must match the ones onAttach reads back, or the fields receive the
        // Bundle defaults (0, 0.0, false).
        args.putInt("bundle_key_blur_radius", argRadius);
        args.putFloat("bundle_key_down_scale_factor", argDownScaleFactor);
        args.putBoolean("bundle_key_dimming_effect", argDimming);
        args.putBoolean("bundle_key_debug_effect", argDebug);
        args.putInt("bundle_title_string_res_id", titleId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The arguments must have been set, as newInstance does, because every get call below uses
        // the bundle without a null check.
        Bundle args = getArguments();

        this.blurRadius = args.getInt("bundle_key_blur_radius");
        this.downScaleFactor = args.getFloat("bundle_key_down_scale_factor");
        this.dimmingEffect = args.getBoolean("bundle_key_dimming_effect");
        this.debugEffect = args.getBoolean("bundle_key_debug_effect");

        titleResId = args.getInt("bundle_title_string_res_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches no longer close the dialog, and the layout offers no
        // button here, so it has to be dismissed from code.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed and the background made transparent before inflation, so
        // only the inflated layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_fragment, container);


        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setText(titleResId);

        return v;
    }
}
