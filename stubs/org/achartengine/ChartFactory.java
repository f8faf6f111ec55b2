// Stand-in for the AChartEngine chart library: builds the simple chart view.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	/** format is a SimpleDateFormat pattern for the time labels, e.g. "HH:mm:ss". */
	public static GraphicalView getTimeChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		// As the library does, a chart needs one renderer for each series.
		if (dataset == null || renderer == null
				|| dataset.getSeriesCount() != renderer.getSeriesRendererCount())
			throw new IllegalArgumentException("Dataset and renderer need the same number of series");
		return new GraphicalView(context, dataset, renderer, format);
	}
}
