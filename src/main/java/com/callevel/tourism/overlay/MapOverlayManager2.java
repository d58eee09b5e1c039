/*
 * Base class that places a subclass-built set of Baidu map overlays on a map, removes them, and
 * zooms the map to fit them. Subclasses supply the options through buildOverlayOptions and still
 * implement the marker and polyline click callbacks. The two lists stay paired: overlays holds
 * what the map returned for each entry in overlayOptions, and addOverlays, removeOverlays and
 * fitBounds do nothing when map is null.
 */
package com.callevel.tourism.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlayManager2 implements
		BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

	BaiduMap map = null;
	private List<OverlayOptions> overlayOptions = null;
	List<Overlay> overlays = null;

	public MapOverlayManager2(BaiduMap map) {
		super();
		this.map = map;
		if (overlayOptions == null) {
			overlayOptions = new ArrayList<OverlayOptions>();
		}
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();
		}
	}

	public abstract List<OverlayOptions> buildOverlayOptions();

	/**
	 * 往地图上添加OverlayOptions
	 */
	public final void addOverlays() {
		if (map != null) {
			// Clearing first means repeated calls replace the previous overlays rather than
			// stacking duplicates.
			removeOverlays();
			if (buildOverlayOptions() != null) {
				overlayOptions.addAll(buildOverlayOptions());
			}
			Overlay overlay = null;
			for (OverlayOptions option : overlayOptions) {
				overlay = map.addOverlay(option);
				overlays.add(overlay);
			}
		}
	}

	/**
	 * 将选项从地图中移除
	 */
	public final void removeOverlays() {
		if (map != null) {
			for (Overlay overlay : overlays) {
				overlay.remove();
			}
			overlayOptions.clear();
			overlays.clear();
		}
	}

	// OnMarkerClickListener与OnPolylineClickListener仍然由子类来实现
	/**
	 * 缩放地图/移动地图
	 */
	public void fitBounds() {
		if (map != null) {
			if (overlays.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Overlay overlay : overlays) {
					// Only markers extend the bounds; polylines and other overlays are ignored.
					if (overlay instanceof Marker) {
						builder.include(((Marker) overlay).getPosition());
					}
				}
				map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder
						.build()));
			}
		}
	}
}
