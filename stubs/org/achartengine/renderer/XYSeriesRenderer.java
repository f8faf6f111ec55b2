// Stand-in for the AChartEngine chart library: how one series is drawn (colour, point style).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private PointStyle pointStyle;
	private boolean fillPoints;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}
}
