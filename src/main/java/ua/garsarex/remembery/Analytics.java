/*
 * An Application subclass that installs MultiDex when its base context is attached and lazily
 * creates Google Analytics trackers, caching one per TrackerName. The static helpers take an
 * activity, cast its Application to this class to get the APP_TRACKER, turn string resource ids
 * into text and send event, screen-view or social hits. If getting the tracker throws, they send
 * nothing. getTracker is synchronized, so two threads asking for the same key at once still share
 * one Tracker.
 */
package ua.garsarex.remembery;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import androidx.multidex.MultiDex;

import ua.garsarex.remembery.activities.GameActivity;

public class Analytics extends Application {

	/**
	 * Keys for the tracker cache. Only APP_TRACKER has its own XML config; the other two both
	 * build from analytics_global_config.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	/**
	 * Each key gets an entry the first time getTracker is called for it. After that the same
	 * Tracker instance is returned for that key.
	 */
	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<Analytics.TrackerName, Tracker>();
	
	
	private static final String PROPERTY_ID = "UA-00000000-0";
	
	/**
	 * The cast fails if the running Application is not Analytics. That exception, or any thrown by
	 * getTracker, is swallowed and null is returned, and every sender below treats null as "send
	 * nothing".
	 */
	private static Tracker getAppTracker(AppCompatActivity parentActivity) {
		try {
			
			return ((Analytics) (parentActivity.getApplication())).getTracker(Analytics.TrackerName.APP_TRACKER);
			
		} catch (Exception e) {		  
			return null;			
		}
		
	}
	
	/**
	 * All three ints are string resource ids, resolved through the activity before the hit is
	 * built.
	 */
	public static void sendEventAnalytics(AppCompatActivity parentActivity, int category, int action, int label) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(parentActivity.getString(category));
			builder.setAction(parentActivity.getString(action));
			builder.setLabel(parentActivity.getString(label));
			tracker.send(builder.build());
		}
	}
	
	/**
	 * Here the action resource is a format string filled with val, so an action of "Level %d" with
	 * val 5 is sent as "Level 5".
	 */
	public static void sendEventAnalytics(AppCompatActivity parentActivity,int category, int action, int label, int val) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(parentActivity.getString(category));
			builder.setAction(parentActivity.getResources().getString(action,val));
			builder.setLabel(parentActivity.getString(label));
			tracker.send(builder.build());
		}
	}
	
	/**
	 * The label is sent as given, not looked up as a resource.
	 */
	public static void sendEventAnalytics(AppCompatActivity parentActivity,int category, int action, String label) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(parentActivity.getString(category));
			builder.setAction(parentActivity.getString(action));
			builder.setLabel(label);
			tracker.send(builder.build());
		}
	}
	
	/**
	 * setScreenName stays on the shared tracker, so later hits from it carry this screen name too.
	 */
	public static void sendScreenAnalytics(AppCompatActivity parentActivity, int screenNameId) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			
			tracker.setScreenName(parentActivity.getString(screenNameId));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
					
			
		}
	}
	
	/**
	 * Java picks this overload whenever the argument's static type is GameActivity. It sends the
	 * string the number refers to as the screen name.
	 */
	public static void sendScreenAnalytics(GameActivity parentActivity, int screenNameId) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			
			tracker.setScreenName(parentActivity.getString(screenNameId));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
					
			
		}
	}
	
	/**
	 * Network, action and target are all string resource ids.
	 */
	public static void sendSocialNetworkInteracionAnalytics(AppCompatActivity parentActivity, int socialName, int socialAction, int socialUrl) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder();
			
			builder.setNetwork(parentActivity.getString(socialName));
			builder.setAction(parentActivity.getString(socialAction));
			builder.setTarget(parentActivity.getString(socialUrl));

			tracker.send(builder.build());
			
			
		}
	}
	
	/**
	 * The target is a literal string, such as a URL built at runtime.
	 */
	public static void sendSocialNetworkInteracionAnalytics(AppCompatActivity parentActivity, int socialName, int socialAction, String targetUrl) {
		Tracker tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder();
			
			builder.setNetwork(parentActivity.getString(socialName));
			builder.setAction(parentActivity.getString(socialAction));
			builder.setTarget(targetUrl);
						
			tracker.send(builder.build());
			
			
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		// MultiDex.install runs right after the base context is attached so classes in secondary
		// dex files can load before other app code needs them.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Before creating a tracker, the shared GoogleAnalytics instance is set to verbose logging and
	 * to dispatch queued hits every 1 second. These settings are applied again for each new key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	    	GoogleAnalytics analytics;
	    	analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			analytics.setLocalDispatchPeriod(1);
	    	Tracker t;

	      if (trackerId == TrackerName.APP_TRACKER) {
	        t = analytics.newTracker(R.xml.app_tracker);
	      } else if (trackerId == TrackerName.ECOMMERCE_TRACKER) {
	    	 t = analytics.newTracker(R.xml.analytics_global_config);
	      } else {
	    	  t = analytics.newTracker(R.xml.analytics_global_config);
	      }
	      // Advertising-id collection is switched on for each new tracker before it is cached.
	      t.enableAdvertisingIdCollection(true);
	      mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	  }
}
