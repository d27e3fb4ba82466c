/*
 * Stand-in for the chart library org.achartengine, which no registry serves: a small replacement
 * written from what memory calls. How the whole chart is drawn: the slices' renderers, in the
 * order of the series' values, and whether and how large labels and legend are drawn.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private boolean showLabels = true;
	private float legendTextSize = 12;
	private boolean showLegend = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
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

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public boolean isShowLegend() {
		return showLegend;
	}
}
