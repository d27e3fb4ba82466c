/*
 * Stand-in for the chart library org.achartengine, which no registry serves: a small replacement
 * written from what memory calls. How one slice is drawn: its colour.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
