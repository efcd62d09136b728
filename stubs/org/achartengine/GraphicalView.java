package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Replacement for the charting library's chart view: draws a pie with one slice per value, its
 * angle the value's share of the total (a negative value counts as none), in the colour of the
 * matching series renderer. Over all the slices each is labelled with its category and, if the
 * renderer says so, its value, moved in where needed to stay within the view's width.
 */
public class GraphicalView extends View {
	private final CategorySeries dataset;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2];
		float radius = Math.min(right - left, bottom - top) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		double total = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			total += Math.max(0, dataset.getValue(i));
		}
		if (total <= 0) {
			return;
		}
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		float[] sweeps = new float[dataset.getItemCount()];
		float start = -90;
		for (int i = 0; i < sweeps.length; i++) {
			sweeps[i] = (float) (Math.max(0, dataset.getValue(i)) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, start, sweeps[i], true, paint);
			start += sweeps[i];
		}
		paint.setColor(renderer.getLabelsColor());
		start = -90;
		for (int i = 0; i < sweeps.length; i++) {
			double middle = Math.toRadians(start + sweeps[i] / 2);
			String label = dataset.getCategory(i);
			if (renderer.isDisplayValues()) {
				label += " " + dataset.getValue(i);
			}
			float half = paint.measureText(label) / 2;
			float x = cx + (float) Math.cos(middle) * radius / 2;
			x = Math.max(half, Math.min(getWidth() - half, x));
			canvas.drawText(label, x, cy + (float) Math.sin(middle) * radius / 2, paint);
			start += sweeps[i];
		}
	}
}
