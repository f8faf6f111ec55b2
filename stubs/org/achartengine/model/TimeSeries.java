// Stand-in for the AChartEngine chart library: a titled series of (time, value) points,
// x kept as the date's milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public synchronized void add(Date x, double y) {
		points.add(new double[] { x.getTime(), y });
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}
}
