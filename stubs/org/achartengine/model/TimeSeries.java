// Stand-in for the AChartEngine chart library: a series of (time, value) points,
// x kept as the date's milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
	}

	public void add(Date x, double y) {
		points.add(new double[] { x.getTime(), y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
