/*
 * Turns the device's location into two reports to the caller's Handler: first the raw Location,
 * then an address text that is looked up on a separate thread. start() prefers a cached last-known
 * location from any enabled provider, and only when there is none does it ask the first enabled
 * provider for a single update on the main looper. Both paths meet in onFix, so a location from
 * either source triggers the same lookup. No enabled provider, a refused permission or an empty
 * address each end in a what-21 message.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a location fix for the share screen and its address from the share server. The handler
 * gets what 1 with the Location, then what 2 with the address; what 21 carries the text shown
 * instead when there is no address or no fix.
 */
public class LocationAgent {

	/**
	 * The text sent with what 21 when no provider is enabled or location permission is missing.
	 */
	private static final String NO_FIX = "无法获取位置";

	private Context mContext;
	/**
	 * Messages are posted to it both from the caller's thread and from the lookup thread, and they
	 * are handled on whatever looper the Handler was created with.
	 */
	private Handler mHandler;

	public LocationAgent(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Reports the last known fix of an enabled provider, or else waits for one update.
	 */
	public void start() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are listed, so a disabled GPS or network provider is skipped.
			List<String> providers = manager.getProviders(true);
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					// The first provider that has any cached location wins, whatever its age or
					// accuracy.
					onFix(last);
					return;
				}
			}
			// With no enabled provider there is nothing to wait for, so the fallback text is sent
			// at once.
			if (providers.isEmpty()) {
				mHandler.obtainMessage(21, NO_FIX).sendToTarget();
				return;
			}
			// Only the first enabled provider is asked. Its callback runs on the main looper, so
			// start may be called from a thread that has no looper.
			manager.requestSingleUpdate(providers.get(0), new LocationListener() {
				public void onLocationChanged(Location location) {
					onFix(location);
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// The manager throws SecurityException when location permission is missing.
			mHandler.obtainMessage(21, NO_FIX).sendToTarget();
		}
	}

	private void onFix(final Location location) {
		// The Location is sent before the network lookup starts, so the handler gets the
		// coordinates even if no address ever arrives.
		mHandler.obtainMessage(1, location).sendToTarget();
		// The address lookup blocks on the network, so it runs off the caller's thread.
		new Thread(new Runnable() {
			public void run() {
				// Kept as the fallback text, for example "39.9042,116.4074".
				String coordinates = location.getLatitude() + "," + location.getLongitude();
				String address = "";
				String response = Manager.getUserReleatedInfo(SnsParams.SNS_GEO2ADDRESS_URL
						+ SnsParams.SNS_POST_GPS_LAT + "=" + location.getLatitude() + "&"
						+ SnsParams.SNS_POST_GPS_LNG + "=" + location.getLongitude());
				try {
					// optString returns "" when "data" is absent, which leads to the coordinate
					// text below.
					address = new JSONObject(response).optString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (address.length() > 0) {
					mHandler.obtainMessage(2, address).sendToTarget();
				} else {
					// When there is no address, what 21 carries the raw coordinates instead of
					// NO_FIX.
					mHandler.obtainMessage(21, coordinates).sendToTarget();
				}
			}
		}).start();
	}
}
