// Stand-in for the Baidu map SDK's map controller: keeps the zoom level and centre of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;
	private int zoom = 12;
	private GeoPoint center;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		view.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		view.invalidate();
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}
}
