/*
 * Runs a two-step colour chooser: the first screen (BACKGROUND mode) picks the background colour,
 * saves it, derives a light or dark theme and flips to a second instance in CARD mode. The second
 * screen rejects card colours too close to the saved background, otherwise saves the card colour
 * together with the theme held in StaticStorage and restarts GameMenuActivity. The steps share
 * state through static fields (the latest instance, the settings root) and StaticStorage, so the
 * background step has to run before the card step commits. The host activity must implement
 * OnFragmentInteractionListener and ISaveScreenshot and be a GameMenuActivity, because it is cast
 * to each.
 */
package ua.garsarex.remembery.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.interfaces.ISaveScreenshot;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.utils.StaticStorage;

public class ColorPickerFragment extends Fragment implements View.OnClickListener{
    private static final String LOG_TAG = "SettingsFragment";

    private static final String MODE = "mode";

    public SVBar svBar;
    public SaturationBar saturationBar;
    public ValueBar valueBar;

    public ColorPicker picker;

    /**
     * Overwritten by every newInstance call, including the one that creates the card step.
     */
    private static ColorPickerFragment latestColorPicker;
    private ColorPickerFragment newColorPicker;

    public SharedPreferences.Editor preferenceEditor;
    public SharedPreferences sharedPref;

    public TextView title;

    public static final int BACKGROUND = 0;
    public static final int CARD = 1;

    public static SettingsFragment mParentFragment;

    /**
     * Stays 0, which equals BACKGROUND, when no arguments are set.
     */
    private int mMode;
    private OnFragmentInteractionListener mListener;

    /**
     * Static so the card step created inside onClick reuses the root that was passed for the
     * background step.
     */
    private static FrameLayout settingsFragmentRoot;
    /**
     * Theme style chosen from the background brightness; only the BACKGROUND branch of onClick
     * sets it.
     */
    public int themeInt;

    public ColorPickerFragment() { }

    /**
     * Stores the mode in the arguments and the fragment root in a static field, and returns the
     * new instance.
     */
    public static ColorPickerFragment newInstance(int mode, FrameLayout fragmentRoot) {
        latestColorPicker = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        latestColorPicker.setArguments(args);
        settingsFragmentRoot = fragmentRoot;
        return latestColorPicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);
        // Mode 0 is private access; the same "preferences" file is read by ColorUtils callers and
        // MessageFragment.
        sharedPref = getActivity().getSharedPreferences("preferences", 0);
        picker = (ColorPicker) view.findViewById(R.id.picker);
        saturationBar = (SaturationBar) view.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) view.findViewById(R.id.valuebar);

        // Hides the picker's old-colour half, so the centre shows only the colour being chosen.
        picker.setShowOldCenterColor(false);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        Drawable bg = view.findViewById(R.id.color_picker_bg).getBackground();

        // The card behind the picker is tinted with a shade of the current background colour
        // rather than the colour itself.
        int color = ColorUtils.getColorShade(ColorUtils.getColor(getActivity(), "backgroundColor"));
        bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        TextView okButton = (TextView) view.findViewById(R.id.color_picker_apply);
        okButton.setOnClickListener(this);
        TextView cancelButton = (TextView) view.findViewById(R.id.color_picker_cancel);
        cancelButton.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.color_picker_title);

        String titleText = null;

        // Any mode other than CARD is treated as the background step.
        if (mMode != CARD) {
            picker.setColor(ColorUtils.getColor(getActivity(), "backgroundColor"));
            titleText = getResources().getString(R.string.background_color_title);
        } else {
            picker.setColor(ColorUtils.getColor(getActivity(), "cardsColor"));
            titleText = getResources().getString(R.string.cards_color_title);
        }


        title.setText(titleText);

        return view;
    }

    /**
     * Saves a screenshot first, then starts a fresh GameMenuActivity flagged as a theme change
     * without the launch animation and finishes this one, so the new colours and theme are applied
     * on creation.
     */
    private void changeTheme() {
        ((ISaveScreenshot)getActivity()).saveScreenshot(0);

        Intent intent = new Intent(getActivity(), GameMenuActivity.class);
        intent.putExtra("themeChange", true);
        intent.putExtra("animatedLaunch", false);
        startActivity(intent);
        getActivity().finish();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a ClassCastException if the host does not implement the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Apply either advances to the card step or commits both colours; cancel asks GameMenuActivity
     * to close this picker.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.color_picker_apply) {
            // Disabling the picker stops the colour from changing while the flip or restart is
            // pending.
            picker.setEnabled(false);
            int color = picker.getColor();
            float[] hsv = new float[3];
            // hsv[2] is the HSV value (brightness) in the range 0 to 1.
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

            // Save the color to preferences
            preferenceEditor = sharedPref.edit();
            switch (mMode) {
                case BACKGROUND:
                    // Bright backgrounds get the light theme
                    themeInt = hsv[2] > 0.7 ? R.style.AppTheme_BaseLight : R.style.AppTheme_BaseDark;
                    preferenceEditor.putInt("backgroundColor", color).apply();
                    // The theme is only held in memory here; it is written to preferences in the
                    // CARD branch.
                    StaticStorage.mAppTheme = themeInt;
                    newColorPicker = newInstance(CARD, settingsFragmentRoot);
                    try {
                        // Flips to the card step inside color_picker_container and adds it to the
                        // back stack, so Back returns to the background step.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                                .replace(R.id.color_picker_container, newColorPicker, "color_picker")
                                .addToBackStack(null)
                                .commit();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Exception on remove()");
                        e.printStackTrace();
                    }
                    break;
                case CARD:
                    // Uses the saved background colour, falling back to the theme attribute and
                    // then to the dark background resource.
                    TypedArray bgAttr = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.backgroundColor});
                    int bgColor = sharedPref.getInt("backgroundColor", bgAttr.getColor(0, getResources().getColor(R.color.base_dark_game_background)));
                    bgAttr.recycle();
                    boolean tooClose = ColorUtils.isACloseShades(bgColor, color);

                    if (tooClose) {
                        // Shows a long message with no extra layout and leaves the preferences
                        // unchanged, so the user can pick another card colour.
                        MessageFragment.newInstance(getActivity(), R.string.color_picker_contrast, MessageFragment.DURATION_LONG, 0)
                                .show();
                    }
                    else {
                        // The card colour and the theme from the background step are written in
                        // one apply.
                        preferenceEditor.putInt("cardsColor", color)
                                .putInt("appTheme", StaticStorage.mAppTheme)
                                .apply();
                        // Waits 80 ms before restarting, then changeTheme runs on the main thread.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        changeTheme();
                                    }
                                },
                                80);
                    }
                    break;
                default:
            }


        } else if (v.getId() == R.id.color_picker_cancel) {
            ((GameMenuActivity) getActivity()).closeColorPicker(this);
        }
    }

    /**
     * Reads the mode from the arguments written by newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt(MODE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed a no-op after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
