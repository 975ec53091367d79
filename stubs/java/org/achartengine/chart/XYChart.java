// Stand-in for the AChartEngine charting library (org.achartengine): a chart on x/y axes. It
// draws the margins, grid, axes and labels in plain form, maps values to screen points and back,
// and leaves the series to LineChart and BarChart.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Draws the margins, background, y grid lines and rounded y labels, then the text x labels within
 * range and the axes, then each series clipped to the plot area. Unlike AChartEngine, it draws no
 * legend and no numeric x labels, ignores the scale argument of the point conversions, and writes
 * values at the first series renderer's text size. With no set range and no data, each axis falls
 * back to 0..1.
 */
public abstract class XYChart {
	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;
	private final Rect mArea = new Rect();
	private double mXMin, mXMax, mYMin, mYMax;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] m = mRenderer.getMargins();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		mArea.set(x + m[1], y + m[0], x + width - m[3], y + height - m[2]);
		paint.setColor(mRenderer.getBackgroundColor());
		canvas.drawRect(mArea, paint);
		computeRange();

		paint.setTextSize(mRenderer.getLabelsTextSize());
		int yLabels = Math.max(1, mRenderer.getYLabels());
		for (int i = 0; i <= yLabels; i++) {
			double value = mYMin + (mYMax - mYMin) * i / yLabels;
			float sy = (float) toScreenPoint(new double[] { 0, value }, 0)[1];
			if (mRenderer.isShowGrid()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(mArea.left, sy, mArea.right, sy, paint);
			}
			paint.setColor(mRenderer.getYLabelsColor());
			paint.setTextAlign(mRenderer.getYLabelsAlign());
			canvas.drawText(String.valueOf(Math.round(value)), mArea.left - mRenderer.getYLabelsPadding(),
					sy - mRenderer.getYLabelsVerticalPadding(), paint);
		}
		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			if (label.getKey() < mXMin || label.getKey() > mXMax)
				continue;
			float sx = (float) toScreenPoint(new double[] { label.getKey(), 0 }, 0)[0];
			canvas.drawText(label.getValue(), sx, mArea.bottom + mRenderer.getLabelsTextSize() + 4, paint);
		}
		if (mRenderer.isShowAxes()) {
			paint.setColor(mRenderer.getAxesColor());
			canvas.drawLine(mArea.left, mArea.bottom, mArea.right, mArea.bottom, paint);
			canvas.drawLine(mArea.left, mArea.top, mArea.left, mArea.bottom, paint);
		}

		canvas.save();
		canvas.clipRect(mArea);
		for (int s = 0; s < mDataset.getSeriesCount() && s < mRenderer.getSeriesRendererCount(); s++)
			drawSeries(canvas, paint, mDataset.getSeriesAt(s), s);
		canvas.restore();
	}

	protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, int index);

	/** Writes a point's value above it, as the series renderer asks. */
	protected void drawValue(Canvas canvas, Paint paint, double value, float sx, float sy, float spacing) {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(mRenderer.getSeriesRendererAt(0).getChartValuesTextSize());
		canvas.drawText(String.valueOf(Math.round(value)), sx, sy - spacing, paint);
	}

	/** The axis range: what the renderer sets, else what the series span. */
	private void computeRange() {
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				xMin = Math.min(xMin, series.getX(i));
				xMax = Math.max(xMax, series.getX(i));
				yMin = Math.min(yMin, series.getY(i));
				yMax = Math.max(yMax, series.getY(i));
			}
		}
		mXMin = pick(mRenderer.getXAxisMin(), xMin, 0);
		mXMax = pick(mRenderer.getXAxisMax(), xMax, mXMin + 1);
		mYMin = pick(mRenderer.getYAxisMin(), yMin, 0);
		mYMax = pick(mRenderer.getYAxisMax(), yMax, mYMin + 1);
		if (mXMax <= mXMin)
			mXMax = mXMin + 1;
		if (mYMax <= mYMin)
			mYMax = mYMin + 1;
	}

	private static double pick(double set, double data, double fallback) {
		if (!Double.isNaN(set))
			return set;
		return data == Double.MAX_VALUE || data == -Double.MAX_VALUE ? fallback : data;
	}

	public double[] toScreenPoint(double[] realPoint, int scale) {
		return new double[] {
				mArea.left + (realPoint[0] - mXMin) * mArea.width() / (mXMax - mXMin),
				mArea.bottom - (realPoint[1] - mYMin) * mArea.height() / (mYMax - mYMin) };
	}

	public double[] toRealPoint(float screenX, float screenY, int scale) {
		return new double[] {
				mXMin + (screenX - mArea.left) * (mXMax - mXMin) / Math.max(1, mArea.width()),
				mYMin + (mArea.bottom - screenY) * (mYMax - mYMin) / Math.max(1, mArea.height()) };
	}

	/** The width in pixels of one unit on the x axis, for panning. */
	double pixelsPerX() {
		return mArea.width() / (mXMax - mXMin);
	}
}
