// Stand-in for the AChartEngine chart library: a View drawing a plain line chart
// (background, title, axes, min/max labels, one line per series scaled to the data).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike AChartEngine's view, this one draws no legend, grid or axis titles and ignores touch, so
 * the chart cannot be zoomed or panned.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format == null ? "HH:mm:ss" : format;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float titleSize = renderer.getChartTitleTextSize();
		float labelSize = renderer.getLabelsTextSize();
		canvas.drawColor(renderer.getBackgroundColor());

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(titleSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getChartTitle(), w / 2, titleSize, paint);

		float left = labelSize * 4, right = w - labelSize;
		float top = titleSize * 1.5f, bottom = h - labelSize * 2;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				minX = Math.min(minX, s.getX(k));
				maxX = Math.max(maxX, s.getX(k));
				minY = Math.min(minY, s.getY(k));
				maxY = Math.max(maxY, s.getY(k));
			}
		}
		if (minX > maxX) {
			// no points: draw empty axes
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (maxX == minX) {
			maxX = minX + 1;
		}
		if (maxY == minY) {
			maxY = minY + 1;
		}

		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(labelSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(String.format("%.1f", maxY), left - 4, top + labelSize, paint);
		canvas.drawText(String.format("%.1f", minY), left - 4, bottom, paint);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Only two time labels are drawn, at the first and last x, whatever count setXLabels was
		// given.
		canvas.drawText(sdf.format(new Date((long) maxX)), right, bottom + labelSize * 1.5f, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(sdf.format(new Date((long) minX)), left, bottom + labelSize * 1.5f, paint);

		paint.setStrokeWidth(2);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(i);
			paint.setColor(r.getColor());
			float px = 0, py = 0;
			for (int k = 0; k < s.getItemCount(); k++) {
				float x = (float) (left + (s.getX(k) - minX) / (maxX - minX) * (right - left));
				float y = (float) (bottom - (s.getY(k) - minY) / (maxY - minY) * (bottom - top));
				if (k > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				// Only circles are drawn at points; AChartEngine also draws its other point
				// styles.
				if (r.getPointStyle() == PointStyle.CIRCLE) {
					paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, renderer.getPointSize(), paint);
					paint.setStyle(Paint.Style.FILL);
				}
				px = x;
				py = y;
			}
		}
	}
}
