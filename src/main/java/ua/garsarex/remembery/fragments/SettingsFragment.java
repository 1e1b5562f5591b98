/*
 * Builds and runs the settings screen. onCreateView reads each value from the private
 * "preferences" store and pushes it into spinners, seek bars, check boxes and a grid of card-shape
 * previews, then registers this fragment as the listener for all of them. Each callback writes its
 * change straight back to the same SharedPreferences, which is the state this screen shares with
 * the rest of the app. Theme and language picks go through changeTheme, which stores the theme and
 * relaunches GameMenuActivity; the custom theme opens a ColorPickerFragment instead. sharedPref is
 * set in onCreate and must exist before onCreateView runs.
 */
package ua.garsarex.remembery.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ua.garsarex.remembery.AdapterViewICS;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.SoundManager;
import ua.garsarex.remembery.SpinnerICS;
import ua.garsarex.remembery.TypefacedArrayAdapter;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.interfaces.ISaveScreenshot;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.widgets.ShapeView;

public class SettingsFragment extends Fragment implements View.OnClickListener, AdapterViewICS.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    private static final String LOG_TAG = "SettingsFragment";

    /**
     * Fragment tag given to the color picker when openColorPicker adds it.
     */
    public static final String COLOR_PICKER_TAG = "color_picker";

    private ScrollView mSettingsScrollView;
    private FrameLayout colorPickerContainer;
    private ColorPickerFragment newColorPicker;
    private GridLayout cardsGrid;
    private SeekBar cornersSeekBar;

    private CheckBox markUnknownCardsCheckBox;
    private CheckBox hideFoundPairsCheckBox;
    private CheckBox colorfulCardsCheckBox;
    private CheckBox soundCheckBox;
    private CheckBox adsCheckBox;
    private CheckBox mobileDataCheckBox;
    private SoundManager sManager;

    /**
     * Corner rounding for the previews. It is loaded from "cornersRounding" in onCreateView, and
     * the corners seek bar progress is stored into it unchanged.
     */
    public int mCornersRounding = 0;
    private SharedPreferences sharedPref;

    /**
     * Shape index of the selected card. Shape 0 is the one for which setCornersRoundingEnabled
     * disables the corners seek bar.
     */
    public int cardsShape;
    /**
     * Holds a theme style resource id, not a spinner position. onItemSelected fills it and its
     * delayed runnable passes it to changeTheme.
     */
    public int themeInt;

    private View mRootView;

    /**
     * Positions of the entries in the theme spinner. onCreateView maps the stored style id to one
     * of these, and onItemSelected maps a position back to a style id.
     */
    private static final int DARK_THEME = 0;
    private static final int LIGHT_THEME = 1;
    private static final int CUSTOM_THEME = 2;
    private static final int LIGHT_YELLOW_THEME = 3;

    /**
     * Calls saveScreenshot(0) first, then stores the style id and removes the four stored custom
     * colors. It then starts a new GameMenuActivity and finishes this one. The extras mark the
     * launch as a theme change with animatedLaunch false and pass the current settings scroll
     * offset along.
     */
    private void changeTheme(int whatTheme) {
        ((ISaveScreenshot) getActivity()).saveScreenshot(0);
        // save theme in shared preferences
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("appTheme", whatTheme);

        editor.remove("backgroundColor");
        editor.remove("cardsColor");
        editor.remove("openedLevelColor");
        editor.remove("lockedLevelColor");

        editor.apply();
        getActivity().setTheme(whatTheme);

        // relaunch the menu screen so it is rebuilt with the updated theme
        Intent intent = new Intent(getActivity(), GameMenuActivity.class);
        intent.putExtra("themeChange", true);
        intent.putExtra("animatedLaunch", false);
        intent.putExtra("settingsScrollY", mSettingsScrollView.getScrollY());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Rebuilds the previews from scratch, one ShapeView per entry in ShapeView.shapesIndexes. Each
     * preview is a square cell a quarter of the width left after both side margins. Example: a
     * 1080-pixel screen with 48-pixel margins gives (1080 - 96) / 4 = 246-pixel cells. Every
     * corners seek bar change calls this, so cardsShape is read again from preferences to keep the
     * selected highlight.
     */
    private void fillCardsGrid() {
        cardsGrid.removeAllViews();
        int color = ColorUtils.getColor(getActivity(), "cardsColor");
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int cellSize = (screenWidth - sideMargin * 2) / 4;
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_card_padding);
        cardsShape = sharedPref.getInt("cardsShape", getResources().getInteger(R.integer.default_card_shape));
        ViewGroup.LayoutParams cellParams = new ViewGroup.LayoutParams(cellSize, cellSize);
        for (int shape : ShapeView.shapesIndexes) {
            ShapeView shapeView = new ShapeView(getActivity(), ShapeView.EnumCardMode.COVER, shape, color, mCornersRounding);
            shapeView.setPadding(padding, padding, padding, padding);
            if (shape == cardsShape)
                shapeView.setSelected(true);
            shapeView.setOnClickListener(this);
            // The background selector comes from the current theme's settingsItemSelector
            // attribute. The TypedArray is recycled after each read.
            TypedArray attr = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.settingsItemSelector});
            shapeView.setBackgroundDrawable(attr.getDrawable(0));
            attr.recycle();
            cardsGrid.addView(shapeView, new GridLayout.LayoutParams(cellParams));
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    /**
     * Shows the picker for the given color slot in color_picker_container with the message
     * animations and adds it to the back stack, so Back pops it. A failing transaction is only
     * logged, and newColorPicker still refers to the new instance.
     */
    private void openColorPicker(int whichColor) {
        newColorPicker = ColorPickerFragment.newInstance(whichColor, colorPickerContainer);
        try {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.message_in, R.animator.message_out)
                    .replace(R.id.color_picker_container, newColorPicker, COLOR_PICKER_TAG)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception on remove()");
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Shape previews and the option labels share this handler. A shape tap clears the selection on
     * every grid child, selects the tapped view, stores its shape and updates the corners seek
     * bar. A label tap toggles its check box, opens the credits message, or asks the activity for
     * the consent dialog.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ShapeView) {
            for (int i = 0; i <= cardsGrid.getChildCount() - 1; i++) {
                try {
                    // A missing child only prints a stack trace, so the loop still reaches the
                    // remaining children.
                    cardsGrid.getChildAt(i).setSelected(false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            v.setSelected(true);
            cardsShape = ((ShapeView) v).getCurrentShape();
            sharedPref.edit().putInt("cardsShape", cardsShape).apply();
            // This runs after cardsShape is updated, because it uses cardsShape to decide whether
            // rounding applies.
            setCornersRoundingEnabled();
        } else {
            if (v.getId() == R.id.mark_unknown_cards_text_view) {
                setCheckBox(markUnknownCardsCheckBox, "markUnknownCards");
            } else if (v.getId() == R.id.hide_found_pairs_text_view) {
                setCheckBox(hideFoundPairsCheckBox, "hideFoundPairs");
            } else if (v.getId() == R.id.colorful_cards_text_view) {
                setCheckBox(colorfulCardsCheckBox, "colorfulCards");
            } else if (v.getId() == R.id.sound_text_view) {
                setCheckBox(soundCheckBox, "sound");
            } else if (v.getId() == R.id.settings_banner_text_view) {
                setCheckBox(adsCheckBox, "banner");
                adsCheckBox.isChecked();
            } else if (v.getId() == R.id.credits_text_view) {
                // The credits message has all three labels set to null, and each of its three
                // listeners only removes the dialog.
                MessageFragment message = MessageFragment.newInstance(getActivity(), R.string.credits_dialog, 0);
                message.setTitle(R.string.credits_title).setClickListener(new MessageFragment.IMessageButtonsClickListener() {
                    @Override
                    public void onPositiveClick(MessageFragment messageFrag) {
                        if (messageFrag != null)
                            messageFrag.remove();
                    }

                    @Override
                    public void onNegativeClick(MessageFragment messageFrag) {
                        if (messageFrag != null)
                            messageFrag.remove();
                    }

                    @Override
                    public void OnNeutralClick(MessageFragment messageFrag) {
                        if (messageFrag != null)
                            messageFrag.remove();
                    }
                })
                        .setNegativeLabel(null).setPositiveLabel(null).setNeutralLabel(null)
                        .show();
            }
            else if (v.getId() == R.id.personalizedAds_text_view) {
                ((GameMenuActivity) getActivity()).RequestConsentDialog();
            }
        }
    }



    /**
     * Flips the box, then stores the state read after the flip under keyName. Example: a checked
     * box becomes unchecked and false is written.
     */
    private void setCheckBox(CheckBox cb, String keyName) {
        SharedPreferences.Editor editor = sharedPref.edit();
        cb.setChecked(!cb.isChecked());
        editor.putBoolean(keyName, cb.isChecked()).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because onCreateView and every listener read this field.
        sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int appTheme, themePosition;
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        appTheme = sharedPref.getInt("appTheme", R.style.AppTheme_Dark);
        colorPickerContainer = (FrameLayout)
                mRootView.findViewById(R.id.color_picker_container);

        SpinnerICS themeSpinner = (SpinnerICS) mRootView.findViewById(R.id.theme_spinner);

        if (themeSpinner != null) {
            TypefacedArrayAdapter themeAdapter = TypefacedArrayAdapter.createFromResource(getActivity(), R.array.themes, R.layout.settings_simple_spinner_dropdown_item, null, Typeface.BOLD);
            themeAdapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
            TypedArray attr = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.spinnerArrowSettings});
            int arrowRes = attr.getResourceId(0, R.drawable.abc_spinner_arrow_settings_dark);
            attr.recycle();
            themeAdapter.setArrowRes(arrowRes);
            themeSpinner.setAdapter(themeAdapter);
            // Any stored style other than light, dark or light yellow maps to the custom position.
            themePosition = CUSTOM_THEME;
            if (appTheme == R.style.AppTheme_Light) {
                themePosition = LIGHT_THEME;
            } else if (appTheme == R.style.AppTheme_Dark) {
                themePosition = DARK_THEME;
            } else if (appTheme == R.style.AppTheme_Light_Yellow)
                themePosition = LIGHT_YELLOW_THEME;
            themeSpinner.setTag(new Object());
            themeSpinner.setSelection(themePosition, false);
            themeSpinner.setOnItemSelectedListener(this);

            TypedArray attr2 = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.topStinnerBackground});
            themeSpinner.setBackgroundDrawable(attr2.getDrawable(0));
            attr2.recycle();
        }

        SpinnerICS langSpinner = (SpinnerICS)
                mRootView.findViewById(R.id.lang_spinner);

        if (langSpinner != null) {
            // A stored "language" index takes priority. Otherwise the device language's index in
            // R.array.langs is used, and 0 if the device language is not in that array. Example: a
            // device language at index 2 of langs selects 2.
            int langInt = 0;
            List<String> langs = Arrays.asList(getResources().getStringArray(R.array.langs));
            if (sharedPref.contains("language")) {
                langInt = sharedPref.getInt("language", 0);
            } else {
                if (langs.contains(Locale.getDefault().getLanguage())) {
                    langInt = langs.indexOf(Locale.getDefault().getLanguage());
                }
            }
            TypefacedArrayAdapter langAdapter = TypefacedArrayAdapter.createFromResource(getActivity(), R.array.langs_dropdown, R.layout.settings_simple_spinner_dropdown_item, null, Typeface.BOLD);
            langAdapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
            TypedArray attr = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.spinnerArrowSettings});
            int arrowRes = attr.getResourceId(0, R.drawable.abc_spinner_arrow_settings_dark);
            attr.recycle();
            langAdapter.setArrowRes(arrowRes);
            langSpinner.setAdapter(langAdapter);
            langSpinner.setTag(new Object());
            langSpinner.setSelection(langInt, false);
            langSpinner.setOnItemSelectedListener(this);

            TypedArray attr2 = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.topStinnerBackground});
            langSpinner.setBackgroundDrawable(attr2.getDrawable(0));
            attr2.recycle();
        }
        // Loaded before fillCardsGrid and setCornersRoundingEnabled, which both use it. The
        // default is the settings_corners_rounding dimension in pixels.
        mCornersRounding = sharedPref.getInt("cornersRounding", getResources().getDimensionPixelSize(R.dimen.settings_corners_rounding));

        // Set up cards grid
        cardsGrid = (GridLayout) mRootView.findViewById(R.id.settings_cards_grid);
        cornersSeekBar = (SeekBar) mRootView.findViewById(R.id.corners_seekbar);
        cornersSeekBar.setOnSeekBarChangeListener(this);
        fillCardsGrid();
        setCornersRoundingEnabled();
        // The seek bar shows the reciprocal of the stored speed factor, truncated to int, and a
        // factor of 0 stays 0 to avoid dividing by zero. Example: factor 0.5 shows 2, and factor
        // 0.3 shows 3 (3.33 truncated).
        float speedFactor = sharedPref.getFloat("animSpeedFactor", getResources().getDimension(R.dimen.stock_speed_factor));
        double reverseSpeedFactor = speedFactor == 0
                ? speedFactor
                : 1 / speedFactor;
        SeekBar animationSeekBar = (SeekBar) mRootView.findViewById(R.id.animation_seekbar);
        animationSeekBar.setProgress((int) reverseSpeedFactor);
        animationSeekBar.setOnSeekBarChangeListener(this);

        // Card size is kept in dp. The default is max_grid_column_width converted from pixels by
        // the density, and the bar's max is 1.5 times that. Example: a 240-pixel dimension at
        // density 2 gives progress 120 and max 180.
        float density = getResources().getDisplayMetrics().density;
        double maxWidth = getResources().getDimension(R.dimen.max_grid_column_width);
        double progress = sharedPref.getFloat("cardSize", getResources().getDimension(R.dimen.max_grid_column_width)/density);
        double maxProgress = 1.5 * maxWidth/density;

        SeekBar maxCardWidthSeekBar = (SeekBar) mRootView.findViewById(R.id.max_card_size_seekbar);
        // The max is set before the progress because SeekBar clamps progress to its current max,
        // which defaults to 100.
        maxCardWidthSeekBar.setMax((int) maxProgress);
        maxCardWidthSeekBar.setProgress((int) progress);
        maxCardWidthSeekBar.setOnSeekBarChangeListener(this);

        // Set other checkboxes
        mRootView.findViewById(R.id.mark_unknown_cards_text_view).setOnClickListener(this);
        markUnknownCardsCheckBox = (CheckBox) mRootView.findViewById(R.id.mark_unknown_cards);
        markUnknownCardsCheckBox.setChecked(
                sharedPref.getBoolean("markUnknownCards",
                        getResources().getBoolean(R.bool.mark_unknown_cards)
                )
        );

        mRootView.findViewById(R.id.hide_found_pairs_text_view).setOnClickListener(this);
        hideFoundPairsCheckBox = (CheckBox) mRootView.findViewById(R.id.hide_found_pairs);
        hideFoundPairsCheckBox.setChecked(sharedPref.getBoolean("hideFoundPairs", getResources().getBoolean(R.bool.hide_found_pairs)));

        mRootView.findViewById(R.id.colorful_cards_text_view).setOnClickListener(this);
        colorfulCardsCheckBox = (CheckBox) mRootView.findViewById(R.id.colorful_cards);
        colorfulCardsCheckBox.setChecked(sharedPref.getBoolean("colorfulCards", getResources().getBoolean(R.bool.colorful_cards)));

        mRootView.findViewById(R.id.sound_text_view).setOnClickListener(this);
        soundCheckBox = (CheckBox) mRootView.findViewById(R.id.sound);
        soundCheckBox.setChecked(sharedPref.getBoolean("sound", getResources().getBoolean(R.bool.sound)));

        mRootView.findViewById(R.id.settings_banner_text_view).setOnClickListener(this);
        adsCheckBox = (CheckBox) mRootView.findViewById(R.id.settings_banner_cb);
        adsCheckBox.setChecked(sharedPref.getBoolean("banner", getResources().getBoolean(R.bool.ads)));

        mRootView.findViewById(R.id.credits_text_view).setOnClickListener(this);

        // The personalized-ads entry is shown only when the consent library reports the request
        // location as in the EEA or unknown.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        boolean isEEA = consentInformation.isRequestLocationInEeaOrUnknown();
        mRootView.findViewById(R.id.personalizedAds_text_view).setVisibility(isEEA ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.personalizedAds_text_view).setOnClickListener(this);

        mSettingsScrollView = (ScrollView) mRootView.findViewById(R.id.settings_scrollview);
        if (mSettingsScrollView != null) {
            // The scroll is posted rather than applied at once, because a freshly inflated
            // ScrollView has no measured content yet. The offset comes from the activity's
            // mSettingsScrollViewY, and the runnable does nothing once the fragment is detached.
            mSettingsScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (mSettingsScrollView == null || getActivity() == null) return;
                    mSettingsScrollView.scrollTo(0, ((GameMenuActivity) getActivity()).mSettingsScrollViewY);
                }
            });
        }

        return mRootView;
    }

    /**
     * Both spinners report here. A language pick changes the resources' locale, stores the index
     * and relaunches through changeTheme with the currently stored theme. A theme pick maps the
     * position to a style id and relaunches only if that id differs from the stored one. The
     * custom position opens the color picker and leaves themeChanged false, so no relaunch
     * follows.
     */
    @Override
    public void onItemSelected(AdapterViewICS<?> parent, View view, int position, long id) {
        boolean themeChanged = false;
        themeInt = sharedPref.getInt("appTheme", R.style.AppTheme_Dark);
        if (parent.getId() == R.id.lang_spinner) {
            // The position indexes R.array.langs while the spinner shows R.array.langs_dropdown,
            // so both arrays must list languages in the same order.
            Locale locale = new Locale(getResources().getStringArray(R.array.langs)[position]);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, displayMetrics);
            sharedPref.edit().putInt("language", position).apply();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeTheme(themeInt);
                }
            }, 80);
        } else {
            switch (position) {
                case LIGHT_THEME:
                    themeChanged = (themeInt != R.style.AppTheme_Light);
                    themeInt = R.style.AppTheme_Light;
                    break;
                case LIGHT_YELLOW_THEME:
                    themeChanged = (themeInt != R.style.AppTheme_Light_Yellow);
                    themeInt = R.style.AppTheme_Light_Yellow;
                    break;
                case CUSTOM_THEME:
                    openColorPicker(ColorPickerFragment.BACKGROUND);
                    break;
                case DARK_THEME:
                    themeChanged = (themeInt != R.style.AppTheme_Dark);
                    themeInt = R.style.AppTheme_Dark;
                    break;
                default:
                    break;
            }
            if (!themeChanged) return;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeTheme(themeInt);
                }
            }, 80);
        }
    }

    @Override
    public void onNothingSelected(AdapterViewICS<?> parent) {
    }

    /**
     * Each seek bar saves its value on every change, including changes made from code such as
     * setProgress in setCornersRoundingEnabled, because fromUser is not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences.Editor editor = sharedPref.edit();
        int seekBarId = seekBar.getId();
        if (seekBarId == R.id.corners_seekbar) {
            mCornersRounding = progress;
            editor.putInt("cornersRounding", mCornersRounding).apply();
            fillCardsGrid();
        } else if (seekBarId == R.id.animation_seekbar) {
            // The stored factor is the reciprocal of the progress, or 0 for progress 0. Example:
            // progress 4 stores 0.25, and if circular_animation_duration were 400, the menu's clip
            // animator would be set to 100 ms.
            float factor = progress == 0
                    ? 0
                    : 1 / (float) progress;
            editor.putFloat("animSpeedFactor", factor).apply();

            long duration = (long) (factor * getResources().getInteger(R.integer.circular_animation_duration));
            GameMenuActivity activity = (GameMenuActivity) getActivity();
            activity.clipAnimation.mAnimator.setDuration(duration);
        } else if (seekBarId == R.id.max_card_size_seekbar) {
            // Stored in the same dp units that onCreateView reads it back in.
            editor.putFloat("cardSize", progress).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the sound flag on each resume, so a change made to "sound" while this fragment
        // was paused shows in the box.
        soundCheckBox.setChecked(sharedPref.getBoolean("sound", getResources().getBoolean(R.bool.sound)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns the picker last created by openColorPicker, or null if none has been opened in this
     * instance.
     */
    public ColorPickerFragment getColorPickerFragment() {
        return newColorPicker;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Shape 0 disables the corners seek bar, sets it to 0 and dims its label to half opacity. Any
     * other shape enables the bar and sets it to mCornersRounding. Because the listener is already
     * attached, a changed value here also goes through onProgressChanged, which stores it and
     * redraws the grid.
     */
    private void setCornersRoundingEnabled() {
        boolean enabled = cardsShape != 0;
        cornersSeekBar.setEnabled(enabled);
        cornersSeekBar.setProgress(enabled ? mCornersRounding : 0);
        ((TextView) mRootView.findViewById(R.id.corners_text_view)).setAlpha(enabled ? 1 : 0.5f);
    }
}
