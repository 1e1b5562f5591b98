package ua.garsarex.remembery;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import c2.b_2;
import c2.c_2;
import c2.d_2;
import c2.g_2;
import c2.j_2;

import java.util.HashMap;

import androidx.multidex.MultiDex;

import ua.garsarex.remembery.activities.GameActivity;

public class Analytics extends Application {

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	public HashMap<TrackerName, j_2> mTrackers = new HashMap<Analytics.TrackerName, j_2>();
	
	
	private static final String PROPERTY_ID = "UA-00000000-0";
	
	private static j_2 getAppTracker(AppCompatActivity parentActivity) {
		try {
			
			return ((Analytics) (parentActivity.getApplication())).getTracker(Analytics.TrackerName.APP_TRACKER);
			
		} catch (Exception e) {		  
			return null;			
		}
		
	}
	
	/**
	 * Every send method goes through getAppTracker, so any failure to get a tracker makes the call
	 * do nothing rather than throw.
	 */
	public static void sendEventAnalytics(AppCompatActivity parentActivity, int category, int action, int label) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			d_2 builder = new d_2();
			builder.d(parentActivity.getString(category));
			builder.c(parentActivity.getString(action));
			builder.e(parentActivity.getString(label));
			tracker.c(builder.a());
		}
	}
	
	/**
	 * The action resource is used as a format string with val as its only argument.
	 */
	public static void sendEventAnalytics(AppCompatActivity parentActivity,int category, int action, int label, int val) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			d_2 builder = new d_2();
			builder.d(parentActivity.getString(category));
			builder.c(parentActivity.getResources().getString(action,val));
			builder.e(parentActivity.getString(label));
			tracker.c(builder.a());
		}
	}
	
	public static void sendEventAnalytics(AppCompatActivity parentActivity,int category, int action, String label) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			d_2 builder = new d_2();
			builder.d(parentActivity.getString(category));
			builder.c(parentActivity.getString(action));
			builder.e(label);
			tracker.c(builder.a());
		}
	}
	
	public static void sendScreenAnalytics(AppCompatActivity parentActivity, int screenNameId) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			
			tracker.e(parentActivity.getString(screenNameId));
			tracker.c(new c_2().a());
					
			
		}
	}
	
	/**
	 * Java picks this overload whenever the argument's static type is GameActivity. It sends the
	 * string the number refers to as the screen name.
	 */
	public static void sendScreenAnalytics(GameActivity parentActivity, int screenNameId) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			
			tracker.e(parentActivity.getString(screenNameId));
			tracker.c(new c_2().a());
					
			
		}
	}
	
	public static void sendSocialNetworkInteracionAnalytics(AppCompatActivity parentActivity, int socialName, int socialAction, int socialUrl) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			g_2 builder = new g_2();
			
			builder.d(parentActivity.getString(socialName));
			builder.c(parentActivity.getString(socialAction));
			builder.e(parentActivity.getString(socialUrl));

			tracker.c(builder.a());
			
			
		}
	}
	
	public static void sendSocialNetworkInteracionAnalytics(AppCompatActivity parentActivity, int socialName, int socialAction, String targetUrl) {
		j_2 tracker = getAppTracker(parentActivity);
		if(tracker!=null){
			g_2 builder = new g_2();
			
			builder.d(parentActivity.getString(socialName));
			builder.c(parentActivity.getString(socialAction));
			builder.e(targetUrl);
						
			tracker.c(builder.a());
			
			
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		// super must run first so this Application has its base context before it is handed on.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Synchronized so concurrent callers share one tracker per TrackerName. Each is built on first
	 * request, cached in mTrackers and reused. GLOBAL_TRACKER and ECOMMERCE_TRACKER load the same
	 * config but still get separate cached instances.
	 */
	public synchronized j_2 getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	    	b_2 analytics;
	    	analytics = b_2.a(this);
			analytics.b().setLogLevel(0);
			analytics.d(1);
	    	j_2 t;

	      if (trackerId == TrackerName.APP_TRACKER) {
	        t = analytics.c(R.xml.app_tracker);
	      } else if (trackerId == TrackerName.ECOMMERCE_TRACKER) {
	    	 t = analytics.c(R.xml.analytics_global_config);
	      } else {
	    	  t = analytics.c(R.xml.analytics_global_config);
	      }
	      t.b(true);
	      mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	  }
}
