// Stand-in for the AChartEngine charting library (org.achartengine): series drawn as lines with
// points.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Joins the points with lines and circles each one, writing a value only past the renderer's
 * distance from the last; unlike AChartEngine, the point style is not read.
 */
public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, int index) {
		XYSeriesRenderer r = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(index);
		paint.setColor(r.getColor());
		paint.setStrokeWidth(r.getLineWidth());
		float lastX = 0, lastY = 0, lastValueX = -Float.MAX_VALUE;
		for (int i = 0; i < series.getItemCount(); i++) {
			double[] p = toScreenPoint(new double[] { series.getX(i), series.getY(i) }, 0);
			float sx = (float) p[0], sy = (float) p[1];
			if (i > 0)
				canvas.drawLine(lastX, lastY, sx, sy, paint);
			paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(sx, sy, mRenderer.getPointSize(), paint);
			paint.setStyle(Paint.Style.FILL);
			if (r.isDisplayChartValues() && sx - lastValueX >= r.getDisplayChartValuesDistance()) {
				drawValue(canvas, paint, series.getY(i), sx, sy, r.getChartValuesSpacing());
				lastValueX = sx;
			}
			lastX = sx;
			lastY = sy;
		}
	}
}
