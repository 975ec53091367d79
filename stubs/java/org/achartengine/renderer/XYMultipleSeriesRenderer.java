// Stand-in for the AChartEngine charting library (org.achartengine): axes, labels, margins and
// the series renderers of a chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds each setting as set, but setYLabelsColor ignores its scale argument, where AChartEngine
 * keeps a color per scale. The labels color, the legend size and visibility, zoom, y panning and
 * the x label count are stored but no chart here reads them. Only the x pair of the pan limits is
 * used, while AChartEngine also zooms, pans y and draws legends and numeric x labels.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;
	private int[] mMargins = { 20, 30, 10, 20 }; // top, left, bottom, right
	private int mMarginsColor = Color.TRANSPARENT;
	private int mBackgroundColor = Color.TRANSPARENT;
	private int mAxesColor = Color.LTGRAY;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private float mPointSize = 3;
	private double mBarWidth = -1;
	private boolean mShowLegend = true, mShowGrid, mShowAxes = true;
	private boolean mPanX = true, mPanY = true, mZoomX = true, mZoomY = true;
	private double[] mPanLimits;
	private int mXLabels = 5, mYLabels = 5;
	private Align mXLabelsAlign = Align.CENTER, mYLabelsAlign = Align.CENTER;
	private float mYLabelsPadding, mYLabelsVerticalPadding = 2;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
	public int getSeriesRendererCount() { return mRenderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return mXTextLabels; }

	public void setXAxisMin(double min) { mXMin = min; }
	public void setXAxisMax(double max) { mXMax = max; }
	public void setYAxisMin(double min) { mYMin = min; }
	public void setYAxisMax(double max) { mYMax = max; }
	public double getXAxisMin() { return mXMin; }
	public double getXAxisMax() { return mXMax; }
	public double getYAxisMin() { return mYMin; }
	public double getYAxisMax() { return mYMax; }

	public void setMargins(int[] margins) { mMargins = margins; }
	public int[] getMargins() { return mMargins; }
	public void setMarginsColor(int color) { mMarginsColor = color; }
	public int getMarginsColor() { return mMarginsColor; }
	public void setBackgroundColor(int color) { mBackgroundColor = color; }
	public int getBackgroundColor() { return mBackgroundColor; }
	public void setAxesColor(int color) { mAxesColor = color; }
	public int getAxesColor() { return mAxesColor; }
	public void setGridColor(int color) { mGridColor = color; }
	public int getGridColor() { return mGridColor; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public int getLabelsColor() { return mLabelsColor; }
	public void setXLabelsColor(int color) { mXLabelsColor = color; }
	public int getXLabelsColor() { return mXLabelsColor; }
	public void setYLabelsColor(int scale, int color) { mYLabelsColor = color; }
	public int getYLabelsColor() { return mYLabelsColor; }
	public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
	public float getLabelsTextSize() { return mLabelsTextSize; }
	public void setLegendTextSize(float size) { mLegendTextSize = size; }
	public float getLegendTextSize() { return mLegendTextSize; }
	public void setPointSize(float size) { mPointSize = size; }
	public float getPointSize() { return mPointSize; }
	public void setBarWidth(float width) { mBarWidth = width; }
	public double getBarWidth() { return mBarWidth; }
	public void setShowLegend(boolean show) { mShowLegend = show; }
	public boolean isShowLegend() { return mShowLegend; }
	public void setShowGrid(boolean show) { mShowGrid = show; }
	public boolean isShowGrid() { return mShowGrid; }
	public void setShowAxes(boolean show) { mShowAxes = show; }
	public boolean isShowAxes() { return mShowAxes; }
	public void setPanEnabled(boolean x, boolean y) { mPanX = x; mPanY = y; }
	public boolean isPanXEnabled() { return mPanX; }
	public void setZoomEnabled(boolean x, boolean y) { mZoomX = x; mZoomY = y; }
	/** xMin, xMax, yMin, yMax that panning may not pass. */
	public void setPanLimits(double[] limits) { mPanLimits = limits; }
	public double[] getPanLimits() { return mPanLimits; }
	/** How many numeric labels an axis gets; 0 leaves only the text labels. */
	public void setXLabels(int count) { mXLabels = count; }
	public int getXLabels() { return mXLabels; }
	public void setYLabels(int count) { mYLabels = count; }
	public int getYLabels() { return mYLabels; }
	public void setXLabelsAlign(Align align) { mXLabelsAlign = align; }
	public Align getXLabelsAlign() { return mXLabelsAlign; }
	public void setYLabelsAlign(Align align) { mYLabelsAlign = align; }
	public Align getYLabelsAlign() { return mYLabelsAlign; }
	public void setYLabelsPadding(float padding) { mYLabelsPadding = padding; }
	public float getYLabelsPadding() { return mYLabelsPadding; }
	public void setYLabelsVerticalPadding(float padding) { mYLabelsVerticalPadding = padding; }
	public float getYLabelsVerticalPadding() { return mYLabelsVerticalPadding; }
}
