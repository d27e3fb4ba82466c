/*
 * Stand-in for the chart library org.achartengine, which no registry serves: a small replacement
 * written from what memory calls. Draws a pie: one slice a category, clockwise from three o'clock,
 * its angle the value's share of the total, in its renderer's colour (renderers repeat when there
 * are fewer than slices); labels and legend only when the renderer shows them, at its sizes.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Takes the series and renderer directly and always draws a pie, whereas the AChartEngine
	 * class takes a chart object built beforehand.
	 */
	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = series.getItemCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += series.getValue(i);
		}
		float legendHeight = renderer.isShowLegend() ? renderer.getLegendTextSize() * 2 : 0;
		float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f;
		if (count == 0 || total <= 0 || radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = (getHeight() - legendHeight) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float start = 0;
		float legendX = 0;
		for (int i = 0; i < count; i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			paint.setColor(colorAt(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			if (renderer.isShowLabels()) {
				double middle = Math.toRadians(start + sweep / 2);
				paint.setColor(Color.LTGRAY);
				paint.setTextSize(renderer.getLabelsTextSize());
				canvas.drawText(series.getCategory(i), cx + (float) (Math.cos(middle) * radius * 0.6),
						cy + (float) (Math.sin(middle) * radius * 0.6), paint);
			}
			if (renderer.isShowLegend()) {
				float size = renderer.getLegendTextSize();
				float y = getHeight() - size / 2;
				paint.setColor(colorAt(i));
				canvas.drawRect(legendX, y - size, legendX + size, y, paint);
				paint.setColor(Color.LTGRAY);
				paint.setTextSize(size);
				canvas.drawText(series.getCategory(i), legendX + size * 1.5f, y, paint);
				legendX += size * 2.5f + paint.measureText(series.getCategory(i));
			}
			start += sweep;
		}
	}

	private int colorAt(int index) {
		return renderer.getSeriesRendererAt(index % renderer.getSeriesRendererCount()).getColor();
	}
}
