/*
 * Shows turn-by-turn navigation readouts in a small untitled dialog pinned to the bottom-left of
 * the screen. Its widgets are looked up only in onCreate, which the platform runs when the dialog
 * is first created or shown. Until then every setter does nothing, because each one null-checks
 * its widget. The panel has two modes, the route-guide layout and a single enlarged-view image.
 * showRouteGuide and showEnlargedView each hide one of these and reveal the other.
 */
package com.callevel.tourism.baiduMap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.tourism.R;

public class NaviEventDialog extends Dialog {
    /**
     * Held for onCreate, which uses it to get the layout inflater service.
     */
    private Context context;
    private LinearLayout routeGuideLayout;
	private ImageView turnImage;
	private TextView alongMetersText;
	private TextView remainDistanceLabel;
	private TextView currentRoadText;
	private TextView currentSpeedText;
	private TextView remainTimeText;
	private TextView remainDistanceText;
	private TextView nextRoadText;
	private ImageView enlargeViewImage;
	private TextView locateText;
	
	public NaviEventDialog(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Switches back to the route-guide layout after an enlarged view. The enlarged image keeps its
	 * last bitmaps but is set to GONE, so it takes no space.
	 */
	public void showRouteGuide(){
		if (enlargeViewImage != null) {
			enlargeViewImage.setVisibility(View.GONE);
		}
		if (routeGuideLayout != null) {
			routeGuideLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets the arrow as the image content and the background bitmap as the view background, so the
	 * arrow draws over it. It then hides the route-guide layout.
	 */
	public void showEnlargedView(int type, Bitmap arrowBmp, Bitmap bgBmp){
		if (enlargeViewImage != null) {
			enlargeViewImage.setImageBitmap(arrowBmp);
			enlargeViewImage.setBackgroundDrawable(new BitmapDrawable(bgBmp));
			enlargeViewImage.setVisibility(View.VISIBLE);
		}
		if (routeGuideLayout != null) {
			routeGuideLayout.setVisibility(View.GONE);
		}
	}
	public void setTurnIcon(Bitmap turnIcon){
		if (turnImage != null) {
			turnImage.setImageBitmap(turnIcon);
		}
	}
	/**
	 * Writes to the remain_distance label, not to remainDistanceText, which setRemainDistance
	 * fills. NaviEventHelper sends the turn distance to both this and setAlongMeters.
	 */
	public void setTurnDistance(String distance){
		if (remainDistanceLabel != null) {
			remainDistanceLabel.setText(distance);
		}
	}
	/**
	 * Shows one of two fixed labels: true picks the first and false the second.
	 */
	public void setLocateState(boolean locateOK){
		if (locateText != null) {
			locateText.setText(locateOK ? "定位成功" : "定位中");
		}
	}
	public void setNextRoad(String nextRoad){
		if (nextRoadText != null) {

			nextRoadText.setText(nextRoad);
		}
	}
	public void setAlongMeters(String alongMeters){
		if (alongMetersText != null) {
			alongMetersText.setText(alongMeters);
		}
	}
	public void setCurrentRoad(String currentRoad){
		if (currentRoadText != null) {
			currentRoadText.setText(currentRoad);
		}
	}
	public void setCurrentSpeed(String currentSpeed){
		if (currentSpeedText != null) {
			currentSpeedText.setText(currentSpeed);
		}
	}
	public void setRemainDistance(String remainDistance){
		if (remainDistanceText != null) {
			remainDistanceText.setText(remainDistance);
		}
	}
	public void setRemainTime(String remainTime){
		if (remainTimeText != null) {
			remainTimeText.setText(remainTime);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated without a parent, so the root's layout size attributes from the XML are dropped
		// and the window attributes below decide the size.
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.navi_event_dialog, null);
		setContentView(v);
	    
		if (v != null) {
		    Window window = getWindow();
		    WindowManager.LayoutParams wl = window.getAttributes();

		    // Window sizes are in raw pixels, not density-scaled, so the dialog's share of the
		    // screen differs between devices.
		    wl.width = 700;
		    wl.height = 700;
		    window.setAttributes(wl);
		    // Anchors the dialog to the bottom-left corner instead of the default centre.
		    window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		    // Each lookup gives null if the id is absent from the layout, and the setters' null
		    // checks tolerate that.
		    routeGuideLayout = (LinearLayout) v.findViewById(R.id.route_guide_ll);
		    remainTimeText = (TextView) v.findViewById(R.id.remain_time_tx);
		    remainDistanceText = (TextView) v.findViewById(R.id.remain_distance_tx);
			currentSpeedText = (TextView) v.findViewById(R.id.current_speed_tx);
			turnImage = (ImageView) v.findViewById(R.id.turn_img);
			remainDistanceLabel = (TextView) v.findViewById(R.id.remain_distance);
			nextRoadText = (TextView) v.findViewById(R.id.next_road_tx);
			alongMetersText = (TextView) v.findViewById(R.id.along_meters_tx);
			currentRoadText = (TextView) v.findViewById(R.id.current_road_tx);
			enlargeViewImage = (ImageView) v.findViewById(R.id.enlarge_view_img);
			locateText = (TextView) v.findViewById(R.id.loacte_tx);
		}
	}
}
