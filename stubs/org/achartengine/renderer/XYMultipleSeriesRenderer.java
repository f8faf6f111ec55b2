// Stand-in for the AChartEngine chart library: chart-wide settings plus one renderer per series.
// Settings the simple drawing does not use are accepted and ignored.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds chart colours, text sizes and the series renderers, which GraphicalView pairs with the
 * dataset's series by index.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int backgroundColor = Color.BLACK;
	private float pointSize = 3;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		chartTitle = title == null ? "" : title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	/**
	 * Like the setters below, this one stores nothing, so axis titles, grid, x label count, legend
	 * size, zoom and pan, all used by AChartEngine, have no effect.
	 */
	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setXLabels(int count) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setPanEnabled(boolean enabled) {
	}
}
