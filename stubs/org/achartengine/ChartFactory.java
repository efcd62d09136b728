package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Replacement for the charting library's factory: only the pie chart is made here.
 */
public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
			DefaultRenderer renderer) {
		// Unlike the library, this stub does not check that item and renderer counts match.
		return new GraphicalView(context, dataset, renderer);
	}
}
