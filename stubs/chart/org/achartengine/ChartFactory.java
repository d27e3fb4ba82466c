/*
 * Stand-in for the chart library org.achartengine, which no registry serves: a small replacement
 * written from what memory calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		// Builds the view without checks, unlike AChartEngine, which throws
		// IllegalArgumentException on a null series or renderer, or when the series' item count
		// differs from the renderer count.
		return new GraphicalView(context, series, renderer);
	}
}
