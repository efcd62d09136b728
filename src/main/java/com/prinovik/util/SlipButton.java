package com.prinovik.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a tap flips it, redraws it and tells the listener. On is a green track with the
 * knob on the right, off a grey track with the knob on the left.
 */
public class SlipButton extends View {
	private static final int ON_COLOR = Color.rgb(0x4c, 0xaf, 0x50);
	private static final int OFF_COLOR = Color.rgb(0xbd, 0xbd, 0xbd);

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Only redraws. The listener is not told, so restoring a saved state fires nothing.
	 */
	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Claiming every action keeps the gesture until ACTION_UP, and the switch flips on
		// release.
		return true;
	}

	@Override
	public boolean performClick() {
		// The super call runs any OnClickListener before the state flips.
		super.performClick();
		setCheck(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		paint.setColor(checked ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The radius h/2 - 2 leaves a 2-pixel rim of track. For example, a 100x40 view puts the
		// knob centre at x=20 or x=80 with radius 18.
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}
}
