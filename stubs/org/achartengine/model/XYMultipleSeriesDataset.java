// Stand-in for the AChartEngine chart library: the list of series one chart shows.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
