// Stand-in for the AChartEngine charting library (org.achartengine): a plain View that draws its
// chart, remembers the last touch for toRealPoint and pans the x axis within the pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYChart mChart;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX, mTouchY;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XYMultipleSeriesRenderer r = mChart.getRenderer();
		if (event.getAction() == MotionEvent.ACTION_MOVE && r.isPanXEnabled()) {
			double shift = mChart.toRealPoint(mTouchX, 0, 0)[0] - mChart.toRealPoint(event.getX(), 0, 0)[0];
			double min = r.getXAxisMin() + shift, max = r.getXAxisMax() + shift;
			double[] limits = r.getPanLimits();
			if (limits != null) {
				if (min < limits[0]) { max += limits[0] - min; min = limits[0]; }
				if (max > limits[1]) { min -= max - limits[1]; max = limits[1]; }
			}
			if (!Double.isNaN(min)) {
				r.setXAxisMin(min);
				r.setXAxisMax(max);
				invalidate();
			}
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		return true;
	}

	/** The chart values under the last touch. */
	public double[] toRealPoint(int scale) {
		return mChart.toRealPoint(mTouchX, mTouchY, scale);
	}

	public void repaint() {
		invalidate();
	}
}
