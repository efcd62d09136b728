package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the charting library's renderer settings. The pie drawn here uses the margins,
 * the label size and colour, whether values are shown, and the series renderers; it draws no legend
 * or grid and has no zoom, pan or click, so those settings are accepted and left unused.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private boolean displayValues;
	private int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}

	public boolean isDisplayValues() {
		return displayValues;
	}

	/** Top, left, bottom and right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setShowLegend(boolean show) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setShowGrid(boolean show) {
	}
}
