/*
 * Routes navigation event callbacks into one shared NaviEventDialog held by a lazily created
 * singleton. getDialog must run before events arrive, because most handled codes call a method on
 * the dialog field. Each event code selects which bundle key, or arg1, is read and which dialog
 * setter receives it. release clears the reference, so the next getDialog builds a new dialog for
 * a new context.
 */
package com.callevel.tourism.baiduMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class NaviEventHelper {
	private NaviEventDialog dialog = null;

	/**
	 * Holder idiom: the instance is created only on the first getInstance call, and class
	 * initialisation is thread-safe, so no locking is needed.
	 */
	private static class InstanceHolder {

		private static NaviEventHelper instance = new NaviEventHelper();
	}

	private NaviEventHelper() {
	}

	public static NaviEventHelper getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Only the first call's context is used. Later calls return the same dialog whatever context
	 * they pass, until release is called.
	 */
	public NaviEventDialog getDialog(Context context) {
		if (dialog == null) {
			dialog = new NaviEventDialog(context);
		}
		return dialog;
	}

	public void onCommonEvent(final int what, final int arg1, final int arg2,
			final Bundle bundle) {
		// Logs every event, including codes the switch ignores, as what,arg1,arg2,bundle. A null
		// bundle logs as an empty string.
		Log.i("onCommonEventCall", String.format("%d,%d,%d,%s", what, arg1,
				arg2, bundle == null ? "" : bundle.toString()));
		switch (what) {
		// located
		case 5:
			dialog.setLocateState(true);
			break;
		// locating
		case 6:
			dialog.setLocateState(false);
			break;
		// turn icon
		case 17: {
			byte[] images = bundle.getByteArray("road_turn_icon");
			// Decodes the encoded image bytes into a Bitmap. decodeByteArray returns null for
			// bytes it cannot decode, and passing null clears the turn image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(images, 0, images.length);
			dialog.setTurnIcon(bitmap);
			break;
		}
		// distance to the next turn
		case 18: {
			String alongMeters = bundle.getString("road_turn_distance");
			// The same distance string goes to both the label and the along-meters text.
			dialog.setTurnDistance(alongMeters);
			dialog.setAlongMeters(alongMeters);
			break;
		}
		// next road name
		case 19: {
			String nextRoadName = bundle.getString("next_road_name");
			// Empty or missing names are skipped, so the road name already shown stays on screen.
			if(!TextUtils.isEmpty(nextRoadName)){
				dialog.setNextRoad(nextRoadName);
			}
			break;
		}
		// current road name
		case 20: {
			String currentRoadName = bundle.getString("current_road_name");
			// Same rule as the next-road case: an empty name leaves the current text unchanged.
			if(!TextUtils.isEmpty(currentRoadName)){
				dialog.setCurrentRoad(currentRoadName);
			}
			break;
		}
		// total remaining distance
		case 21: {
			String remainDistance = bundle.getString("remain_distance");
			dialog.setRemainDistance(remainDistance);
			break;
		}
		// total remaining time
		case 22: {
			String remainTime = bundle.getString("remain_time");
			dialog.setRemainTime(remainTime);
			break;
		}
		// enlarged crossing view
		case 24: {
			int type = bundle.getInt("type");
			byte[] arrowBytes = bundle.getByteArray("arrow_bmp");
			byte[] bgBytes = bundle.getByteArray("bg_bmp");
			// Both images arrive as encoded byte arrays and are decoded separately.
			Bitmap arrowBmp = BitmapFactory.decodeByteArray(arrowBytes, 0, arrowBytes.length);
			Bitmap bgBmp = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.length);
			dialog.showEnlargedView(type, arrowBmp, bgBmp);
			break;
		}
		// progress
		case 25: {
			String remainDistance = bundle.getString("remain_distance");
			String roadName = bundle.getString("road_name");
			int progress = bundle.getInt("progress");
			break;
		}
		// back to route guide
		case 26:
			// Reverses the switch made for code 24.
			dialog.showRouteGuide();
			break;
		// route summary
		case 27: {
			int totalDistance = bundle.getInt("distance");
			int totalTime = bundle.getInt("time");
			int totalCharge = bundle.getInt("toll_fees");
			int lightCount = bundle.getInt("lights_count");
			int totalFuel = bundle.getInt("gas_money");
			break;
		}
		// service areas ahead
		case 31: {
			String firstServiceName = bundle.getString("first_service_name");
			int firstServiceDistance = bundle.getInt("first_service_distance");
			String secondServiceName = bundle.getString("second_service_name");
			int secondServiceDistance = bundle.getInt("second_service_distance");
			break;
		}
		// current speed
		case 32:
			// Speed comes in arg1 rather than the bundle and is shown as its plain decimal string;
			// for example, 42 becomes "42".
			dialog.setCurrentSpeed(String.valueOf(arg1));
			break;
		// whether still along the route
		case 33: {
			boolean isAlongRoutes = bundle.getBoolean("is_along");
			break;
		}
		default:
			break;
		}
	}
	public void release(){
		// Drops the reference so the next getDialog creates a fresh dialog. The dialog object
		// itself is left as it is.
		dialog = null;
	}
}
