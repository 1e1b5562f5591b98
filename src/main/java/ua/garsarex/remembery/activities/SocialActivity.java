/*
 * Serves as the shared base activity for the game's screens. On creation it applies a saved
 * language, builds a client for the Games API by hand, and reads whether play services are
 * switched on and whether a network is present. The lifecycle callbacks then drive that client:
 * onStart calls a() when services are on and neither a sign-in flow nor an explicit sign-out is
 * active, onStop calls c() when signed in, and onActivityResult reacts to resolution results.
 * Alongside this it schedules five reminder alarms relative to the last menu launch and pulses
 * highlighter overlays over views while the activity is focused. It also reads per-mode scores
 * from the "preferences" store for display and leaderboard submission.
 */
package ua.garsarex.remembery.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import o2.g_2;
import o2.h_2;

import q2.k2_2;
import q2.q0_2;

import ua.garsarex.remembery.NotificationPublisher;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.SharedPrefManager;
import ua.garsarex.remembery.SoundManager;
import ua.garsarex.remembery.fragments.GameDialogFragment;


/**
 * Implements the two callback interfaces of p2.d_2 so that onCreate can put the activity itself
 * into the callback and failure-listener lists handed to the client.
 */
public abstract class SocialActivity extends AppCompatActivity implements p2.d_2.a_2, p2.d_2.b_2 {
//google+
    public static final String appSignature="YOUR_APP_SIGNATURE";

    private static final int GOOGLEPLUS_REQUEST_CODE=1001;
//chartBoost
    public static final String chartBust_appId = "YOUR_CHARTBOOST_APP_ID"; // These should be provided by chartboost

    private int reward = 0, rewardCost = 50;
    /**
     * The shown code only stores and returns this value through setActivityCode and
     * getActivityCode.
     */
    public int activityCode;
    private final Activity mActivity = this;
    /**
     * Cleared in onPause and set in onResume. newHighlighter's animator only starts, and only
     * restarts itself, while this is true.
     */
    public boolean activityFocused = true;
    public Context mContext = this;
    /**
     * Nothing in this class assigns it; cancelCardHighlighter does nothing while it is null.
     */
    public AnimatorSet cardsSplashAnimator;
    private String TAG = "CB_delegate";
    /**
     * Refreshed from the "game_mode" preference, defaulting to SIMPLE, at the start of
     * setLocalData, addScoreToLeaderboard and postScoreToNetwork.
     */
    private int mGameMode=0;
    /**
     * When either this or mExplicitSignOut is true, onStart skips its a() call; this class never
     * sets either flag.
     */
    public boolean mInSignInFlow = false;
    public boolean mExplicitSignOut = false;
    /**
     * Loaded from the "google_services_on" preference in onCreate but forced false when no network
     * is available. googleServicesON updates both the field and the preference. Every a() call
     * except the one in addScoreToLeaderboard is gated on it.
     */
    public boolean GOOGLE_SERVICES_ON;
    /**
     * Shared by createNotificationChannel and getNotification, so that built notifications name
     * the channel that was registered.
     */
    public String CHANNEL_ID = "REMEMBERY_NOTIF";

    private static final String LOG_TAG = "SocialActivity";
    public GameDialogFragment gameDialogFragment;

    // Google Play API client
    public p2.d_2 mGoogleClient;
    public SoundManager sManager;

    //game modes
    public static final int SIMPLE=0;
    /**
     * These mode values are compared against the integer stored under "game_mode"; each score
     * method maps them to its own preference key.
     */
    public static final int TIME_CHALLENGE=1;
    public static final int LIMITED_STEPS=2;
    public static final int REMEMBER_ALL=3;
    public static final int ADVENTURE=4;

    /**
     * Nothing happens on connection; addScoreToLeaderboard checks l() itself before submitting.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

    }

    /**
     * After a suspension, calls a() again, but only while services are switched on.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if(GOOGLE_SERVICES_ON)
            mGoogleClient.a();
    }

    /**
     * Only results whose P0() is true are acted on. For those, the PendingIntent held in the
     * result's k field is launched with request code 0, so its outcome arrives in onActivityResult
     * with requestCode 0. A SendIntentException is caught and ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!result.P0()) {
            // no resolution available - ignore
            return;
        }

        if (result.P0()) {
            // Recover.

            // Start the pending intent retrieved from the result object
            try {

                if (result.P0()) {
                    PendingIntent pendingIntent = result.k;
                    // Throws NullPointerException with "null reference" if the result carries no
                    // PendingIntent.
                    Objects.requireNonNull(pendingIntent, "null reference");
                    startIntentSenderForResult(
                           pendingIntent.getIntentSender(),
                            0,    // request code to distinguish multiple intents
                            null, // intent to fill in when activity started
                            0,    // flags mask
                            0,    // flags values
                            0);   // extra flags
                }
            } catch (IntentSender.SendIntentException e) {
            }
        }

    }

    /**
     * mGoogleClient is assigned here before any lifecycle or score method uses it;
     * addScoreToLeaderboard and the onActivityResult branch dereference it without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sp= this.getSharedPreferences("preferences",MODE_PRIVATE);
        // The saved "language" value is an index into R.array.langs; for example, index 1 selects
        // the second entry, which becomes the Locale written into the shared Resources
        // configuration. An index beyond the array throws ArrayIndexOutOfBoundsException. With no
        // saved key, the configuration is left untouched.
        if(sp.contains("language")){
            int languageIndex=sp.getInt("language",0);
            String language = getResources().getStringArray(R.array.langs)[languageIndex];
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);

        }

        //Google Play
        Set scopes = new HashSet<>();
        // scopes and allRequestedScopes receive the same Games scopes, so both sets stay equal
        // unless something else adds to scopes.
        Set allRequestedScopes = new HashSet<>();
        ArrayMap optionalApiSettings = new ArrayMap<>();
        ArrayMap apis = new ArrayMap<>();
        int autoManageId;
        // Records the one API whose client reports providesSignIn(); a second such API makes the
        // loop throw IllegalStateException.
        p2.a_2 signInProvider = null;
        // Becomes 1 only when a client builder whose b() returns 1 is given non-null options;
        // combined with a sign-in provider, this is rejected after the loop.
        int hasSignInOptions=0;
        ArrayList<k2_2> apiCallbacks = new ArrayList<>();
        o2.c_2 apiAvailability = o2.c_2.d;
        p2.a_2.a_3<n4.a_2, m4.a_2> signInClientBuilder = m4.c_2.a;
        boolean isOptional;
        ArrayList<p2.d_2.a_2> connectionCallbacks = new ArrayList<>();
        ArrayList<p2.d_2.b_2> connectionFailedListeners = new ArrayList<>();
        Looper looper = this.getMainLooper();
        String packageName = this.getPackageName();
        String className = this.getClass().getName();
        // The activity is the only entry in both lists, so the overrides above receive the
        // client's events.
        connectionCallbacks.add(this);
        connectionFailedListeners.add(this);
        p2.a_2 gamesApi = Games.API;
        s2.l_2.i(gamesApi, "Api must not be null");
        // Games.API is added with null options, so apiOptions is null in the loop below and
        // hasSignInOptions stays 0.
        apis.put(gamesApi, null);
        p2.a_2.e_2 baseClientBuilder = gamesApi.a;
        s2.l_2.i(baseClientBuilder, "Base client builder must not be null");
        // Requested scopes come from the API's base builder called with null options, and they
        // seed both scope sets.
        List requestedScopes = baseClientBuilder.a(null);
        allRequestedScopes.addAll(requestedScopes);
        scopes.addAll(requestedScopes);
        s2.l_2.b(!apis.isEmpty(), "must call addApi() to add at least one API");
        // signInOptions stays m4.a_2.i unless m4.c_2.b was added to apis; only Games.API is added
        // above, so it is kept.
        m4.a_2 signInOptions = m4.a_2.i;
        p2.a_2<m4.a_2> signInOptionsApi = m4.c_2.b;
        if(apis.containsKey(signInOptionsApi)) {
            signInOptions = (m4.a_2) apis.get(signInOptionsApi);
        }

        s2.c_2 clientSettings = new s2.c_2(null, scopes, optionalApiSettings, 49, null, packageName, className, signInOptions);
        Map optionalApis = clientSettings.d;
        ArrayMap apiIsOptional = new ArrayMap();
        ArrayMap clients = new ArrayMap();

        // For each API, the loop records whether the client settings list it as optional, wraps
        // that flag in a k2_2 object that is passed twice to c() when building the client, and
        // stores the client under the API's b key.
        for(p2.a_2 api : (Set<p2.a_2>) apis.keySet()) {
            Object apiOptions = apis.get(api);
            if (optionalApis.get(api) != null) {
                isOptional = true;
            } else {
                isOptional = false;
            }

            apiIsOptional.put(api, isOptional);
            k2_2 callback = new k2_2(api, isOptional);

            apiCallbacks.add(callback);

            p2.a_2.a_3 clientBuilder = api.a;

            Objects.requireNonNull(clientBuilder, "null reference");
            p2.a_2.f_2 client = clientBuilder.c(this, looper, clientSettings, apiOptions, callback, callback);

            clients.put(api.b, client);
            if (clientBuilder.b() == 1) {
                hasSignInOptions = 0;
                if (apiOptions != null) {
                    hasSignInOptions = 1;
                }
            }

            if (client.providesSignIn()) {
                if (signInProvider != null) {
                    String otherName = signInProvider.c;
                    // The capacity 21 is the length of " cannot be used with ", so the builder
                    // fits both names without growing.
                    StringBuilder message = new StringBuilder(21 + String.valueOf(api.c).length() + String.valueOf(otherName).length());
                    message.append(api.c);
                    message.append(" cannot be used with ");
                    message.append(otherName);
                    throw new IllegalStateException(message.toString());
                }

                signInProvider = api;
            }
        }

        if (signInProvider != null) {
            if (hasSignInOptions != 0) {
                String c = signInProvider.c;
                // The capacity 82 is the combined length of "With using " (11) and the fixed
                // suffix (71), plus the provider's name.
                StringBuilder message = new StringBuilder(82 + String.valueOf(c).length());
                message.append("With using ");
                message.append(c);
                message.append(", GamesOptions can only be specified within GoogleSignInOptions.Builder");
                throw new IllegalStateException(message.toString());
            }

            s2.l_2.l(scopes.equals(allRequestedScopes), "Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.",  signInProvider.c);
        }
        int signInMode=q0_2.p(clients.values(), true);


        ReentrantLock lock = new ReentrantLock();
        autoManageId = -1;
        q0_2 googleClient = new q0_2(this, lock, looper, clientSettings, apiAvailability, signInClientBuilder, apiIsOptional, connectionCallbacks, connectionFailedListeners, clients, autoManageId, signInMode, apiCallbacks);

        // The new client is added to the static set p2.d_2.i while holding that set's monitor.
        Set allClients = p2.d_2.i;
        synchronized(allClients) {
            allClients.add(googleClient);
        }

        this.mGoogleClient=googleClient;


        // The flag is read only after the client exists. A missing network turns it off for this
        // instance without changing the stored preference, so a later onCreate with network reads
        // the saved value again.
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        GOOGLE_SERVICES_ON = prefs.getBoolean("google_services_on",false);
        if (!isNetworkAvailable())
            GOOGLE_SERVICES_ON = false;
    }

    /**
     * Called on every onResume, and writes "google_services_available" on each call. When h_2.b
     * returns a nonzero status, it shows the availability dialog with request code 8964; if h_2.c
     * is true for that status, 18 is passed instead. onResume ignores the return value.
     */
    private boolean checkGooglePlayServices() {
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        int statusCode= h_2.b(this, g_2.e);
        if (statusCode == 0)
        {
            editor.putBoolean("google_services_available", true).apply();
            return true;
        }
        editor.putBoolean("google_services_available", false).apply();


        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        boolean flag = h_2.c(this,statusCode);

        if (flag)
            statusCode = 18;
        o2.c_2 apiAvailability = o2.c_2.d;
        apiAvailability.e(this, statusCode, 8964, cancelListener);
        return false;
    }

    /**
     * FLAG_IMMUTABLE is added from API 30 (R) onward; below that only FLAG_UPDATE_CURRENT is used.
     * Scheduling and cancelling both use this, so their PendingIntents are built the same way.
     */
    private int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
    }

    /**
     * Example for daysAhead 3 with last launch time T: the request code and notification id are
     * 51327, and the alarm fires at T − 300,000 + 259,200,000 ms. The day term is int arithmetic;
     * at 7 days it is 604,800,000, within int range.
     */
    private void scheduleNotification(Context context, Notification notification, int daysAhead) {
        createNotificationChannel(context);

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 51324+daysAhead);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,51324+daysAhead, notificationIntent, getPendingIntentFlag());

        // Only a GameMenuActivity context refreshes the stored launch time; other screens reuse
        // the saved value, so reminders stay anchored to the last menu visit.
        if (context instanceof GameMenuActivity)
            SharedPrefManager.GetInstance().SetLastSessionLaunchTime(context, System.currentTimeMillis());

        long lastLaunchTime = SharedPrefManager.GetInstance().GetLastSessionLaunchTime(context);

        long MinToMillis = 1000 * 60;
        long notificationTime = lastLaunchTime - 5*MinToMillis /*5 minutes earlier*/ +  daysAhead * 24 * 60 * 60 * 1000 /*days ahead*/;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // An alarm set with a matching PendingIntent replaces the earlier one for that offset
        // instead of adding a second.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);
    }

    /**
     * Tapping the notification opens GameMenuActivity in a fresh task, with a custom action, and
     * setAutoCancel removes the notification once tapped. The content PendingIntent uses request
     * code 0 and FLAG_IMMUTABLE directly rather than getPendingIntentFlag.
     */
    private Notification getNotification(Context context) {
        Intent intent = new Intent(context, GameMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("ua.garsarex.remembery.NOTIFICATION");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder normalNotif = new NotificationCompat.Builder(context, CHANNEL_ID);

        normalNotif.setSmallIcon(R.drawable.ic_notification);
        normalNotif.setContentText(context.getResources().getString(R.string.notification1));
        normalNotif.setPriority(NotificationCompat.PRIORITY_LOW);
        normalNotif.setContentIntent(pendingIntent);
        normalNotif.setColor(context.getResources().getColor(R.color.card_face_color_40));
        normalNotif.setAutoCancel(true);

        return normalNotif.build();
    }

    /**
     * First cancels all five offsets, then schedules one alarm per offset, each with its own
     * Notification. For example, offset 5 uses request code and notification id 51329.
     */
    public void scheduleNotifications(Context context) {

        int daysForNotifications[]={1,2,3,5,7};
        for (int i =0;i<daysForNotifications.length;i++)
            cancelOldNotification(context, daysForNotifications[i]);

        for (int i =0;i<daysForNotifications.length;i++)
            scheduleNotification(context, getNotification(context), daysForNotifications[i]);
    }


    /**
     * Rebuilds the PendingIntent from scheduleNotification without the notification extra. Extras
     * are not part of PendingIntent matching, so the same component and request code are enough
     * for cancel to find the alarm.
     */
    public void cancelOldNotification(Context context, int daysAhead)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 51324+daysAhead);

        PendingIntent pendingIntent= PendingIntent.getBroadcast(context,51324+daysAhead, notificationIntent, getPendingIntentFlag());

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Called before every scheduled alarm, so it runs five times per scheduleNotifications call
     * with the same channel id.
     */
    public void createNotificationChannel(Context context) {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Remembery", importance);
            channel.setDescription("Remembery game notifications");
            channel.setShowBadge(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setActivityCode(int code){
        activityCode = code;
    }

    public int getActivityCode(){
        return activityCode;
    }

    /**
     * Places an ImageView over the view's screen position and returns a pulsing AnimatorSet
     * inflated from R.animator.card_splash, or null when view is null. card 0 selects the circle
     * shape and the share_highlighter id; any other value selects the rounded rectangle and the
     * cards_highlighter id.
     */
    public AnimatorSet newHighlighter(View view, int color, int card) {
        int shape_res=R.drawable.rounded_rectangle;
        int highlighterId=R.id.cards_highlighter;
        // card == 0
        if (!(card!=0)){
            shape_res=R.drawable.circle;
            highlighterId=R.id.share_highlighter;
        }

        if (view!=null) {
            final int[] location = new int[2];
            view.getLocationOnScreen(location);

            // the container is expected to be a RelativeLayout, otherwise a ClassCastException is thrown
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.content_container);
            // Falls back to the game screen container when content_container is absent from the
            // current layout.
            if (rl == null)
                rl = (RelativeLayout) findViewById(R.id.game_activity_container);
            final RelativeLayout layout = rl;

            // copy LayoutParams from the container and resize them to the view
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout.getLayoutParams());
            // The width and height are copied from the target view, so the overlay matches its
            // size when it is newly added.
            lp.width = view.getWidth();
            lp.height = view.getHeight();

            // A rectangle highlighter found by id is reused as is, keeping the layout params it
            // was first added with.
            ImageView highlighter = (ImageView) findViewById(highlighterId);

            // if the highlighter is not found or a circle is requested, create a new one
            if (highlighter == null || !(card!=0)) {
                // create a highlighter and attach it into the main layout
                highlighter = new ImageView(mContext);
                highlighter.setId(highlighterId);
                layout.addView(highlighter, lp);
            }

            highlighter.setVisibility(View.VISIBLE);

            // set the highlighter shape and tint
            highlighter.setImageDrawable(getResources().getDrawable(shape_res));
            // The tint is applied through a color filter, so either shape takes the same color.
            highlighter.setColorFilter(color);


            // place a highlighter exactly over the view
            highlighter.setX(location[0]);
            highlighter.setY(location[1]);

            // run animator

            // create animator from XML
            AnimatorSet alphaAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_splash);

            // set the target (otherwise the animation will work only once from the XML)
            alphaAnimator.setTarget(highlighter);

            // set duration here or use one from the XML
            alphaAnimator.setDuration(1500);

            // accelerate-decelerate interpolator (or set it from the XML)
            alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Restarting in onAnimationEnd makes the pulse loop. cancel() calls onAnimationCancel
            // before onAnimationEnd, so the flag set there stops the loop, and losing focus stops
            // it after the current cycle.
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                // set when the animation is cancelled manually
                private boolean mCanceled;

                @Override
                public void onAnimationEnd(Animator animation) {
// if not cancelled and the activity is in foreground, repeat the animation
                    if (!mCanceled && activityFocused) animation.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
// just mark the animation is manually cancelled
                    mCanceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // run the animation if the activity is in foreground
            if (activityFocused)
                alphaAnimator.start();
            // Returned even when not started because the activity was unfocused, so the caller can
            // start or cancel it later.
            return alphaAnimator;
        }
        else
            return null;

    }

    /**
     * Any RESULT_OK, whatever the request code, calls a() while services are on. Request code 0
     * matches the resolution intent from onConnectionFailed; with responseCode 10001, c() is
     * called and services are switched off and persisted through googleServicesON(false).
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if (responseCode == RESULT_OK) {
            if (GOOGLE_SERVICES_ON)
                mGoogleClient.a();
        }


        if (responseCode == 10001 && requestCode==0) {
            mGoogleClient.c();
            googleServicesON(false);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped while a sign-in flow or an explicit sign-out is flagged, even if services are
        // on.
        if (!mInSignInFlow && !mExplicitSignOut) {
            if (GOOGLE_SERVICES_ON)
             mGoogleClient.a();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with onStart: c() is called only when isSignedIn reports true.
        if (isSignedIn())
            mGoogleClient.c();

    }

    public boolean isSignedIn() {
        // The null check lets this be called before onCreate has assigned the client; otherwise it
        // returns the client's l().
        return mGoogleClient != null && mGoogleClient.l();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag keeps new highlighter animations from starting and stops running ones
        // after their current cycle.
        activityFocused = false;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityFocused = true;
        // Rechecks play services on each resume, so the stored availability flag follows changes
        // made while the activity was away.
        checkGooglePlayServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills the coins and score TextViews only when both exist in the current layout, showing 0
     * for missing keys. The score key depends on the mode: SIMPLE→scoreSimple,
     * TIME_CHALLENGE→scoreTime, LIMITED_STEPS→scoreSteps, REMEMBER_ALL→scoreRemember,
     * ADVENTURE→scoreAdventure. Any other mode still updates coins but leaves the score text
     * unchanged.
     */
    public void setLocalData()
    {
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        mGameMode = prefs.getInt("game_mode", SIMPLE);
        TextView coinText = (TextView) findViewById(R.id.coins);
        TextView scoreText = (TextView) findViewById(R.id.score);

        if (coinText!=null && scoreText!=null) {
            coinText.setText(Integer.toString(prefs.getInt("coins", 0)));

            if (mGameMode == SIMPLE) scoreText.setText(Integer.toString(prefs.getInt("scoreSimple", 0)));
            if (mGameMode == TIME_CHALLENGE) scoreText.setText(Integer.toString(prefs.getInt("scoreTime", 0)));
            if (mGameMode == LIMITED_STEPS) scoreText.setText(Integer.toString(prefs.getInt("scoreSteps", 0)));
            if (mGameMode == REMEMBER_ALL) scoreText.setText(Integer.toString(prefs.getInt("scoreRemember", 0)));
            if (mGameMode == ADVENTURE) scoreText.setText(Integer.toString(prefs.getInt("scoreAdventure", 0)));
        }
    }

    /**
     * Submits the current mode's stored score to that mode's leaderboard only when l() is true.
     * Otherwise it calls a() and submits nothing, so the score goes out only on a later call. Any
     * other mode submits nothing, and unlike the other a() calls this one ignores
     * GOOGLE_SERVICES_ON.
     */
    public void addScoreToLeaderboard() {
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        mGameMode = prefs.getInt("game_mode", SIMPLE);
        if (mGoogleClient.l()) {

            if (mGameMode == SIMPLE){
                Games.Leaderboards.submitScore(mGoogleClient, "CgkIsZrX69QSEAIQAg", prefs.getInt("scoreSimple", 0));
            }
            if (mGameMode == TIME_CHALLENGE){
                Games.Leaderboards.submitScore(mGoogleClient, "CgkIsZrX69QSEAIQAA", prefs.getInt("scoreTime", 0));
            }
            if (mGameMode == LIMITED_STEPS){
                Games.Leaderboards.submitScore(mGoogleClient, "CgkIsZrX69QSEAIQAQ", prefs.getInt("scoreSteps", 0));
            }
            if (mGameMode == REMEMBER_ALL){
                Games.Leaderboards.submitScore(mGoogleClient, "CgkIsZrX69QSEAIQAw", prefs.getInt("scoreRemember", 0));
            }
            if (mGameMode == ADVENTURE){
                Games.Leaderboards.submitScore(mGoogleClient, "CgkIsZrX69QSEAIQBA", prefs.getInt("scoreAdventure", 0));
            }
        }
        else
        // let's reconnect
        {
            mGoogleClient.a();
        }
    }

    /**
     * Returns the stored score for the current mode, using the same key mapping as setLocalData,
     * or 0 for any other mode or a missing key; nothing is sent from here.
     */
    public int postScoreToNetwork() {

        int rstScore = 0;
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        mGameMode = prefs.getInt("game_mode", SIMPLE);

        if (mGameMode == SIMPLE)
            rstScore = prefs.getInt("scoreSimple", 0);

        if (mGameMode == TIME_CHALLENGE)
            rstScore = prefs.getInt("scoreTime", 0);

        if (mGameMode == LIMITED_STEPS)
            rstScore = prefs.getInt("scoreSteps", 0);

        if (mGameMode == REMEMBER_ALL)
            rstScore = prefs.getInt("scoreRemember", 0);

        if (mGameMode == ADVENTURE)
            rstScore = prefs.getInt("scoreAdventure", 0);

        return rstScore;
    }

    /**
     * The field changes immediately, while apply() writes the preference in the background;
     * onCreate reads the saved value back, subject to network availability.
     */
    public void googleServicesON(boolean enabled) {

        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        GOOGLE_SERVICES_ON=enabled;
        editor.putBoolean("google_services_on", enabled);
        editor.apply();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network already counts as available; no active network returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void toastMessage(String message){
          Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
     }

     /**
      * When cards_highlighter exists, cancels the stored animator, hides that view and returns, so
      * share_highlighter is hidden only when no cards highlighter is found. Both branches need
      * cardsSplashAnimator to be non-null, and the cancel keeps the listener from restarting the
      * pulse.
      */
     public void cancelCardHighlighter() {
         if (cardsSplashAnimator!=null)
             if (findViewById(R.id.cards_highlighter) != null) {
                 cardsSplashAnimator.cancel();
                 findViewById(R.id.cards_highlighter).setVisibility(View.GONE);
                 return;
             }
         if (cardsSplashAnimator!=null)
             if (findViewById(R.id.share_highlighter) != null) {
                 cardsSplashAnimator.cancel();
                 findViewById(R.id.share_highlighter).setVisibility(View.GONE);
             }
     }

     public void buttonGooglePlus(View view) {
      }

     public void buttonVk(View view) {

     }
 }
