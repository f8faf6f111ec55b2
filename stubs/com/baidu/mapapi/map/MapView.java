// Stand-in for the Baidu map SDK's map view: a placeholder that draws no map, only the zoom
// level and centre, and keeps its controller and overlay list.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	/**
	 * Overlays are only kept here and cleared by destroy(); onDraw never draws them, unlike the
	 * SDK's map, which renders them.
	 */
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(230, 230, 220));
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * The flag is ignored, so no zoom buttons appear, unlike in the SDK.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = "缩放 " + controller.getZoomLevel();
		GeoPoint c = controller.getMapCenter();
		if (c != null) {
			text += "  中心 " + c.getLatitudeE6() / 1E6 + ", " + c.getLongitudeE6() / 1E6;
		}
		canvas.drawText(text, 10, 10 - paint.ascent(), paint);
	}
}
