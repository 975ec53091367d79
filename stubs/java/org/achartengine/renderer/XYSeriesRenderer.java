// Stand-in for the AChartEngine charting library (org.achartengine): how a line series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Point style and stroke width are kept but unread here; AChartEngine draws points in the chosen
 * style.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle mPointStyle = PointStyle.CIRCLE;
	private boolean mFillPoints;
	private float mLineWidth = 1;
	private float mPointStrokeWidth = 1;
	private float mChartValuesSpacing = 5;
	private int mDisplayChartValuesDistance = 100;

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setPointStrokeWidth(float width) {
		mPointStrokeWidth = width;
	}

	public float getPointStrokeWidth() {
		return mPointStrokeWidth;
	}

	public void setChartValuesSpacing(float spacing) {
		mChartValuesSpacing = spacing;
	}

	public float getChartValuesSpacing() {
		return mChartValuesSpacing;
	}

	/** The least distance in pixels between two points whose values are written. */
	public void setDisplayChartValuesDistance(int distance) {
		mDisplayChartValuesDistance = distance;
	}

	public int getDisplayChartValuesDistance() {
		return mDisplayChartValuesDistance;
	}
}
