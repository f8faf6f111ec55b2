// Stand-in for the AChartEngine chart library: the shape drawn at each data point.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
