/*
 * Shows a themed message card, optionally with title, up to three buttons and an extra layout
 * (rating bar, sound toggle or app promo), over the activity's content view. The factories put
 * message, duration and optional layout id into the arguments and bind a context; the chainable
 * setters store title and labels and update views only if they already exist, so values set before
 * show() are applied in onCreateView. show() removes any current "message" fragment, replaces the
 * content root with this one under that tag, and schedules remove() when the duration is non-zero.
 * Setters that take resource ids and show() need the context bound first, which every factory
 * does.
 */
package ua.garsarex.remembery.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.SoundApp;
import ua.garsarex.remembery.SoundManager;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.widgets.ShapeView;

public class MessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys written by the factories and read back in onCreate and show().
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_DURATION = "duration";
    private static final String ARG_LAYOUT = "layout";

    /**
     * Durations are milliseconds until auto-removal; 0 keeps the message until remove() is called.
     */
    public static final long DURATION_SHORT = 2000;
    public static final long DURATION_LONG = 4000;

    private static final String LOG_TAG = "MessageFragment";

    private long mDuration;

    private String mMessage;
    private String mTitle;
    private String mNegativeLabel;
    private String mPositiveLabel;
    private String mNeutralLabel;

    private TextView mNeutral;
    private TextView mNegative;
    private TextView mPositive;

    /**
     * When null the button row stays hidden, so the message acts as a timed notice.
     */
    private IMessageButtonsClickListener mClickListener;

    private SoundManager sManager = SoundApp.getAppInstance().getSoundManager();

    /**
     * The activity's content view, found in setContext; show() places this fragment into it.
     */
    private View mRootContainer;

    /**
     * 0 means not set, in which case onCreateView derives it from preferences and the theme.
     */
    private int mBgColor;

    /**
     * 0 means no extra layout inside dialog_frame.
     */
    private int mLayoutResId;

    private Context mContext;

    private FrameLayout frameLayout;

    private LayoutInflater mInflater;

    private SharedPreferences sharedPrefs;

    private EditText suggestionEditText;

    public MessageFragment() { }

    public static MessageFragment newInstance(Context context, String message, int layoutResId) {
        return newInstance(context, message, 0, layoutResId);
    }

    /**
     * A zero layout id is not stored, and reading the missing key in onCreate also gives 0.
     */
    public static MessageFragment newInstance(Context context, String message, long duration, int layoutResId) {
        final MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putLong(ARG_DURATION, duration);
        if(layoutResId != 0) {
            args.putInt(ARG_LAYOUT, layoutResId);
        }
        fragment.setArguments(args);
        fragment.setContext(context);
        return fragment;
    }

    /**
     * Resolves the message string resource through the given context before building the fragment.
     */
    public static MessageFragment newInstance(Context context, int message, int layoutRes) {
        return newInstance(context, context.getResources().getString(message), 0, layoutRes);
    }

    public static MessageFragment newInstance(Context context, int message, long duration, int layoutRes) {
        return newInstance(context, context.getResources().getString(message), duration, layoutRes);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Covers fragments recreated without setContext by falling back to the host activity.
        if (mContext == null) {
            mContext = getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        SharedPreferences preferences = null;

        if (mContext != null) {
            preferences = mContext.getSharedPreferences("preferences", 0);
            sharedPrefs = preferences;
            // Colour source order is saved preference, then theme attribute, then the dark
            // background resource; the result is replaced by a shade of it, while a colour set
            // with setColor before the view exists skips this step.
            if (mBgColor == 0) {
                TypedArray bgAttr = mContext.getTheme().obtainStyledAttributes(new int[] { R.attr.backgroundColor});
                mBgColor = preferences.getInt("backgroundColor", bgAttr.getColor(0, getResources().getColor(R.color.base_dark_game_background)));
                bgAttr.recycle();
                mBgColor = ColorUtils.getColorShade(mBgColor);
            }
        }

        mInflater = inflater;
        // Default card colour used when no context is available; otherwise the preference or theme
        // value replaces it.
        int cardsColor = getResources().getColor(R.color.dark_game_cards);
        if (mContext != null) {
            preferences = mContext.getSharedPreferences("preferences", 0);
            sharedPrefs = preferences;
            TypedArray cardsAttr = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.cardsColor});
            cardsColor = preferences.getInt("cardsColor", cardsAttr.getColor(0, getResources().getColor(R.color.dark_game_cards)));
            cardsAttr.recycle();
        }

        TextView messageTextView = (TextView) view.findViewById(R.id.message_text);
        // The message is rendered as HTML with clickable links in the card colour; a null or empty
        // message hides the text view.
        if(messageTextView != null) {
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            if (mMessage != null) messageTextView.setText(Html.fromHtml(mMessage));
            messageTextView.setLinkTextColor(cardsColor);
            if(mMessage == null || mMessage.equals(""))
                messageTextView.setVisibility(View.GONE);
            else
                messageTextView.setVisibility(View.VISIBLE);
        }

        // Clicking the card matches no branch in onClick, so this only makes the layout clickable
        // and keeps taps from reaching views underneath.
        if(view.findViewById(R.id.message_layout) != null) {
            Drawable bg = ((RelativeLayout)view.findViewById(R.id.message_layout)).getBackground();
            bg.setColorFilter(mBgColor, PorterDuff.Mode.SRC_ATOP);

            ((RelativeLayout)view.findViewById(R.id.message_layout)).setOnClickListener(this);
        }

        if(mTitle != null) {
            (view.findViewById(R.id.message_title)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.message_title)).setText(mTitle);
            ((TextView) view.findViewById(R.id.message_title)).setTextColor(cardsColor);
        }

        mNegative = ((TextView) view.findViewById(R.id.message_negative_button));
        mPositive = ((TextView) view.findViewById(R.id.message_positive_button));
        mNeutral = ((TextView) view.findViewById(R.id.message_neutral_button));

        // Buttons are shown only with a listener; the positive button keeps its layout text when
        // no label is set, while negative and neutral become visible only when labelled.
        if(mClickListener != null) {
            view.findViewById(R.id.message_buttons).setVisibility(View.VISIBLE);
            mPositive.setOnClickListener(this);
            mNegative.setOnClickListener(this);
            mNeutral.setOnClickListener(this);
            if(mPositiveLabel != null)
                mPositive.setText(mPositiveLabel);

            if(mNegativeLabel != null) {
                mNegative.setVisibility(View.VISIBLE);
                mNegative.setText(mNegativeLabel);
            }

            if(mNeutralLabel != null) {
                mNeutral.setVisibility(View.VISIBLE);
                mNeutral.setText(mNeutralLabel);
            }
        }

        // The positive button's text colour contrasts with the card colour.
        if(mPositive != null)
            mPositive.setTextColor(ColorUtils.getOppositeColor(cardsColor));

        // The extra layout is inflated into dialog_frame and then wired according to which layout
        // id it is.
        if(mLayoutResId != 0) {
            frameLayout = (FrameLayout) view.findViewById(R.id.dialog_frame);
            frameLayout.addView(inflater.inflate(mLayoutResId, frameLayout, false));

            if (mLayoutResId == R.layout.dialog_rating_bar) {
                RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar);
                if (bar != null) {
                    bar.setOnRatingBarChangeListener(ratingBarChangeListener);
                    bar.getIndeterminateDrawable().setColorFilter(cardsColor, PorterDuff.Mode.SRC_ATOP);
                    bar.getProgressDrawable().setColorFilter(cardsColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else if (mLayoutResId == R.layout.dialog_sound_button) {
                final ImageButton soundButton = (ImageButton) view.findViewById(R.id.sound_button);
                if (soundButton != null) {
                    // On bright backgrounds the sound button is tinted black and slightly faded to
                    // stay visible.
                    boolean isBright = ColorUtils.isBright(ColorUtils.getColor(getActivity(), "backgroundColor"));

                    if (isBright) {
                        soundButton.setColorFilter(0xff000000);
                        soundButton.getBackground().setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
                        soundButton.setAlpha(0.8f);
                    }

                    if (mContext != null) {
                        preferences = mContext.getSharedPreferences("preferences", 0);
                        sharedPrefs = preferences;
                        boolean sound = preferences.getBoolean("sound", getResources().getBoolean(R.bool.sound));
                        // Image level 1 shows sound on and 2 shows sound off.
                        soundButton.setImageLevel(sound ? 1 : 2);

                        soundButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the stored flag at click time and inverts it, so the icon
                                // and the preference stay in step with each toggle.
                                boolean sound = !sharedPrefs.getBoolean("sound", getResources().getBoolean(R.bool.sound));
                                ImageButton soundBtn = (ImageButton) v.findViewById(R.id.sound_button);

                                soundBtn.setImageLevel(sound ? 1 : 2);

                                sharedPrefs.edit().putBoolean("sound", sound).apply();
                            }
                        });
                    }
                }
            } else if (mLayoutResId == R.layout.dialog_apps_promo) {
                // Builds a square banner of app_promo_img_size pixels on each side showing the
                // promo image; tapping it opens the same market link as the promo dialog's
                // positive button.
                FrameLayout mediaLayout = (FrameLayout) view.findViewById(R.id.app_promo_image);
                int w = (int) mContext.getResources().getDimension(R.dimen.app_promo_img_size);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, w);

                final ShapeView banner = new ShapeView(mContext, ShapeView.EnumCardMode.OPENED, 1, ColorUtils.getColor(getActivity(), "cardsColor"), mContext.getResources().getDimensionPixelSize(R.dimen.settings_corners_rounding));
                banner.setImageRes(R.drawable.aquavias_banner);
                banner.setBackgroundColor(0);
                banner.setLayoutParams(layoutParams);

                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.app_market_link_aquavias)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        mContext.startActivity(intent);
                    }
                });

                mediaLayout.addView(banner, layoutParams);
            }
        }

        return view;
    }

    /**
     * Any rating change, whether from the user or not, sets neverRate, opens the app's market page
     * and closes the message.
     */
    private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            sharedPrefs.edit().putBoolean("neverRate", true).apply();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_market_link)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
            remove();
        }
    };

    /**
     * Forwards button taps to the listener; the buttons only get this handler when a listener is
     * set.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.message_negative_button) {
            mClickListener.onNegativeClick(MessageFragment.this);
        } else if(v.getId() == R.id.message_positive_button) {
            mClickListener.onPositiveClick(MessageFragment.this);
        } else if(v.getId() == R.id.message_neutral_button) {
            mClickListener.OnNeutralClick(MessageFragment.this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
            mDuration = getArguments().getLong(ARG_DURATION);
            mLayoutResId = getArguments().getInt(ARG_LAYOUT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes this fragment with the message animation, but only when a fragment tagged "message"
     * exists; mContext must be an Activity, and failures are logged rather than thrown.
     */
    public void remove() {
        try {
            if (mContext != null
                    && ((Activity) mContext).getFragmentManager().findFragmentByTag("message") != null)
                ((Activity) mContext).getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.message_in, R.animator.message_out, R.animator.message_in, R.animator.message_out)
                        .remove(this)
                        .commit();
        } catch (Exception e){
            Log.e(LOG_TAG, "Exception on remove()");
            e.printStackTrace();
        }
    }

    /**
     * Stores the value for onCreateView and, if the view already exists, updates it at once; the
     * other setters below work the same way.
     */
    public MessageFragment setMessage(String message) {
        mMessage = message;
        setText(R.id.message_text, mMessage);
        return this;
    }

    /**
     * Needs mContext, so this overload works only after setContext or a factory method.
     */
    public MessageFragment setMessage(int message) {
        this.setMessage(mContext.getResources().getText(message).toString());
        return this;
    }

    public MessageFragment setTitle(String title) {
        mTitle = title;
        setText(R.id.message_title, mTitle);
        return this;
    }

    public MessageFragment setTitle(int title) {
        this.setTitle(mContext.getResources().getText(title).toString());
        return this;
    }

    public MessageFragment setNegativeLabel(String label) {
        mNegativeLabel = label;
        setText(R.id.message_negative_button, mNegativeLabel);
        return this;
    }

    public MessageFragment setNegativeLabel(int label) {
        setNegativeLabel(mContext.getResources().getText(label).toString());
        return this;
    }

    public MessageFragment setPositiveLabel(String label) {
        mPositiveLabel = label;
        setText(R.id.message_positive_button, mPositiveLabel);
        return this;
    }

    public MessageFragment setPositiveLabel(int label) {
        setPositiveLabel(mContext.getResources().getText(label).toString());
        return this;
    }

    public MessageFragment setNeutralLabel(String label) {
        mNeutralLabel = label;
        setText(R.id.message_neutral_button, mNeutralLabel);
        return this;
    }

    public MessageFragment setNeutralLabel(int label) {
        setNeutralLabel(mContext.getResources().getText(label).toString());
        return this;
    }

    /**
     * Before the view exists the colour is used as the card tint in onCreateView; after that it
     * sets the layout background directly.
     */
    public MessageFragment setColor(int bgColor) {
        mBgColor = bgColor;
        View v = getView();
        if (v != null)
            ((RelativeLayout) v.findViewById(R.id.message_layout)).setBackgroundColor(mBgColor);

        return this;
    }

    public MessageFragment setClickListener(IMessageButtonsClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /**
     * The context must be an Activity, because it is cast to reach the window's content view.
     */
    public void setContext(Context context) {
        mContext = context;
        mRootContainer = ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Removing first replaces any message currently shown; the back-stack entry lets Back dismiss
     * the message, and a non-zero duration from the arguments schedules auto-removal.
     */
    public void show() {
        try {
            remove();
            ((Activity) mContext).getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.message_in, R.animator.message_out, R.animator.message_in, R.animator.message_out)
                    .replace(mRootContainer.getId(), this, "message")
                    .addToBackStack("message")
                    .commit();
            mDuration = getArguments().getLong(ARG_DURATION);
            if(mDuration != 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                }, mDuration);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception on show()");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the view exists; the stored field is applied later in onCreateView.
     */
    private void setText(int viewId, String text) {
        View v = getView();
        if (v != null) {
            (v.findViewById(viewId)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(viewId)).setText(text);
        }
    }

    /**
     * Callbacks for the three buttons, each given the message so it can call remove().
     */
    public interface IMessageButtonsClickListener {
        void onNegativeClick(MessageFragment dialog);
        void onPositiveClick(MessageFragment dialog);
        void OnNeutralClick(MessageFragment dialog);
    }

}
