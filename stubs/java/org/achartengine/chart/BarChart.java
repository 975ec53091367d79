// Stand-in for the AChartEngine charting library (org.achartengine): series drawn as bars.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each point as a bar up from zero; the type is stored but never read, so STACKED draws like
 * DEFAULT, unlike AChartEngine.
 */
public class BarChart extends XYChart {
	public enum Type {
		DEFAULT, STACKED
	}

	private final Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		mType = type;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, int index) {
		SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(index);
		float half = (float) (mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth() : pixelsPerX() / 2) / 2;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++) {
			double[] top = toScreenPoint(new double[] { series.getX(i), series.getY(i) }, 0);
			double[] base = toScreenPoint(new double[] { series.getX(i), 0 }, 0);
			paint.setColor(r.getColor());
			canvas.drawRect((float) top[0] - half, (float) top[1], (float) top[0] + half, (float) base[1], paint);
			if (r.isDisplayChartValues())
				drawValue(canvas, paint, series.getY(i), (float) top[0], (float) top[1], 4);
		}
	}
}
